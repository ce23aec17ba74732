/*
 * Contract through which the host app draws each park assist screen with its own Compose UI:
 * connection set-up, touch diagnosis, drive activation, drive correction, scenario selection with
 * driving, and the failed and finished results. Each method gets a layout modifier and the view
 * model for its screen. An implementation is supplied through the customScreenCreator field of
 * RPAConfiguration.
 */
package technology.cariad.cat.remoteparkassist.plugin

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ConnectionEstablishmentViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveActivationViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.TouchDiagnosisViewModel

interface RPAScreenCreator {

    @Composable
    fun showConnectionEstablishment(modifier: Modifier, viewModel: ConnectionEstablishmentViewModel)

    @Composable
    fun showTouchDiagnosis(modifier: Modifier, viewModel: TouchDiagnosisViewModel)

    @Composable
    fun showDriveActivation(modifier: Modifier, viewModel: DriveActivationViewModel)

    @Composable
    fun showDriveCorrection(modifier: Modifier, viewModel: DriveCorrectionViewModel)

    @Composable
    fun showScenarioSelectionAndDrive(modifier: Modifier, viewModel: ScenarioSelectionAndDriveViewModel)

    @Composable
    fun showParkingFailed(modifier: Modifier, viewModel: ParkingFailedViewModel)

    @Composable
    fun showParkingFinished(modifier: Modifier, viewModel: ParkingFinishedViewModel)

}
