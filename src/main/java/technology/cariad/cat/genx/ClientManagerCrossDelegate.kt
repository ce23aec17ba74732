/*
 * Forwards client manager events to a native GenX delegate held through a long handle: discovery,
 * loss of a client, state changes and errors. Each event calls an external function with the
 * client or values plus the transport's cgxValue. Failures are logged as warnings and never
 * thrown. Discovery also tells the caller whether the native side accepted the client. close
 * destroys the native delegate once and zeroes the handle, and finalize calls close as a fallback.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * A `ClientManagerDelegate` implementation that forwards all client manager callbacks to the native GenX delegate.
 */
class ClientManagerCrossDelegate(
    reference: Long, private val clientManager: ClientManager
) : technology.cariad.cat.genx.ClientManagerDelegate, Referencing {
    /**
     * Native handle, where zero means already released.
     */
    private var _reference: Long = reference

    @RequiresGenXDispatch
    override fun close() {
        // Guards destroy so that a second close, or a finalize after an explicit close, does
        // nothing.
        if (_reference != 0L) {
            destroy()
            _reference = 0L
        }
    }

    @RequiresGenXDispatch
    private external fun destroy()

    fun finalize() = close()

    @OptIn(ExperimentalStdlibApi::class)
    @RequiresGenXDispatch
    override fun clientManagerDidDiscoverClient(client: Client, advertisement: ByteArray): Boolean {
        val logMessage = LogMessage(
            "GenX", LogLevel.Verbose,
            { "onClientManagerDiscovered(): ${client.identifier}, ${advertisement.toHexString()}" }, null,
            correctedClassFromThisDoNotUse(), Thread.currentThread().name
        )
        LCCLog.log(logMessage)
        // Stays false unless the native call reports exact success; only the checkStatus block
        // below sets it.
        var discovered = false
        checkStatus {
            // The antenna crosses as its CGXAntenna raw value, so OUTER becomes 1, and the
            // transport type crosses as its cgxValue byte.
            val result = nativeClientManagerDidBecomeReachable(
                client, advertisement, client.antenna.cgxAntenna.rawValue,
                client.transportType.cgxValue
            )
            // An unknown client is not reported as a failure, but the client counts as not discovered.
            val statusCode = result.coreGenXStatus
            // An unknown client's status is replaced with success's raw value before checkStatus
            // sees it, and discovered stays false. Any other status is passed on unchanged.
            if (statusCode == CoreGenXStatus.unknownClient) {
                discovered = false
                CoreGenXStatus.success.rawValue
            } else {
                // Any non-success status, such as a real failure, leaves discovered false and is
                // returned for checkStatus to judge.
                discovered = statusCode == CoreGenXStatus.success
                result
            }
        }?.let {
            logWarn("GenX", it) {
                "onClientManagerDiscovered(): Failed to forward the discovered client $client to CGXClientManagerClientDidBecomeReachable"
            }
        }
        // The caller gets false for unknown clients and for failed forwards alike, and true only
        // when the native side accepted the client.
        return discovered
    }

    @RequiresGenXDispatch
    private external fun nativeClientManagerDidBecomeReachable(
        client: Client, advertisement: ByteArray, antenna: Int,
        transportType: Byte
    ): Int

    @RequiresGenXDispatch
    override fun clientDidBecameUnreachable(client: Client) {
        checkStatus {
            nativeClientManagerDidBecomeUnreachable(
                client, client.transportType.cgxValue
            )
        }?.let {
            logWarn("GenX", it) {
                "onClientManagerBecameUnreachable(): Failed to forward the lost client $client to CGXClientManagerClientDidBecomeUnreachable"
            }
        }
    }

    @RequiresGenXDispatch
    private external fun nativeClientManagerDidBecomeUnreachable(
        client: Client, transportType: Byte
    ): Int

    @RequiresGenXDispatch
    override fun clientManagerDidUpdatedState(isEnabled: Boolean, transportType: TransportType) {
        checkStatus {
            nativeClientManagerDidUpdateState(
                isEnabled, transportType.cgxValue
            )
        }?.let {
            logWarn("GenX", it) {
                "onClientManagerUpdatedState(): Failed to forward the new client manager state: $isEnabled, $transportType to CGXClientManagerDidUpdateState"
            }
        }
    }

    @RequiresGenXDispatch
    private external fun nativeClientManagerDidUpdateState(
        isEnabled: Boolean, transportType: Byte
    ): Int

    @RequiresGenXDispatch
    override fun clientManagerDidEncounteredError(error: GenXError, transportType: TransportType) {
        checkStatus {
            // The GenXError object itself is passed to native code along with the transport byte.
            nativeClientManagerDidEncounterError(error, transportType.cgxValue)
        }?.let {
            logWarn("GenX", it) {
                "onClientManagerEncounteredError(): Failed to forward the error $error to CGXClientManagerDidEncounterError"
            }
        }
    }

    @RequiresGenXDispatch
    private external fun nativeClientManagerDidEncounterError(
        error: GenXError, transportType: Byte
    ): Int

    override val reference: Long
        get() = _reference
}
