/*
 * Declares how the service communication layer is asked to disconnect.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication

import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus

interface ServiceCommunicationInterface {
    /**
     * Called with no arguments, this disconnects with NoError and no completion callback.
     */
    fun disconnect(
        connectionErrorStatus: ConnectionErrorStatus = ConnectionErrorStatus.NoError,
        onDisconnectCalled: (() -> Unit)? = null
    )
}
