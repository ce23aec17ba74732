/*
 * Shows the drive-correction step of remote parking. The public composable collects the view
 * model's flows for error, movement status and whether each direction is possible. It passes the
 * plain values and view-model method references to a private overload that keeps no state. That
 * overload picks a banner from the movement status and lays it out in DriveScaffold above a
 * forward/backward DriveControl. A target-reached dialog is laid over the screen until the user
 * dismisses it, which is tracked by a remembered local flag.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import de.ixmevex.bentleyui.components.BentleyButton

import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

@Composable
fun DriveCorrectionScreen(modifier: Modifier, viewModel: DriveCorrectionViewModel) {
    // collectAsState subscribes for as long as this composable is in composition, so each new
    // emission recomposes the screen with the latest value.
    val isDriveForwardPossible = viewModel.isDriveForwardPossible.collectAsState().value
    val isDriveBackwardPossible = viewModel.isDriveBackwardPossible.collectAsState().value

    val error = viewModel.error.collectAsState().value
    val driveMovementStatus = viewModel.driveMovementStatus.collectAsState().value
    // remember keeps the flag across recompositions but not across leaving and re-entering
    // composition, so the dialog returns whenever this screen is shown again.
    var isTargetReachedDialogDismissed by remember { mutableStateOf(false) }

    // Runs on every recomposition with the current error, which may be null.
    ManageVehicleStatusErrorBanner(interruptionError = error)

    // Resolves to the private overload because the parameter lists differ; every callback forwards
    // straight to the view model.
    DriveCorrectionScreen(
        modifier = modifier,
        status = driveMovementStatus,
        error = error,
        isDriveForwardPossible = isDriveForwardPossible,
        isDriveBackwardPossible = isDriveBackwardPossible,
        onStopRequested = viewModel::stopParking,
        onStartBackwardRequested = viewModel::startCorrectionMoveBackward,
        onStopBackwardRequested = viewModel::stopCorrectionMoveBackward,
        onStartForwardRequested = viewModel::startCorrectionMoveForward,
        onStopForwardRequested = viewModel::stopCorrectionMoveForward
    )

    // Shown until the user dismisses it.
    if (!isTargetReachedDialogDismissed) {
        // The dialog and the scaffold both receive stopParking, so stopping from either place ends
        // in the same view-model call.
        TargetPositionReachedDialog(
            case = TargetPositionReachedCase.CORRECTION,
            onClickClose = viewModel::stopParking,
            onClickCorrect = { isTargetReachedDialogDismissed = true }
        )
    }
}

@Composable
private fun DriveCorrectionScreen(
    modifier: Modifier,
    status: DriveMovementStatus,
    error: InterruptionError?,
    isDriveForwardPossible: Boolean,
    isDriveBackwardPossible: Boolean,
    onStopRequested: () -> Unit,
    onStartBackwardRequested: () -> Unit,
    onStopBackwardRequested: () -> Unit,
    onStartForwardRequested: () -> Unit,
    onStopForwardRequested: () -> Unit
) {

    // The when is used as an expression without else, so it must cover every DriveMovementStatus;
    // a new status will not compile until it is given a banner here.
    val content = when (status) {
        DriveMovementStatus.NONE -> BentleyRpaBanner(
            title = rpaStringResource("drive_correction_start_title"),
            text = rpaStringResource("drive_correction_start_text")
        )
        DriveMovementStatus.PAUSE_PARKING -> BentleyRpaBanner(
            title = rpaStringResource("drive_correction_paused_title"),
            text = rpaStringResource("drive_correction_paused_text")
        )
        // Both active movement states share one banner without a title.
        DriveMovementStatus.PARKING, DriveMovementStatus.UNDOING -> BentleyRpaBanner(
            title = null,
            text = rpaStringResource("drive_correction_active_text")
        )
    }
    // Forward and backward each have a separate start and stop callback, passed through unchanged;
    // both buttons use the same Primary style and the backward button is always shown.
    DriveScaffold(
        modifier = modifier,
        interruptionError = error,
        banner = content,
        content = {
            DriveControl(
                modifier = Modifier.fillMaxWidth(),
                showUndoButton = true,
                parkingEnabled = isDriveForwardPossible,
                undoEnabled = isDriveBackwardPossible,
                parkingButtonText = rpaStringResource("drive_correction_forward_button"),
                undoButtonText = rpaStringResource("drive_correction_backward_button"),
                parkingButton = BentleyButton.Primary,
                undoButton = BentleyButton.Primary,
                onTouchDownDriveButton = onStartForwardRequested,
                onTouchUpDriveButton = onStopForwardRequested,
                onTouchDownUndoButton = onStartBackwardRequested,
                onTouchUpUndoButton = onStopBackwardRequested
            )
        },
        onStopDrive = onStopRequested
    )
}
