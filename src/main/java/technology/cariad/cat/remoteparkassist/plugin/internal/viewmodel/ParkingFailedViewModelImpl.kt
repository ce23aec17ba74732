/*
 * Backs the parking-failed screen: controller callbacks update the failure error and whether
 * reconnecting is possible, and reconnect and closeRPAModule pass user actions back to the
 * controller. Registration and onAppear happen on construction, and close undoes them in reverse
 * order.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFailedViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFailedError
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFailedObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class ParkingFailedViewModelImpl(
    private val viewModelController: RPAViewModelController.ParkingFailed,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode()
) : CloseableRPAScreenViewModel, ParkingFailedViewModel,
    ParkingFailedObserver {

    override val isClosable = MutableStateFlow(true).asStateFlow()

    /**
     * Seeded with defaultError() so the flow is never null, even before the controller reports the
     * actual failure.
     */
    private val _error = MutableStateFlow(ParkingFailedError.getDefaultError())
    override val error = _error.asStateFlow()

    private val _isReconnectEnabled = MutableStateFlow( false)
    /**
     * Named isReconnectEnabled but fed from the isReconnectPossible callback; false until that
     * callback arrives.
     */
    override val isReconnectEnabled = _isReconnectEnabled.asStateFlow()

    override fun parkingFailedErrorDidChange(newErrorStatus: ParkingFailedError) {
        _error.value = newErrorStatus
    }

    override fun parkingFailedIsReconnectPossibleDidChange(isReconnectPossible: Boolean) {
        _isReconnectEnabled.value = isReconnectPossible
    }

    override fun reconnect() {
        // Called regardless of isReconnectEnabled; the controller decides whether a reconnect
        // proceeds.
        viewModelController.reconnect()
    }

    override fun close() {
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    init {
        viewModelController.addObserver(
            this,
            notifyOnRegister = true
        )
        viewModelController.onAppear()
    }

    override fun closeRPAModule() {
        viewModelController.closeScreen()
    }
}
