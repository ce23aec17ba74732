/*
 * Builds the remote park assist screen as two full-size layers in one Box: a 3D background scene,
 * then a foreground screen picked by the runtime type of the current view model. RPAScreen logs
 * when each view model instance arrives and leaves, and routes system back presses through the
 * view model's closable flag. RPAForegroundScreen hands each known view model subtype to the
 * matching RPAScreenCreator function. When no BackgroundSceneConfig is given, a centered error
 * text takes the background's place and the foreground still renders above it.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.RPAScreenCreator
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.BackgroundScene3D
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.theme.RPATheme
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ConnectionEstablishmentViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveActivationViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.TouchDiagnosisViewModel

@Composable
fun RPAScreen(
    modifier: Modifier = Modifier,
    rpaScreenViewModel: RPAScreenViewModel,
    rpaScreenCreator: RPAScreenCreator,
    config: BackgroundSceneConfig?
) {

    // The effect is keyed on the view model instance, so each switch to a new view model disposes
    // the old effect before starting the new one; the paired log lines therefore trace every
    // screen transition.
    DisposableEffect(rpaScreenViewModel) {
        logInfo { "RPAScreen(): rpaScreenViewModel = $rpaScreenViewModel" }
        onDispose {
            logDebug { "RPAScreen(): onDispose rpaScreenViewModel = $rpaScreenViewModel" }
        }
    }

    // collectAsStateWithLifecycle only collects while the lifecycle is at least started; the back
    // handler below reads whichever value was collected last.
    val isClosable by rpaScreenViewModel.isClosable.collectAsStateWithLifecycle()

    // The handler is always enabled, so back presses never reach the host's default back
    // behaviour; when isClosable is false the press is swallowed and only logged.
    BackHandler(enabled = true) {
        if (isClosable) {
            rpaScreenViewModel.closeRPAModule()
        } else {
            logDebug { "RPAScreen(): suppress onBack, because isClosable = $isClosable" }
        }
    }

    Box(
        modifier = modifier,
    ) {

        // Box draws its children in declaration order, so whichever background branch runs sits
        // beneath the foreground added last.
        if (config != null) {
            BackgroundScene3D(
                Modifier.fillMaxSize(),
                rpaScreenViewModel,
                config
            )
        } else {
            // The same message is logged and shown on screen, so a missing config is visible both
            // in logs and on the device.
            logError { "Error: BackgroundScene3D is missing because backgroundSceneConfig is null in RPAScreen!" }
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(RPATheme.Spacings.Small)
            ) {
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "Error: BackgroundScene3D is missing because backgroundSceneConfig is null in RPAScreen!",
                    color = RPATheme.Color.Primary,
                    fontSize = 24.sp
                )
            }
        }

        // Declared last so it is drawn on top of the background layer.
        RPAForegroundScreen(
            modifier = Modifier.fillMaxSize(),
            model = rpaScreenViewModel,
            creator = rpaScreenCreator
        )
    }
}

@Composable
private fun RPAForegroundScreen(
    modifier: Modifier,
    model: RPAScreenViewModel,
    creator: RPAScreenCreator
) {
    Box(
        modifier = modifier,
    ) {
        // The first matching branch wins, and a view model of any other subtype matches nothing
        // and leaves the foreground empty. The incoming modifier, already fillMaxSize from
        // RPAScreen, is reused with a test tag appended so UI tests can locate each screen.
        when (model) {
            is ConnectionEstablishmentViewModel -> creator.showConnectionEstablishment(
                modifier.testTag("RPA_CONNECTION_ESTABLISHMENT_SCREEN"),
                model
            )

            is TouchDiagnosisViewModel -> creator.showTouchDiagnosis(
                modifier.testTag("RPA_TOUCH_DIAGNOSIS_SCREEN"),
                model
            )

            is DriveActivationViewModel -> creator.showDriveActivation(
                modifier.testTag("RPA_DRIVE_ACTIVATION_SCREEN"),
                model
            )

            is DriveCorrectionViewModel -> creator.showDriveCorrection(
                modifier.testTag("RPA_DRIVE_CORRECTION_SCREEN"),
                model
            )

            is ScenarioSelectionAndDriveViewModel -> creator.showScenarioSelectionAndDrive(
                modifier.testTag("RPA_SCENARIO_SELECTION_AND_DRIVE_SCREEN"),
                model
            )

            is ParkingFinishedViewModel -> creator.showParkingFinished(
                modifier.testTag("RPA_FINISHED_SCREEN"),
                model
            )

            is ParkingFailedViewModel -> creator.showParkingFailed(
                modifier.testTag("RPA_FAILED_SCREEN"),
                model
            )
        }
    }
}
