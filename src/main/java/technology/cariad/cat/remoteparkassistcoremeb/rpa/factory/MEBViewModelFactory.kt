/*
 * Maps each MEB screen state to a new view-model controller for that screen, chosen by the state's
 * runtime class. Every controller gets the same dependencies. The drive screen also gets the
 * trajectory settings, and drive activation gets MEB-specific poll timings. The result reaches
 * CoordinatorFactory.createCoordinator through RPAViewModelFactory, where a null result means no
 * coordinator is built. Unlike the MLB and PPE mappings, this one has no drive-correction branch.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveActivationConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveActivationViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.DriveViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ParkingFailedViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ParkingFinishedViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ScenarioSelectionViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.TouchDiagnosisViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBTouchDiagnosisState

class MEBViewModelFactory(
    private val dependencies: RemoteParkAssistDependencies,
    private val trajectoryConfig: TrajectoryConfig
) : ViewModelFactory<MEBScreenState> {
    override fun createViewModelController(screenState: MEBScreenState): ViewModelController? {
        // Matches on the exact runtime class rather than with is, so a subclass of one of these
        // states does not match its parent's branch and falls through to else.
        return when (screenState::class) {
            MEBTouchDiagnosisState::class -> TouchDiagnosisViewModelController(dependencies)
            // Takes MEBConfiguration.oneSecondDuration for the first poll and
            // MEBConfiguration.hundredMillisDuration for later polls; a new configuration object
            // is built on every call.
            MEBDriveActivationState::class -> DriveActivationViewModelController(
                dependencies,
                DriveActivationConfiguration(
                    pressTimeThresholdPullOutInMilliseconds = MEBConfiguration.oneSecondDuration.inWholeMilliseconds,
                    pressTimeThresholdParkingInInMilliseconds = MEBConfiguration.hundredMillisDuration.inWholeMilliseconds
                )
            )
            MEBDriveState::class -> DriveViewModelController(dependencies, trajectoryConfig)
            MEBScenarioSelectionState::class -> ScenarioSelectionViewModelController(dependencies)
            MEBParkingFinishedState::class -> ParkingFinishedViewModelController(dependencies)
            MEBParkingFailedState::class -> ParkingFailedViewModelController(dependencies)

            else -> {
                // Any other MEB state is reported through logger.fatal with both class names, then
                // null is returned so no coordinator is created for it.
                dependencies.logger.error(
                    "${this::class.simpleName}: unimplemented screenState type: ${screenState::class.simpleName}"
                )
                null
            }
        }
    }

    companion object
}
