/*
 * Turns connection-establishment sub-screen states into one connection status and reports each
 * change of that status to registered observers. updateCommon receives every new sub-screen state.
 * Connecting and Connected set the status, and any other state leaves it unchanged. The status
 * setter notifies only when the value really differs, so a repeated state produces no second
 * callback. The MEB, MLB and PPE update methods ignore their input, so only the common path
 * changes anything here.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ConnectionEstablishmentObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.state.ConnectionEstablishmentState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState

class ConnectionEstablishmentViewModelController internal constructor(dependencies: RemoteParkAssistDependencies) :
    ViewModelController(dependencies), RPAViewModelController.ConnectionEstablishment {

    override val representingScreen: Screen = Screen.CONNECTION_ESTABLISHMENT
    override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
        ConnectionEstablishmentState::class
    )
    /**
     * No user actions are listed, so this screen only shows the status and never triggers an
     * action itself.
     */
    override val supportedUserActions: Set<UserAction> = emptySet()

    private val observing = Observing<ConnectionEstablishmentObserver>(
        dependencies.dispatcher
    )

    /**
     * Starts as CONNECTING, so an observer registered with notifyOnRegister before any state
     * arrives receives CONNECTING. The setter compares before storing: CONNECTING to CONNECTING
     * does nothing, while CONNECTING to CONNECTED stores the value and notifies once.
     */
    var connectionStatus: ConnectionStatus = ConnectionStatus.CONNECTING
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.connectionEstablishmentConnectionStatusDidChange(connectionStatus)
                }
            }
        }

    override fun addObserver(
        connectionEstablishmentObserver: ConnectionEstablishmentObserver,
        notifyOnRegister: Boolean
    ) {
        observing.addObserver(connectionEstablishmentObserver)
        if (notifyOnRegister) {
            // This calls the new observer directly rather than going through observing, so only
            // this observer gets the current value and existing observers are not notified again.
            connectionEstablishmentObserver.connectionEstablishmentConnectionStatusDidChange(
                connectionStatus
            )
        }
    }

    override fun removeObserver(connectionEstablishmentObserver: ConnectionEstablishmentObserver) {
        observing.removeObserver(connectionEstablishmentObserver)
    }

    override fun toRPAViewModel(): RPAViewModelController {
        return this
    }

    /**
     * A state that is neither Connecting nor Connected falls through both checks and keeps the
     * previous status.
     */
    override fun updateCommon(newState: SubScreenStateMachineState) {
        if (newState is ConnectionEstablishmentState.Connecting) {
            connectionStatus = ConnectionStatus.CONNECTING
        } else if (newState is ConnectionEstablishmentState.Connected) {
            connectionStatus = ConnectionStatus.CONNECTED
        }
    }

    override fun updateMEB(newState: MEBSubScreenState) {
        // Nothing to do
    }

    override fun updateMLB(newState: MLBSubScreenState) {
        // Nothing to do
    }

    override fun updatePPE(newState: PPESubScreenState) {
        // Nothing to do
    }
}
