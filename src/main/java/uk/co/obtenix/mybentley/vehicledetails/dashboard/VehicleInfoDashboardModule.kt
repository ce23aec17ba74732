/*
 * Renders the dashboard card that shows the vehicle's title and, when VSR is available, its status
 * line. The companion builds a VehicleInfoDashboardViewModel and wraps it, so the dashboard gets a
 * module only when that factory returns one. Content collects the view model's uiState and
 * recomposes on every change. It draws nothing while isVisible is false. The dashboard reads the
 * module's own visibility from visibleBindable.
 */
package uk.co.obtenix.mybentley.vehicledetails.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerS
import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vsr.ui.VSRBannerModule

class VehicleInfoDashboardModule(
    viewModel: VehicleInfoDashboardViewModel
) : ComposeDashboardModule {

    companion object : DashboardModule.Initializer {
        /**
         * Returns null instead of a module whenever VehicleInfoDashboardViewModel.create yields
         * null, and passes userAccountViewModel on unchanged.
         */
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ) = VehicleInfoDashboardViewModel.create(vehicleViewModel, userAccountViewModel)
            ?.let { VehicleInfoDashboardModule(it) }
    }

    /**
     * The card adds its own bottom padding, and a small spacer below when needed, so the dashboard
     * is told not to add a spacer after it.
     */
    override val showSpacerAfter: Boolean = false

    val viewModel = viewModel

    override val visibleBindable = viewModel.visibleBindable

    private var vsrBannerModule: VSRBannerModule? = null

    private var vsrBannerOwner: LifecycleOwner? = null

    @Composable
    override fun Content(modifier: Modifier) {
        val onLifeCycleOwner = LocalLifecycleOwner.current
        // Keyed on Unit, so this runs once each time Content enters composition. The banner module
        // is built only if the vehicle has a clusterWarningsViewModel, and it is bound to the
        // lifecycle owner captured above, once per owner.
        LaunchedEffect(Unit){
            if (vsrBannerOwner === onLifeCycleOwner) return@LaunchedEffect
            viewModel.vehicle.clusterWarningsViewModel?.let {
                vsrBannerModule = VSRBannerModule(it).apply { registerPendingActionStatusOnPropertyChangedCallback(onLifeCycleOwner) }
                vsrBannerOwner = onLifeCycleOwner
            }
        }
        val uiState by viewModel.uiState.collectAsState()
        if(uiState.isVisible) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BentleyTheme.colors.moduleBackground)
                    .padding(start = Spacings.spacing16,
                        end = Spacings.spacing16,
                        bottom = Spacings.spacing12),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BentleyStringText(
                    text = uiState.vehicleTitle, maxLines = 1, typography = BentleyTypography.h2
                )
                // The status line and the medium spacer above it appear only when the vehicle has
                // a VSR view model.
                if (uiState.isVSRAvailable) {
                    VerticalSpacerM()
                    BentleyStringText(
                        text = uiState.status, maxLines = 1, typography = BentleyTypography.statusLabelModule
                    )
                }
                // Vehicles with RLU or RHF get no trailing small spacer.
                if (!uiState.vehicleHasRLUOrRHF) {
                    VerticalSpacerS()
                }
            }
        }
    }
}
