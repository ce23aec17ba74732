/*
 * Declares the single callback by which a registered observer receives each new ConnectionStatus
 * of the app-to-vehicle connection.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus

interface ConnectionEstablishmentObserver {

    /**
     * Observe the status of the connection between the app and the vehicle. See
     * [ConnectionStatus] for more information.
     *
     * @param newStatus The new connection status.
     */
    fun connectionEstablishmentConnectionStatusDidChange(newStatus: ConnectionStatus)
}
