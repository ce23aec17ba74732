/*
 * Callback contract for one client's lifecycle: connect, disconnect, channel discovery and
 * received frames. It also asks whether to drop the client once advertising stops, and is
 * Closeable so implementations can release resources.
 */
package technology.cariad.cat.genx

import java.io.Closeable

import technology.cariad.cat.genx.typedframe.TypedFrame

interface ClientDelegate : Closeable {
    @RequiresGenXDispatch
    fun onClientConnected()

    @RequiresGenXDispatch
    fun onClientDisconnected()

    @RequiresGenXDispatch
    fun onClientDiscoveredChannel(channel: Channel, success: Boolean, message: String)

    @RequiresGenXDispatch
    fun onClientReceivedTypedFrame(typedFrame: TypedFrame)

    @RequiresGenXDispatch
    fun shouldClientBeRemovedAfterAdvertisementStopped(): Boolean
}
