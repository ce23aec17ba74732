/*
 * Bundles connection state, RPA car data, send window status and outgoing messages into one
 * immutable snapshot, and builds a default snapshot from the last known connection data.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RPACarData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.CarAdvertisementMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus

/**
 * The generated equals compares the message list element by element, using
 * ServiceCommunicationMessage's own equals.
 */
data class ServiceCommunicationData(
    val connectionData: ConnectionData,
    val carDataRPA: RPACarData,
    val sendWindowStatus: SendWindowStatus,
    val serviceCommunicationMessages: List<ServiceCommunicationMessage>
) {
    companion object {
        /**
         * Reuses the given connection data when present, and with null builds a DISCONNECTED
         * connection with UNKNOWN advertisement mode and NoError.
         */
        fun createDefault(latestConnectionData: ConnectionData?): ServiceCommunicationData {
            // All other fields are always reset: PiloPa version NotSet, send window NOT_FULL and
            // no messages, so keeping the last connection still starts with an empty message list.
            return ServiceCommunicationData(
                connectionData = latestConnectionData ?: ConnectionData(
                    false,
                    ConnectionStatus.DISCONNECTED,
                    CarAdvertisementMode.UNKNOWN,
                    ConnectionErrorStatus.NoError
                ),
                carDataRPA = RPACarData(PiloPaVersion.NotSet),
                sendWindowStatus = SendWindowStatus.NOT_FULL,
                serviceCommunicationMessages = emptyList()
            )
        }
    }
}
