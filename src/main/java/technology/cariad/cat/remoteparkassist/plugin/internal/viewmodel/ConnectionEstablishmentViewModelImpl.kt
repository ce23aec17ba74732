/*
 * Bridges the connection-establishment screen controller to UI state: the controller pushes status
 * changes into an observer callback, which writes them into a StateFlow that the UI collects.
 * Construction registers the observer and signals appearance, and close must be called to undo
 * both, so each instance spans one visible lifetime of the screen.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ConnectionEstablishmentViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ConnectionEstablishmentObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class ConnectionEstablishmentViewModelImpl(
    private val viewModelController: RPAViewModelController.ConnectionEstablishment,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode(),
) : CloseableRPAScreenViewModel, ConnectionEstablishmentViewModel, ConnectionEstablishmentObserver {

    /**
     * Collectors see DISCONNECTED until the controller reports a status.
     */
    private val _connectionStatus = MutableStateFlow(ConnectionStatus.DISCONNECTED)
    override val connectionStatus = _connectionStatus.asStateFlow()

    override val isClosable = MutableStateFlow(true).asStateFlow()

    override fun connectionEstablishmentConnectionStatusDidChange(newStatus: ConnectionStatus) {
        _connectionStatus.value = newStatus
    }

    init {
        // Registered before onAppear so that any status change onAppear triggers reaches this
        // observer.
        viewModelController.addObserver(this, notifyOnRegister = true)
        viewModelController.onAppear()
    }

    override fun close() {
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    override fun closeRPAModule() {
        viewModelController.closeScreen()
    }
}
