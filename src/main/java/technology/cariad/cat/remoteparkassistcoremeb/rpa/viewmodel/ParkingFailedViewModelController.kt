/*
 * Turns parking-failed and connection-failed state-machine states into one ParkingFailedError and
 * a reconnect flag. It pushes changes of either value to registered ParkingFailedObserver
 * instances through an Observing helper built on the dependencies' dispatcher. There is one update
 * method per vehicle platform plus a common one, and each reacts only to its own failure subtype
 * and assigns error. The two property setters drop equal values and notify observers otherwise.
 * reconnect sends the RECONNECT user action only while the flag is true.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFailedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.StoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFailedObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.state.ConnectionFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toStoppingReason as mebToStoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toStoppingReason as mlbToStoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toStoppingReason as ppeToStoppingReason

class ParkingFailedViewModelController(dependencies: RemoteParkAssistDependencies) :
    ViewModelController(dependencies),
    RPAViewModelController.ParkingFailed {
    private val observing: Observing<ParkingFailedObserver> = Observing(dependencies.dispatcher)

    /**
     * When notifyOnRegister is true, the new observer receives the current error and flag straight
     * away on the calling thread rather than through the dispatcher. It therefore starts from the
     * present state even if nothing changes later.
     */
    override fun addObserver(parkingFailedObserver: ParkingFailedObserver, notifyOnRegister: Boolean) {
        observing.addObserver(parkingFailedObserver)

        if (notifyOnRegister) {
            parkingFailedObserver.parkingFailedErrorDidChange(error)
            parkingFailedObserver.parkingFailedIsReconnectPossibleDidChange(isReconnectPossible)
        }
    }

    /**
     * Only updateCommon ever sets isReconnectPossible to true, for ConnectionFailedWithRetry. In
     * every other situation this call does nothing but write a log line.
     */
    override fun reconnect() {
        if (isReconnectPossible) {
            triggerUserAction(UserAction.RECONNECT)
            return
        }

        dependencies.logger.info("reconnect() was called, but is currently not allowed!")
    }

    override val representingScreen: Screen = Screen.PARKING_FAILED

    override fun removeObserver(parkingFailedObserver: ParkingFailedObserver) {
        observing.removeObserver(parkingFailedObserver)
    }

    /**
     * The setter compares with ==, so assigning an equal error sends no notification. The value
     * starts as ParkingFailedError.getDefaultError() until a matching state arrives.
     */
    var error: ParkingFailedError = ParkingFailedError.getDefaultError()
        set(value) {
            if (field == value) return
            field = value
            observing.dispatchForEachObserver {
                it.parkingFailedErrorDidChange(value)
            }
        }

    /**
     * Uses the same equality guard as error. The platform update methods never change this flag,
     * so after a retry-capable connection failure it stays true until a
     * ConnectionFailedWithoutRetry state sets it back to false.
     */
    var isReconnectPossible: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            observing.dispatchForEachObserver {
                it.parkingFailedIsReconnectPossibleDidChange(value)
            }
        }

    /**
     * Lists the state classes this controller handles: the three platform parking-failed states
     * and the shared connection-failed state.
     */
    override val supportedScreenStates: Set<KClass<out StateMachineState>> =
        setOf(
            MEBParkingFailedState::class,
            MLBParkingFailedState::class,
            PPEParkingFailedState::class,
            ConnectionFailedState::class
        )

    override val supportedUserActions: Set<UserAction> = setOf(UserAction.RECONNECT)

    override fun toRPAViewModel(): RPAViewModelController = this

    /**
     * Both connection-failure variants build an error from the connection status alone, with no
     * stopping reason or timeout, and differ only in the reconnect flag. The error is assigned
     * before the flag, so observers see the new error first. Any other state leaves both values
     * unchanged.
     */
    override fun updateCommon(newState: SubScreenStateMachineState) {
        when (newState) {
            is ConnectionFailedState.ConnectionFailedWithRetry -> {
                error = createParkingFailedError(
                    stoppingReason = null,
                    internalTimeout = null,
                    connectionErrorStatus = newState.connectionErrorStatus
                )

                isReconnectPossible = true
            }
            is ConnectionFailedState.ConnectionFailedWithoutRetry -> {
                error = createParkingFailedError(
                    stoppingReason = null,
                    internalTimeout = null,
                    connectionErrorStatus = newState.connectionErrorStatus
                )

                isReconnectPossible = false
            }
            else -> Unit
        }
    }

    /**
     * Each platform maps its own status type with its own toStoppingReason, imported under an
     * alias because the three functions share one name. MEB and PPE read stoppingReasonStatus,
     * while MLB reads errorState. The connection status is null for all platform failures.
     */
    override fun updateMEB(newState: MEBSubScreenState) {
        when (newState) {
            is MEBParkingFailedState.ParkingFailed -> {
                error = createParkingFailedError(
                    stoppingReason = newState.stoppingReasonStatus.mebToStoppingReason(),
                    internalTimeout = newState.internalTimeout,
                    connectionErrorStatus = null
                )
            }
            else -> Unit
        }
    }

    override fun updateMLB(newState: MLBSubScreenState) {
        when (newState) {
            is MLBParkingFailedState.ParkingFailed -> {
                error = createParkingFailedError(
                    stoppingReason = newState.errorState.mlbToStoppingReason(),
                    internalTimeout = newState.internalTimeout,
                    connectionErrorStatus = null
                )
            }
            else -> Unit
        }
    }

    /**
     * Only the PPE path passes carDisconnected; for MEB and MLB the parameter keeps its default of
     * false.
     */
    override fun updatePPE(newState: PPESubScreenState) {
        when (newState) {
            is PPEParkingFailedState.ParkingFailed -> {
                error = createParkingFailedError(
                    stoppingReason = newState.stoppingReasonStatus.ppeToStoppingReason(),
                    internalTimeout = newState.internalTimeout,
                    connectionErrorStatus = null,
                    carDisconnected = newState.carDisconnected
                )
            }
            else -> Unit
        }
    }

    /**
     * Every error built here gets obstacleStatus NOT_PROVIDED, whatever the platform or failure
     * kind.
     */
    private fun createParkingFailedError(
        stoppingReason: StoppingReason?,
        internalTimeout: InternalTimeout?,
        connectionErrorStatus: ConnectionErrorStatus?,
        carDisconnected: Boolean = false
    ) : ParkingFailedError {


        return ParkingFailedError.create(
            stoppingReason = stoppingReason,
            internalTimeout = internalTimeout,
            obstacleStatus = ObstacleStatus.NOT_PROVIDED,
            connectionErrorStatus = connectionErrorStatus,
            carDisconnected = carDisconnected
        )
    }
}
