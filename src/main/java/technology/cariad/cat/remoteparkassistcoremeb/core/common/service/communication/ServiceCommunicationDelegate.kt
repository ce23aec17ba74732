/*
 * Defines the callbacks through which the service reports connection changes, safety instruction
 * status and car status to a listener.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus

interface ServiceCommunicationDelegate {
    fun connectionStatusChanged(status: ConnectionData)
    fun safetyInstructionChanged(status: AppStatus)
    /**
     * The status is typed Any, so an implementation has to check its runtime type before using it.
     */
    fun carStatusChanged(status: Any)
}
