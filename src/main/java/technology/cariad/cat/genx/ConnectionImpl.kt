/*
 * Ties one transport to a delegate: incoming messages are passed on when their address is in this
 * connection's set, and outgoing messages are sent through the dispatcher. The transport is held
 * only through a weak reference, and every read or clear of it happens under a fair lock, so send,
 * close and clearTransportReference agree on whether the link is alive. Once the reference is
 * cleared, send returns InvalidConnection.
 */
package technology.cariad.cat.genx

import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

@Suppress("TooManyFunctions")
internal class ConnectionImpl(
    transport: InternalVehicleAntennaTransport,
    private val dispatcher: GenXDispatcher,
    private val delegate: VehicleAntennaTransport.Connection.Delegate,
    private val addresses: Set<Address>,
    private var scanningToken: ScanningManager.ScanningToken?
) : VehicleAntennaTransport.Connection {
    override val identifier = transport.identifier

    private val transportReference: WeakReference<InternalVehicleAntennaTransport> = WeakReference(transport)
    private val connectionLock = ReentrantLock(true)

    internal fun transportDataReceived(message: Message) {
        // Messages whose address is outside the set given at construction are dropped without
        // notice.
        if (addresses.contains(message.address)) {
            delegate.onConnectionReceived(this, message)
        }
    }

    /**
     * Handles a drop that starts on the transport side. Unlike close, it does not call disconnect;
     * it reports the error to the delegate instead.
     */
    internal fun clearTransportReference(error: GenXError) {
        scanningToken?.close()
        scanningToken = null

        connectionLock.withLock {
            transportReference.clear()
        }

        // The delegate is notified after the lock is released, so its callback does not run while
        // the lock is held.
        delegate.onConnectionDropped(
            this, error
        )
    }

    override fun close() {
        logVerbose("GenX") { "close() - $identifier" }

        scanningToken?.close()
        scanningToken = null

        // Synchronization.
        connectionLock.withLock {
            // Disconnect and clear happen inside one locked block, so a concurrent send cannot
            // pick up the transport between them.
            transportReference.get()?.disconnect(this)
            transportReference.clear()
        }
    }

    fun finalize() {
        logVerbose("GenX") { "finalize() - $identifier" }

        scanningToken?.close()
        scanningToken = null

        // Synchronization.
        connectionLock.withLock {
            // Only logs a warning here; it never disconnects the transport.
            if (transportReference.get() != null) {
                logWarn("GenX", null) { "finalize(): Transport $identifier still referenced. -> Forgot to call 'close()' ?! - $identifier" }
            }
        }
    }

    override suspend fun send(message: Message): Result<Unit> {
        return dispatcher.dispatch<Unit> {
            logVerbose("GenX") { "send(): Sending message = $message to '${this@ConnectionImpl.vin}' - $identifier" }

            // Synchronization.
            val transport: InternalVehicleAntennaTransport? = connectionLock.withLock {
                transportReference.get()
            }

            if (null == transport) {
                return@dispatch Result.failure(GenXError.InvalidConnection)
            }

            val error = transport.sendNonDispatched(message)
            // A null from sendNonDispatched means success; any error becomes Result.failure.
            if (null == error) {
                Result.success(Unit)
            } else {
                Result.failure(error)
            }
        }
    }

    override fun toString(): String {
        return "ConnectionImpl(" +
            "transportReference=${transportReference.get()}" +
            ")"
    }

    // Builds a verbose log entry tagged with this class and the current thread.
    private fun logVerbose(tag: String, message: () -> String) {
        val logMessage = LogMessage(
            tag,
            LogLevel.Verbose,
            message,
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(logMessage)
    }
}
