/*
 * A dashboard tile for the FPin module, driven entirely by an FPinDashboardModuleViewModel. The
 * tile hands visibility to the view model's bindable. Once the view exists, it binds the subtitle
 * text to the view model's subtitle value for the view's lifecycle. The companion builds a tile
 * only when the view model can be built, so a null result means no tile.
 */
package uk.co.obtenix.mybentley.fpin.ui

import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleFpinBinding
import uk.co.obtenix.mybentley.fpin.ui.viewmodel.FPinDashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.ui.bindTextToValue
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class FPinDashboardModule(private val viewModel: FPinDashboardModuleViewModel) : BoundDashboardModule() {
    override fun onViewCreated() {
        super.onViewCreated()
        // This runs after super.onViewCreated(), because the binding needs the inflated view and
        // its viewLifecycleOwner.
        viewBinding.valueText.bindTextToValue(viewLifecycleOwner, viewModel.subtitleBindable)
    }

    /**
     * The bindable is read once when the tile is built, so every read of visibleBindable returns
     * the same instance.
     */
    private val bindable = viewModel.visibleBindable
    override val visibleBindable get() = bindable
    override val viewBinding: FragmentDashboardModuleFpinBinding by viewBinding(FragmentDashboardModuleFpinBinding::inflate)

    companion object : DashboardModule.Initializer {
        // Returns null when userAccountViewModel is null, because the view model initializer does
        // not accept a missing account.
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?): FPinDashboardModule? {
            return FPinDashboardModuleViewModel.Initializer.create(vehicleViewModel, userAccountViewModel)?.let {
                FPinDashboardModule(it)
            }
        }
    }
}
