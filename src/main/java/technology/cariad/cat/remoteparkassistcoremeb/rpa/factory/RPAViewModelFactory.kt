/*
 * Dispatches any screen state to the matching view-model controller. Platform screen states go to
 * a newly built MEB, MLB or PPE factory, which then picks by exact class. The two connection
 * states are handled here directly, and a failed connection reuses the parking-failed controller.
 * Parking states of each platform return null without logging.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.factory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.state.ConnectionEstablishmentState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.state.ConnectionFailedState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ConnectionEstablishmentViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ParkingFailedViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.MEBParkingState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.MLBParkingState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.PPEParkingState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState

class RPAViewModelFactory(
    private val dependencies: RemoteParkAssistDependencies,
    private val trajectoryConfig: TrajectoryConfig
) : ViewModelFactory<ScreenStateMachineState> {
    override fun createViewModelController(screenState: ScreenStateMachineState): ViewModelController? {
        // Uses is checks tried from top to bottom, so subtypes match and a state fitting several
        // branches takes the first one; a new platform factory is built on every call.
        return when (screenState) {
            is MEBScreenState -> MEBViewModelFactory(dependencies, trajectoryConfig).createViewModelController(screenState)
            is MLBScreenState -> MLBViewModelFactory(dependencies, trajectoryConfig).createViewModelController(screenState)
            is PPEScreenState -> PPEViewModelFactory(dependencies, trajectoryConfig).createViewModelController(screenState)
            is ConnectionEstablishmentState -> ConnectionEstablishmentViewModelController(dependencies)
            is ConnectionFailedState -> ParkingFailedViewModelController(dependencies)
            is MEBParkingState, is MLBParkingState, is PPEParkingState -> null
            else -> {
                // Unknown types are logged at notice level, unlike the fatal logging in the
                // platform factories, and yield null so no coordinator is created.
                dependencies.logger.info(
                    "${this::class.simpleName}: unimplemented screenState type: ${screenState::class.simpleName}"
                )
                null
            }
        }
    }
}
