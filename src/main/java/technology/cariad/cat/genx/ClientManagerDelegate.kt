/*
 * Callback contract for client manager events, each tagged with the transport type where relevant.
 * The events are discovery with the raw advertisement bytes, loss of a client, enabled-state
 * changes and errors.
 */
package technology.cariad.cat.genx

import java.io.Closeable

interface ClientManagerDelegate : Closeable {
    @RequiresGenXDispatch
    fun clientManagerDidDiscoverClient(client: Client, advertisement: ByteArray): Boolean

    @RequiresGenXDispatch
    fun clientDidBecameUnreachable(client: Client)

    @RequiresGenXDispatch
    fun clientManagerDidUpdatedState(isEnabled: Boolean, transportType: TransportType)

    @RequiresGenXDispatch
    fun clientManagerDidEncounteredError(error: GenXError, transportType: TransportType)
}
