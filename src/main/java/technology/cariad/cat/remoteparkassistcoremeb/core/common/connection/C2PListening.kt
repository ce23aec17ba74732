/*
 * Declares the callbacks through which car-side events arrive: connection errors, connection
 * status and allowance changes, incoming messages, advertisements and send-window changes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.connection

import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus

interface C2PListening {
    fun carDidDetectConnectionError(connectionErrorStatus: ConnectionErrorStatus, connectionErrorDescription: String)
    fun carChangedConnectionStatus(connectionStatus: ConnectionStatus)
    fun carChangedConnectionAllowanceStatus(isConnectionAllowed: Boolean)
    /**
     * Takes the same four parameters as P2CCommunicating.sendData, in the same order.
     */
    fun receivedMessageFromCar(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean)
    fun receivedAdvertisementFromCar(car2PhoneMode: Int)
    fun sendWindowStatusChanged(status: SendWindowStatus)
}
