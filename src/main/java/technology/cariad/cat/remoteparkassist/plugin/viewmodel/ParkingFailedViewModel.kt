/*
 * Exposes the parking failed screen's state: the error and whether a reconnect is possible.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFailedError

interface ParkingFailedViewModel : RPAScreenViewModel {
    val error: StateFlow<ParkingFailedError>
    val isReconnectEnabled: StateFlow<Boolean>

    fun reconnect()
}
