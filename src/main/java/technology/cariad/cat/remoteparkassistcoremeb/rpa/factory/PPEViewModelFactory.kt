/*
 * Maps each PPE screen state to a new view-model controller, picked by comparing the state's exact
 * runtime class. Every controller receives the shared dependencies; the drive controller also
 * takes the trajectory settings, and drive activation takes PPE poll timings. As in the MLB
 * mapping, there is a drive-correction screen, and the parking-finished controller starts from the
 * maneuver status stored in the state. Unmatched states give null, which leaves the caller without
 * a coordinator.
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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPETouchDiagnosisState

class PPEViewModelFactory(
    private val dependencies: RemoteParkAssistDependencies,
    private val trajectoryConfig: TrajectoryConfig
) : ViewModelFactory<PPEScreenState> {
    override fun createViewModelController(screenState: PPEScreenState): ViewModelController? {
        // Compares classes for equality, so subclasses of the listed states are not matched and
        // reach the else branch.
        return when (screenState::class) {
            PPETouchDiagnosisState::class -> TouchDiagnosisViewModelController(dependencies)
            // The first poll uses PPEConfiguration.oneSecondPollInterval and later polls use
            // PPEConfiguration.oneSecondRetryDelay; a new configuration is created per call.
            PPEDriveActivationState::class -> DriveActivationViewModelController(
                dependencies,
                DriveActivationConfiguration(
                    pressTimeThresholdPullOutInMilliseconds = PPEConfiguration.oneSecondPollInterval.inWholeMilliseconds,
                    pressTimeThresholdParkingInInMilliseconds = PPEConfiguration.oneSecondRetryDelay.inWholeMilliseconds
                )
            )
            PPEDriveState::class -> DriveViewModelController(dependencies, trajectoryConfig)
            // The drive-correction controller is built from the dependencies alone, without the
            // trajectory settings.
            PPEDriveCorrectionState::class -> DriveCorrectionViewModelController(dependencies)
            PPEScenarioSelectionState::class -> ScenarioSelectionViewModelController(dependencies)
            PPEParkingFinishedState::class -> {
                ParkingFinishedViewModelController(dependencies).apply {
                    // After a class match the cast always succeeds; a missing initialStateValues
                    // or a null status makes the expression null, and ParkingManeuverStatus.INIT
                    // is used as the starting status.
                    val parkingManeuverStatus = (screenState as? PPEParkingFinishedState)?.initialStateValues?.parkingManeuverStatus
                        ?: ParkingManeuverStatus.INIT
                    // Because this runs in apply, the controller already carries the status when
                    // it is returned.
                    activeParkingManeuver = parkingManeuverStatus
                }
            }
            PPEParkingFailedState::class -> {
                ParkingFailedViewModelController(dependencies)
            }
            else -> {
                // Any other PPE state is logged with logger.fatal, naming this factory and the
                // state class, and null is returned.
                dependencies.logger.error(
                    "${this::class.simpleName}: unimplemented screenState type: ${screenState::class.simpleName}"
                )
                null
            }
        }
    }
}
