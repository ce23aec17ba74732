/*
 * Groups four connection facts into one all-val data class, so copy, equality and toString come
 * from Kotlin's data class generation.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.connection

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.CarAdvertisementMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus

data class ConnectionData(
    val isConnectionToCarAllowed: Boolean,
    val connectionStatus: ConnectionStatus,
    val carAdvertisementMode: CarAdvertisementMode,
    val connectionErrorStatus: ConnectionErrorStatus
)
