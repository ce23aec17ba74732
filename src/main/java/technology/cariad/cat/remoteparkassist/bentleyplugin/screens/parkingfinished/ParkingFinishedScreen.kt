/*
 * Chooses which end-of-parking screen to show from the view model's state flows, and makes that
 * choice again on every recomposition. Each flow is collected as Compose state, and two maneuver
 * flags are derived from the active maneuver. A when chain then shows the first screen whose
 * condition matches. A local showTimeout flag latches the engine-shutdown timeout, and every
 * button and close request calls closeRPAModule.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.remoteparkassist.bentleyplugin.screens.ParkingFailedScreen
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

@Composable
fun ParkingFinishedScreen(modifier: Modifier, viewModel: ParkingFinishedViewModel) {
    // Collecting as state makes each emission recompose this function and rerun the screen choice
    // below.
    val isCloseButtonEnabled = viewModel.isClosable.collectAsState()
    val activeParkingManeuver = viewModel.activeParkingManeuver.collectAsState()
    val isWaitingForEngineShutdown = viewModel.isAwaitingFinished.collectAsState()
    val isTargetPositionReached = viewModel.isTargetPositionReached.collectAsState()
    val hasUserTakenOverVehicle = viewModel.hasUserTakenOverVehicle.collectAsState()
    val vehicleStatusError = viewModel.error.collectAsState()

    // Trained and untrained variants both count. A null or other maneuver makes both this and
    // isParkingOut false.
    val isParkingIn = listOf(
        ParkingManeuverStatus.PARKING_IN, ParkingManeuverStatus.TRAINED_PARKING_IN,
    ).contains(activeParkingManeuver.value)

    val isParkingOut = listOf(
        ParkingManeuverStatus.PARKING_OUT, ParkingManeuverStatus.TRAINED_PARKING_OUT,
    ).contains(activeParkingManeuver.value)

    // Remembered across recompositions. Nothing shown resets it to false, so once set it keeps the
    // timeout screen up for the life of this composition.
    val showTimeout = remember { mutableStateOf(false) }

    // Runs after every successful composition, so the log records each state combination that was
    // actually rendered.
    SideEffect {
        logVerbose("BentleyRPAPlugin") {
            "ParkingFinishedScreen: " +
                "isCloseEnabled= ${isCloseButtonEnabled.value}\n" +
                "activeParkingManeuver= ${activeParkingManeuver.value}\n" +
                "isWaitingForEngineShutdown= ${isWaitingForEngineShutdown.value}\n" +
                "isTargetPositionReached= ${isTargetPositionReached.value}\n" +
                "hasUserTakenOverVehicle= ${hasUserTakenOverVehicle.value}\n" +
                "vehicleStatusError= ${vehicleStatusError.value}\n"
        }
    }

    // State written in a SideEffect only shows on the next recomposition, so the timeout screen
    // replaces the waiting screen one frame later. For example, waiting true with error Timeout
    // sets the flag, and the flag stays set even if waiting later turns false.
    SideEffect {
        if (isWaitingForEngineShutdown.value && vehicleStatusError.value == ParkingFinishedError.Timeout) {
            showTimeout.value = true
        }
    }

    when {
        // Branch order sets priority because the first true condition wins. The timeout outranks
        // waiting, which outranks every maneuver outcome.
        showTimeout.value -> {
            ParkingFailedScreen(
                modifier = modifier,
                errorTitle = rpaStringResource("parking_finished_timeout_title"),
                errorDescription = rpaStringResource("parking_finished_timeout_text"),
                buttonText = rpaStringResource("parking_finished_timeout_button"),
                bottomButtonEnabled = true,
                onButtonClicked = { viewModel.closeRPAModule() },
                onBackClicked = { viewModel.closeRPAModule() },
                backButtonVisibility = isCloseButtonEnabled.value,
            )
        }

        isWaitingForEngineShutdown.value -> {
            VariantWaitingScreen(modifier = modifier)
        }

        isParkingIn && !hasUserTakenOverVehicle.value -> {
            VariantParkingFinishedScreen(
                modifier = modifier,
                viewModel = viewModel,
                isCloseButtonEnabled = isCloseButtonEnabled.value,
                onFinished = { viewModel.closeRPAModule() },
            )
        }

        // Catches a takeover during any maneuver, because parking in without a takeover was
        // already handled above.
        hasUserTakenOverVehicle.value -> {
            ParkingFailedScreen(
                modifier = modifier,
                errorTitle = rpaStringResource("parking_finished_vehicle_taken_over_title"),
                errorDescription = rpaStringResource("parking_finished_vehicle_taken_over_text"),
                buttonText = rpaStringResource("pullout_finished_button"),
                bottomButtonEnabled = true,
                onButtonClicked = { viewModel.closeRPAModule() },
                onBackClicked = { viewModel.closeRPAModule() },
                backButtonVisibility = isCloseButtonEnabled.value,
            )
        }

        // Only maneuvers that are neither parking in nor parking out reach this branch, for
        // example a null maneuver whose target was not reached.
        !isTargetPositionReached.value && !isParkingOut -> {
            VariantParkingFinishedErrorScreen(
                modifier = modifier,
                bodyTitle = rpaStringResource("pullout_finished_prematurely_ended_title"),
                bodyDescription = rpaStringResource("pullout_finished_prematurely_ended_text"),
                isBackButtonEnabled = isCloseButtonEnabled.value,
                onCloseClicked = { viewModel.closeRPAModule() },
            )
        }

        else -> {
            // Covers parking out whatever the target state, and any other maneuver that reached
            // its target.
            VariantPulloutFinishedScreen(
                modifier = modifier,
                isBackButtonEnabled = isCloseButtonEnabled.value,
                bodyTitle = rpaStringResource("pullout_finished_success_title"),
                bodyDescription = rpaStringResource("pullout_finished_success_text"),
                buttonText = rpaStringResource("pullout_finished_button"),
                onCloseClicked = { viewModel.closeRPAModule() },
            )
        }
    }
}
