/*
 * Shows the primary-user nomination tile on the dashboard, driven entirely by a
 * PrimaryUserNominationDashboardViewModel. The companion initializer builds the module only when
 * the view model factory returns one, so a null result means no tile for that vehicle and account.
 * Content collects the view model's state flow and maps its resource ids, loading and visibility
 * flags onto a default dashboard module. The main button hands the remembered request presenter to
 * the view model's nomination action, and the info icon presents the nomination explanation
 * fragment modally.
 */
package uk.co.obtenix.mybentley.primaryusenomination.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.compose.widgets.BentleyDefaultDashboardModule
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.primaryusenomination.ui.viewmodel.PUNominationUIState
import uk.co.obtenix.mybentley.primaryusenomination.ui.viewmodel.PrimaryUserNominationDashboardViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class PrimaryUserNominationDashboardModule(
    private val viewModel: PrimaryUserNominationDashboardViewModel
) : ComposeDashboardModule {
    /**
     * Visibility is taken straight from the view model's bindable, so this module keeps no
     * visibility state of its own.
     */
    override val visibleBindable: ValueBindable<Boolean> = viewModel.visibleBindable

    @Composable
    override fun Content(modifier: Modifier) {
        // Remembered across recompositions and shared by both callbacks below: the button passes
        // it to the view model, and the info tap uses it to present a fragment.
        val sendingPresenting = rememberUiRequestSendingPresenting()
        val state: State<PUNominationUIState> = viewModel.state.collectAsState()
        // Inside this scope, onNominationAction and vehicleViewModel resolve against the view
        // model.
        with(viewModel) {
            BentleyDefaultDashboardModule(
                title = composeString(state.value.title),
                description = composeString(state.value.description),
                modifier = modifier,
                primaryActionText = composeString(state.value.buttonTitle),
                primaryAction = { onNominationAction(sendingPresenting) },
                testTag = "PrimaryUserNominationDashboardTile",
                primaryActionEnabled = !state.value.isLoading,
                visible = state.value.isVisible,
                iconRes = R.drawable.ic_info.takeIf { state.value.showInfoButton },
                iconContentDescription = composeString(R.string.primary_user_nomination_info_description),
                iconAction = {
                    if (state.value.showInfoButton) {
                        sendingPresenting.presentFragmentModally(
                            PrimaryUserNominationFragment.create(
                                vehicleViewModel.vehicle.mainUnitType
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Returns the interface's default value unchanged.
     */
    override val showSpacerAfter: Boolean
        get() = super.showSpacerAfter

    companion object: DashboardModule.Initializer {
        /**
         * Returns null whenever the view model factory returns null, and wraps a non-null view
         * model in a new module.
         */
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?): PrimaryUserNominationDashboardModule? {
            return PrimaryUserNominationDashboardViewModel.create(
                vehicleViewModel,
                userAccountViewModel
            )?.let { PrimaryUserNominationDashboardModule(it) }
        }
    }
}
