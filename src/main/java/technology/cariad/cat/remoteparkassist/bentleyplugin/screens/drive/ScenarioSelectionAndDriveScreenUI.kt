/*
 * Renders the combined scenario-selection and drive screen for remote park assist with Jetpack
 * Compose. The first overload collects every view-model flow as Compose state. It tracks whether
 * the scenario has changed since the screen first composed, shows the vehicle status error banner
 * and passes plain values and view-model method references to the second overload. The second
 * overload holds only the target-position dialog flag. It picks the banner and the undo behaviour
 * by screen type, draws the drive controls inside the scaffold, adds the scenario overlay only in
 * selection mode and shows the reverse target-position dialog only in drive mode.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import de.ixmevex.bentleyui.components.BentleyButton

import technology.cariad.cat.remoteparkassist.bentleyplugin.screens.ScenarioSelectionContentOverlay
import technology.cariad.cat.remoteparkassist.bentleyplugin.screens.getScenarioSelectionScreenRpaBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScreenType
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

@Composable
internal fun ScenarioSelectionAndDriveScreenUI(
    modifier: Modifier,
    viewModel: ScenarioSelectionAndDriveViewModel,
) {
    // Each collectAsState subscription lives as long as this composable stays in composition, and
    // any new emission recomposes the screen with the latest values.
    val screenType by viewModel.screenType.collectAsState()
    val isUndoActionSupported by viewModel.isUndoActionSupported.collectAsState()
    val isParkActionPossible by viewModel.isParkActionPossible.collectAsState()
    val isUndoActionPossible by viewModel.isUndoActionPossible.collectAsState()
    val driveMovementStatus by viewModel.driveMovementStatus.collectAsState()
    val isInTargetPosition by viewModel.isInTargetPosition.collectAsState()
    val error by viewModel.error.collectAsState()
    val currentScenario by viewModel.currentScenario.collectAsState()
    val isWaitingForConfirmation by viewModel.isWaitingForScenarioSelectionConfirmation.collectAsState()
    val isSelectionDisabled by viewModel.isSelectionDisabled.collectAsState()
    val selectionSupported by viewModel.supportedScenarios.collectAsState()
    val selectionEnabled by viewModel.enabledScenarios.collectAsState()

    // A selection counts as pending once the scenario differs from the one shown first.
    val initialSelection = remember { currentScenario }
    // The flag is remembered without keys, so once set it stays true for the rest of this
    // composition, even if the scenario later returns to the initial one.
    var isPendingSelection by remember { mutableStateOf(false) }
    // On first composition currentScenario equals initialSelection, so nothing changes; for
    // example, opening on A and then picking B sets the flag, and going back to A leaves it set.
    LaunchedEffect(currentScenario) {
        if (currentScenario != initialSelection) {
            isPendingSelection = true
        }
    }

    // The error banner is shown in both screen types, before and independent of the screen content
    // below.
    ManageVehicleStatusErrorBanner(error)

    // The pending flag is passed only while no confirmation is awaited, so the banner never
    // reports pending and waiting at once; the banner is never closeable here.
    ScenarioSelectionAndDriveScreenUI(
        modifier = modifier,
        type = screenType,
        isInTargetPosition = isInTargetPosition,
        error = error,
        isUndoActionSupported = isUndoActionSupported == true,
        isParkActionPossible = isParkActionPossible,
        isUndoActionPossible = isUndoActionPossible,
        driveMovementStatus = driveMovementStatus,
        isBannerCloseable = false,
        supportedScenarios = selectionSupported,
        enabledScenarios = selectionEnabled,
        isWaitingForConfirmation = isWaitingForConfirmation,
        isSelectionDisabled = isSelectionDisabled,
        isPendingSelection = isPendingSelection && !isWaitingForConfirmation,
        currentScenario = currentScenario ?: ScenarioSelectionOption.INIT,
        onStopEngine = viewModel::stopEngine,
        onStartParking = viewModel::startParking,
        onStopParking = viewModel::stopParking,
        onStartUndo = viewModel::startUndoingParkingRoute,
        onStopUndo = viewModel::stopUndoingParkingRoute,
        onScenarioSelected = viewModel::requestScenarioSelection,
    )
}

@Composable
internal fun ScenarioSelectionAndDriveScreenUI(
    modifier: Modifier,
    type: ScreenType,
    isInTargetPosition: Boolean,
    error: InterruptionError?,
    isUndoActionSupported: Boolean,
    isParkActionPossible: Boolean,
    isUndoActionPossible: Boolean,
    driveMovementStatus: DriveMovementStatus,
    isBannerCloseable: Boolean,
    supportedScenarios: Set<ScenarioSelectionOption>,
    enabledScenarios: Set<ScenarioSelectionOption>,
    isWaitingForConfirmation: Boolean,
    isSelectionDisabled: Boolean,
    isPendingSelection: Boolean,
    currentScenario: ScenarioSelectionOption,
    onStopEngine: () -> Unit,
    onStartParking: () -> Unit,
    onStopParking: () -> Unit,
    onStartUndo: () -> Unit,
    onStopUndo: () -> Unit,
    onScenarioSelected: (ScenarioSelectionOption) -> Unit,
) {
    // Remembered here rather than in the view model, so the flag is lost if this composable leaves
    // composition.
    var showTargetPositionReachedDialog by remember { mutableStateOf(false) }

    // Keyed on isInTargetPosition, the effect only opens the dialog on a change to true. After a
    // dismiss the value must go false and then true again before it reopens, and a change to false
    // does not close it.
    LaunchedEffect(isInTargetPosition) {
        if (isInTargetPosition) {
            showTargetPositionReachedDialog = true
        }
    }

    // Drive mode takes its banner from the movement status, while selection mode takes it from the
    // pending and confirmation flags.
    val driveScreenRpaBanner = when (type) {
        ScreenType.DRIVE -> getDriveScreenRpaBanner(
            driveMovementStatus = driveMovementStatus,
            isRtpa = isBannerCloseable,
        )

        ScreenType.SCENARIO_SELECTION -> getScenarioSelectionScreenRpaBanner(
            scenarioChanged = isPendingSelection,
            scenarioUpdating = isWaitingForConfirmation,
        )
    }

    // Undo is not available while selecting a scenario.
    val startUndo = when (type) {
        ScreenType.DRIVE -> onStartUndo
        // The remembered empty lambda keeps the same no-op instance across recompositions instead
        // of creating a new one each time.
        ScreenType.SCENARIO_SELECTION -> remember { {} }
    }
    val stopUndo = when (type) {
        ScreenType.DRIVE -> onStopUndo
        ScreenType.SCENARIO_SELECTION -> remember { {} }
    }
    // Forcing false keeps the undo control disabled in selection mode even if the vehicle reports
    // undo as possible.
    val undoPossible = when (type) {
        ScreenType.DRIVE -> isUndoActionPossible
        ScreenType.SCENARIO_SELECTION -> false
    }

    DriveScaffold(
        modifier = modifier,
        interruptionError = error,
        isFooterVisible = isWaitingForConfirmation,
        banner = driveScreenRpaBanner,
        onStopDrive = onStopEngine,
    ) {
        // The drive controls are always composed; in selection mode the scenario overlay is
        // composed after them within the same scaffold content.
        DriveControl(
            modifier = Modifier.fillMaxSize(),
            showUndoButton = isUndoActionSupported,
            parkingEnabled = isParkActionPossible,
            undoEnabled = undoPossible,
            parkingButtonText = rpaStringResource("drive_park_button"),
            undoButtonText = rpaStringResource("drive_reverse_button"),
            parkingButton = BentleyButton.Primary,
            undoButton = BentleyButton.Secondary,
            onTouchDownDriveButton = { onStartParking() },
            onTouchUpDriveButton = onStopParking,
            onTouchDownUndoButton = startUndo,
            onTouchUpUndoButton = stopUndo,
        )

        if (type == ScreenType.SCENARIO_SELECTION) {
            ScenarioSelectionContentOverlay(
                modifier = Modifier.fillMaxSize(),
                supportedScenarios = supportedScenarios,
                enabledScenarios = enabledScenarios,
                scenarioChanged = isSelectionDisabled,
                currentSelectedScenario = currentScenario,
                requestChangeScenario = onScenarioSelected,
            )
        }
    }

    // The dialog flag can be set while in selection mode, and the dialog then appears as soon as
    // the type switches to drive. Confirming calls onStopEngine without clearing the flag, and
    // only a dismiss request hides it.
    if (type == ScreenType.DRIVE && showTargetPositionReachedDialog) {
        TargetPositionReachedDialog(
            case = TargetPositionReachedCase.REVERSE,
            onClickClose = onStopEngine,
            onClickCorrect = {
                showTargetPositionReachedDialog = false
            },
        )
    }
}
