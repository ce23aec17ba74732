/*
 * Contract for a transport-specific manager that scans for clients, exposes its state and reports
 * to a replaceable delegate.
 */
package technology.cariad.cat.genx

interface ClientManager : Referencing {
    val genXDispatcher: GenXDispatcher
    val transportType: TransportType
    fun isEnabled(): Boolean
    fun isScanningRequired(): Boolean

    var delegate: ClientManagerDelegate?

    fun startScanningForClients(): GenXError?
    fun stopScanningForClients(): GenXError?

    fun removeClient(clientIdentifier: String)
}
