/*
 * Defines the contract for a screen where a parking scenario or trained maneuver is chosen and the
 * drive is then run, undone or stopped. Scenario, trajectory, movement and status values are
 * exposed as StateFlows. The request, start and stop calls are the only means the screen has to
 * act on them.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

interface ScenarioSelectionAndDriveViewModel: RPAScreenViewModel {

    val currentScenario: StateFlow<ScenarioSelectionOption?>
    /**
     * Supported and enabled options are two separate sets, so a screen can tell one from the
     * other.
     */
    val supportedScenarios: StateFlow<Set<ScenarioSelectionOption>>
    val enabledScenarios: StateFlow<Set<ScenarioSelectionOption>>
    val screenType: StateFlow<ScreenType>
    val error: StateFlow<InterruptionError?>
    val parkingManeuverStatus: StateFlow<ParkingManeuverStatus>
    val vehicleTrajectory: StateFlow<TrajectoryDataUI?>
    val driveMovementStatus: StateFlow<DriveMovementStatus>
    val isUndoActionPossible: StateFlow<Boolean>
    /**
     * Nullable, unlike isUndoActionPossible, so it has a third state besides true and false.
     */
    val isUndoActionSupported: StateFlow<Boolean?>
    val isInTargetPosition: StateFlow<Boolean>
    val isSelectionDisabled: StateFlow<Boolean>
    val isWaitingForScenarioSelectionConfirmation: StateFlow<Boolean>
    val isScenarioSelectionConfirmationSuccessful: StateFlow<Boolean>
    val isDriving: StateFlow<Boolean>
    override val isClosable: StateFlow<Boolean>

    val isParkActionPossible: StateFlow<Boolean>
    val availableTPAManeuvers: StateFlow<List<TPAManeuver>>

    override fun closeRPAModule()

    /**
     * Scenario selection and trained-maneuver selection take different argument types and go
     * through separate calls.
     */
    fun requestScenarioSelection(newScenario: ScenarioSelectionOption)
    fun requestTrainedParkingSelection(newManeuver: TPAManeuver)

    fun startParking()
    fun stopParking()

    fun startUndoingParkingRoute()
    fun stopUndoingParkingRoute()

    fun stopEngine()
}
