/*
 * Exposes the connection establishment screen's state: the state of the connection to the car.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus

interface ConnectionEstablishmentViewModel : RPAScreenViewModel {
    val connectionStatus: StateFlow<ConnectionStatus>
}
