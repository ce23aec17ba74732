/*
 * Contract for one transport client (a BLE device or a Wi-Fi server) that the native core connects
 * to: connect and disconnect, channel discovery and sending typed frames. Events go to delegate.
 */
package technology.cariad.cat.genx

import java.io.Closeable
import technology.cariad.cat.genx.typedframe.TypedFrame

interface Client : Closeable {
    val genXDispatcher: GenXDispatcher
    val identifier: String
    val antenna: Antenna
    val transportType: TransportType
    var delegate: ClientDelegate?

    fun connect()
    fun disconnect()
    fun discoverChannel(channel: Channel)
    fun maximumATTPayloadSize(): Int
    fun remove()
    fun send(typedFrame: TypedFrame): GenXError?
}
