/*
 * Bridges single-client callbacks from Kotlin to a native GenX delegate identified by a long
 * handle. Each callback calls a matching external function. When the native call reports a
 * failure, the callback logs a warning instead of throwing, so callers never see an error. The
 * handle stays nonzero until close, which destroys the native side once and then zeroes the
 * handle. finalize also calls close, so garbage collection releases the native side if nobody
 * closed it.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameType
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * A `ClientDelegate` implementation that forwards all client callbacks to the native GenX delegate.
 */
class ClientCrossDelegate(reference: Long, private val client: Client) : ClientDelegate, Referencing {
    /**
     * Native handle, where zero marks it released; close and the reference getter both read it.
     */
    private var _reference: Long = reference

    override fun close() {
        // This zero check makes a repeated close do nothing, including the one from finalize after
        // an explicit close.
        if (_reference != 0L) {
            destroy()
            // Reset after destroy so that later close calls skip destroy.
            _reference = 0L
        }
    }

    fun finalize() = close()

    override val reference: Long
        get() = _reference

    @RequiresGenXDispatch
    private external fun destroy()

    @RequiresGenXDispatch
    override fun onClientConnected() {
        // A non-null result from checkStatus is handed to logWarn as the failure, and nothing is
        // thrown.
        checkStatus { nativeClientDidConnect() }?.let {
            logWarn("GenX", it) {
                "onClientConnected(): Failed to forward CGXClientDidConnect"
            }
        }
    }

    @RequiresGenXDispatch
    override fun onClientDisconnected() {
        // Checks the raw status directly instead of through checkStatus, so the warning carries no
        // throwable and names the status through getCoreGenXStatus.
        val status = nativeClientDidDisconnect()
        if (status != CoreGenXStatus.success.rawValue) {
            logWarn("GenX", null) {
                "onClientDisconnected(): Failed to forward CGXClientDidDisconnect with CoreGenXStatus: " +
                    status.coreGenXStatus
            }
        }
    }

    @RequiresGenXDispatch
    private external fun nativeClientDidDisconnect(): Int

    @RequiresGenXDispatch
    override fun onClientDiscoveredChannel(channel: Channel, success: Boolean, message: String) {
        checkStatus {
            nativeClientDidDiscover(
                channel, success, message
            )
        }?.let {
            logWarn("GenX", it) {
                "onClientDiscoveredChannel(): Failed to forward discovered channel = $channel, success = $success to CGXClientDidDiscover"
            }
        }
    }

    @RequiresGenXDispatch
    override fun onClientReceivedTypedFrame(typedFrame: TypedFrame) {
        // Advertisement frames are logged only when scan response logging is enabled; all other
        // frame types are always logged before forwarding.
        if (
            typedFrame.type != TypedFrameType.Advertisement ||
            Logging.config.isScanResponseLoggingEnabled
        ) {
            val logMessage = LogMessage(
                "GenX", LogLevel.Verbose, { "onClientReceivedTypedFrame(): $typedFrame" }, null,
                correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
            LCCLog.log(logMessage)
        }
        checkStatus {
            nativeClientDidReceive(typedFrame)
        }?.let {
            logWarn("GenX", it) {
                "onClientReceivedTypedFrame(): Failed to forward the received typedFrame = $typedFrame to CGXClientDidReceive"
            }
        }
    }

    @RequiresGenXDispatch
    override fun shouldClientBeRemovedAfterAdvertisementStopped() = nativeClientShouldBeRemovedAfterAdvertisementDidStop()

    @RequiresGenXDispatch
    private external fun nativeClientDidConnect(): Int

    @RequiresGenXDispatch
    private external fun nativeClientDidDiscover(channel: Channel, success: Boolean, message: String): Int

    @RequiresGenXDispatch
    private external fun nativeClientDidReceive(typedFrame: TypedFrame): Int

    @RequiresGenXDispatch
    private external fun nativeClientShouldBeRemovedAfterAdvertisementDidStop(): Boolean
}
