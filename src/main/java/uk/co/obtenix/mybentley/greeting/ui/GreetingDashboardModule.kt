/*
 * Shows the user's greeting card on the dashboard: a greeting for the time of day, today's date,
 * and a weather icon and temperature area that can be hidden. The companion builds the module from
 * a user account and returns null when GreetingDashboardViewModel cannot be created. onViewCreated
 * fills the inflated binding once from the view model. Later changes to the clock or the weather
 * toggle are not picked up unless the view is created again.
 */
package uk.co.obtenix.mybentley.greeting.ui

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable

import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.LayoutUserGreetingBinding
import uk.co.obtenix.mybentley.greeting.ui.viewmodel.GreetingDashboardViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class GreetingDashboardModule(
    private val viewModel: GreetingDashboardViewModel
) : BoundDashboardModule(
) {

    companion object : DashboardModule.UserDependantInitializer {
        /**
         * vehicleViewModel is passed as null because createViewModel never reads it. The result is
         * null only when the view model factory returns null.
         */
        override fun create(userAccountViewModel: UserAccountViewModel): GreetingDashboardModule? =
            GreetingDashboardViewModel.createViewModel(
                vehicleViewModel = null,
                userAccountViewModel = userAccountViewModel
            )?.let(::GreetingDashboardModule)
    }

    // The greeting module is always visible
    private val visibilityBindable: ValueBindable<Boolean> =
        computedBindable { true }

    override val visibleBindable: ValueBindable<Boolean>
        get() = visibilityBindable

    override val viewBinding: LayoutUserGreetingBinding by viewBinding { inflater, parent, attachToParent ->
        LayoutUserGreetingBinding.inflate(
            inflater,
            parent,
            attachToParent
        )
    }

    override fun onViewCreated() {
        super.onViewCreated()

        viewBinding.textViewGreetingUserGreeting.text = viewModel.getGreeting()
        viewBinding.textViewDateUserGreeting.text = viewModel.getFormattedDate()

        // Both weather views read the same toggle, so the icon and the temperature area are always
        // shown or hidden together.
        viewBinding.imageViewWeatherIconUserGreeting.setVisible(
            viewModel.shouldShowWeatherIcon()
        )
        viewBinding.textViewTemperatureAreaUserGreeting.setVisible(
            viewModel.shouldShowWeatherIcon()
        )
    }
}
