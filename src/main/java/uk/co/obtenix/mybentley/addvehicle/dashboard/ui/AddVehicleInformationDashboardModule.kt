/*
 * Shows a dashboard card that invites the user to add a vehicle, backed by
 * AddVehicleInformationDashboardViewModel. The companion builds the module only when the view
 * model initializer returns one, which needs a user account; otherwise the dashboard gets no
 * module. Content renders an image, title, text and a secondary button, but only while the view
 * model's visibleBindable holds true. Pressing the button presents
 * AddVehicleContactDetailsFragment with whatever dealer list the view model has loaded by then.
 */
package uk.co.obtenix.mybentley.addvehicle.dashboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacer2XS
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dashboard.ui.viewmodel.AddVehicleInformationDashboardViewModel
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleContactDetailsFragment
import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeString

class AddVehicleInformationDashboardModule(private val viewModel: AddVehicleInformationDashboardViewModel): ComposeDashboardModule {
    companion object : DashboardModule.UserDependantInitializer {
        /**
         * Passes null for the vehicle view model and returns null whenever the initializer does,
         * which happens when userAccountViewModel or its userAccount is null.
         */
        override fun create(userAccountViewModel: UserAccountViewModel): AddVehicleInformationDashboardModule? {
            return AddVehicleInformationDashboardViewModel.Initializer.create(null, userAccountViewModel)?.let {
                AddVehicleInformationDashboardModule(it)
            }
        }
    }

    /**
     * Exposes the view model's own bindable, so the dashboard and Content observe the same
     * visibility state.
     */
    override val visibleBindable = viewModel.visibleBindable

    @Composable
    override fun Content(modifier: Modifier) {
        // Compared with true below, so both null and false render nothing at all.
        val isVisible by visibleBindable.observeAsState()
        // Read here during composition because a CompositionLocal can't be read inside the
        // non-composable onClick lambda.
        val fragmentPresenting = LocalUIPresenting.current
        if (isVisible == true) {
            Column(modifier = modifier
                .fillMaxWidth()
                .background(BentleyTheme.colors.moduleBackground)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.add_vehicle_information_image),
                    contentDescription = composeString(id = R.string.add_vehicle_information_image_description)
                )
                VerticalSpacerM()
                Column(modifier = Modifier.padding(horizontal = Spacings.spacing16)) {
                    BentleyStringText(text = composeString(id = R.string.add_vehicle_information_title), typography = BentleyTypography.h1)
                    VerticalSpacer2XS()
                    BentleyStringText(text = composeString(id = R.string.add_vehicle_information_text), typography = BentleyTypography.subText)
                    VerticalSpacerS()
                    // viewModel.dealers is read at click time, so it is null if loading hasn't
                    // finished, failed, or found no matching dealer, and that null is what the
                    // fragment receives.
                    BentleyButton(
                        onClick = { fragmentPresenting.pushFragment(AddVehicleContactDetailsFragment.newInstance(viewModel.dealers))},
                        text = composeString(id = R.string.add_vehicle_information_button),
                        buttonType = BentleyButton.Secondary
                    )
                }
            }
        }
    }

    override val showSpacerAfter: Boolean
        get() = super.showSpacerAfter
}
