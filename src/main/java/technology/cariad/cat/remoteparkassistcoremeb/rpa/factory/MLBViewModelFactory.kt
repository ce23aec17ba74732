/*
 * Maps each MLB screen state to a new view-model controller for its screen, chosen by the state's
 * exact runtime class. All controllers share the same dependencies; drive also gets the trajectory
 * settings and drive activation gets MLB poll delays. Compared with the MEB mapping, MLB adds a
 * drive-correction screen and seeds the parking-finished controller with the maneuver status
 * carried by the state. A null result from the else branch means the caller builds no coordinator.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveActivationConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveActivationViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveCorrectionViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ParkingFailedViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ParkingFinishedViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ScenarioSelectionViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.TouchDiagnosisViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBTouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration

class MLBViewModelFactory(
    private val dependencies: RemoteParkAssistDependencies,
    private val trajectoryConfig: TrajectoryConfig
) : ViewModelFactory<MLBScreenState> {
    override fun createViewModelController(screenState: MLBScreenState): ViewModelController? {
        // Exact class comparison: a subclass of a listed state is not matched and ends in the else
        // branch.
        return when (screenState::class) {
            MLBTouchDiagnosisState::class -> TouchDiagnosisViewModelController(dependencies)
            // The first poll waits MLBConfiguration.firstResponseDelay and later polls wait
            // MLBConfiguration.retryDelay.
            MLBDriveActivationState::class -> DriveActivationViewModelController(
                dependencies,
                DriveActivationConfiguration(
                    pressTimeThresholdPullOutInMilliseconds = MLBConfiguration.firstResponseDelay.inWholeMilliseconds,
                    pressTimeThresholdParkingInInMilliseconds = MLBConfiguration.retryDelay.inWholeMilliseconds
                )
            )
            MLBDriveState::class -> DriveViewModelController(dependencies, trajectoryConfig)
            // Only the MLB and PPE mappings have a drive-correction state, and its controller
            // needs no trajectory settings.
            MLBDriveCorrectionState::class -> DriveCorrectionViewModelController(dependencies)
            MLBScenarioSelectionState::class -> ScenarioSelectionViewModelController(dependencies)
            MLBParkingFinishedState::class -> {
                ParkingFinishedViewModelController(dependencies).apply {
                    // The safe cast cannot fail once the class has matched, but the chain still
                    // yields null when initialStateValues or its status is absent; in that case
                    // ParkingManeuverStatus.INIT is used.
                    val parkingManeuverStatus = (screenState as? MLBParkingFinishedState)?.initialStateValues?.parkingManeuverStatus
                        ?: ParkingManeuverStatus.INIT
                    // Runs inside apply, so the status is set before the controller is returned to
                    // the caller.
                    activeParkingManeuver = parkingManeuverStatus
                }
            }
            MLBParkingFailedState::class -> {
                ParkingFailedViewModelController(dependencies)
            }
            else -> {
                // Unlisted MLB states are logged via logger.fatal with both class names and
                // produce null.
                dependencies.logger.error(
                    "${this::class.simpleName}: unimplemented screenState type: ${screenState::class.simpleName}"
                )
                null
            }
        }
    }
}
