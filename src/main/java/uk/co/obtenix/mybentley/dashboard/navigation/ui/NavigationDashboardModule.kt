/*
 * A dashboard card that opens the logged-in navigation screen when tapped. The companion builds it
 * only when its view model can be built, and its visibility follows that view model's bindable.
 * Once the view exists, onViewCreated fills the inflated layout from the view model's lazily
 * loaded icon and texts and wires the tap.
 */
package uk.co.obtenix.mybentley.dashboard.navigation.ui

import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.Navigation
import uk.co.obtenix.mybentley.dashboard.navigation.ui.viewmodel.NavigationDashboardModuleViewModel
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardNoGreyServicesBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class NavigationDashboardModule(val viewModel: NavigationDashboardModuleViewModel) : BoundDashboardModule()
{
    companion object: DashboardModule.Initializer
    {
        // Returns null when the view model cannot be created, for example with no vehicle view
        // model, so no card is produced.
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?): NavigationDashboardModule? =
            NavigationDashboardModuleViewModel.create(vehicleViewModel, userAccountViewModel)?.let { NavigationDashboardModule(it) }
    }
    
    override val visibleBindable: ValueBindable<Boolean> = viewModel.visibleBindable
    
    /**
     * Inflated through the viewBinding delegate inherited from BoundDashboardModule.
     */
    override val viewBinding: FragmentDashboardNoGreyServicesBinding by viewBinding(FragmentDashboardNoGreyServicesBinding::inflate)
    
    override fun onViewCreated()
    {
        super.onViewCreated()
        
        viewBinding.run {
            icon.setImageDrawable(viewModel.icon)
            titleText.text = viewModel.title
            subtitleText.text = viewModel.subtitle
            // The whole content area is the tap target, not just the icon or texts.
            contentLayout.setOnClickListener { navigate() }
        }
    }
    
    fun navigate()
    {
        // Wraps Navigation in LoggedIn and hands the event to the presenting layer, which performs
        // the screen change.
        uiPresenting.handleEvent(AppNavigationEvent(LoggedIn(Navigation())))
    }
}
