/*
 * Wraps a java.net.Socket that is bound to an Android Network, so traffic to the server uses that
 * network. Calls must follow a fixed order. connect creates, binds and opens the socket;
 * getInputStream or getOutputStream then marks it connected; only after that will send write
 * bytes. close is final: it drops the socket, and every later connect or send fails. Errors are
 * caught and returned as GenXError.Wifi failures or runCatching results instead of being thrown.
 */
package technology.cariad.cat.genx.wifi

import android.net.Network
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.text.toHexString
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal class WifiSocketImpl(
    override val serverIPAddress: Inet4Address,
    override val serverPort: Int,
    override val network: Network
): WifiSocket {
    /**
     * Label in "address:port" form, used only in log messages and toString.
     */
    private val id = "$serverIPAddress:$serverPort"
    /**
     * Null until connect succeeds and null again after close; the methods copy it to a local first
     * so each works on a single reference.
     */
    var internalSocket: Socket? = null

    /**
     * Set only by close and never reset, so one instance serves one connection only.
     */
    override var isClosed = false
        private set
    /**
     * Becomes true only when a stream is fetched, not in connect; send refuses to write while it
     * is false.
     */
    override var isConnected = false
        private set

    init {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi",
                LogLevel.Verbose,
                { "init(): Initialize WifiSocket $id" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    //region WifiSocket

    override fun bindSocketWithNetwork(network: Network): Result<Unit> {
        // Binds the existing socket to the given network, which may differ from the network
        // property. Before connect or after close there is no socket, and a failure is returned.
        return internalSocket?.let { socket ->
            runCatching {
                network.bindSocket(socket)
            }
        } ?: Result.failure(
            GenXError.Wifi.WebsocketConnectionNotPossible(
                message = "Internal Socket of WifiSocket is 'null'",
            )
        )
    }

    override fun close() {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi",
                LogLevel.Verbose,
                { "close(): Close $id" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The flags and field are updated before the real close, so later calls see the closed
        // state even if socket.close throws.
        isClosed = true
        isConnected = false

        val socket = internalSocket
        internalSocket = null

        // Errors from closing are only logged, so close never throws; a second call finds no
        // socket and does nothing.
        runCatching {
            if (socket != null && !socket.isClosed) {
                socket.close()
            }
        }.onFailure {
            logWarn("GenX_Wifi", it) {
                "close(): Failed to close Socket"
            }
        }
    }

    override fun connect(): Result<Unit> {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi",
                LogLevel.Verbose,
                { "connect(): $this" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        if (isClosed) {
            return Result.failure(
                GenXError.Wifi.WebsocketConnectionNotPossible(
                    null,
                    message = "Socket already closed",
                )
            )
        }

        // A new socket is made only when none exists. Binding happens before connecting so the
        // connection goes through network, and connect waits at most 500 ms before timing out.
        if (internalSocket == null) {
            return runCatching {
                val socket = Socket()
                network.bindSocket(socket)
                socket.connect(
                    InetSocketAddress(serverIPAddress, serverPort),
                    500
                )
                // Assigned only after connect returns, so a failed attempt leaves the field null
                // and a later connect can retry.
                internalSocket = socket
            }.onFailure {
                internalSocket = null
            }
        }

        // Reached when a socket already exists, so a second connect never replaces a live one.
        return Result.failure(
            GenXError.Wifi.WebsocketConnectionNotPossible(
                null,
                message = "Socket already connected $internalSocket"
            )
        )
    }

    override fun getInputStream(): Result<InputStream> {
        val socket = internalSocket
            ?: return Result.failure(
                GenXError.Wifi.WebsocketConnectionNotPossible(
                    message = "Socket not connected yet"
                )
            )
        return runCatching {
            socket.getInputStream()
        }.onSuccess {
            isConnected = true
        }
    }

    override fun getOutputStream(): Result<OutputStream> {

        val socket = internalSocket
        if (socket == null) {
            return Result.failure(
                GenXError.Wifi.WebsocketConnectionNotPossible(
                    message = "Socket not connected yet"
                )
            )
        }

        return runCatching {
            socket.getOutputStream()
        }.onSuccess {
            isConnected = true
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun send(bytes: ByteArray): Result<Unit> {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi",
                LogLevel.Verbose,
                { "send(): ${bytes.toHexString()} to $id" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        val socket = internalSocket
        // Each of these conditions, including never having fetched a stream, produces the same
        // "already closed" failure.
        if (socket == null || isClosed || socket.isClosed || !isConnected || socket.isOutputShutdown) {
            logWarn("GenX_Wifi") {
                "send(): Socket already closed"
            }
            return Result.failure(
                GenXError.Wifi.WebsocketConnectionNotPossible(
                    null,
                    message = "Socket already closed"
                )
            )
        }

        return runCatching {
            // Writes straight to the socket's output stream with no framing or explicit flush; an
            // IOException becomes a failed Result.
            socket.getOutputStream().write(bytes)
        }
    }

    //endregion

    //region Debug

    override fun toString(): String {
        // Used by connect's log message to show the socket and network in use.
        return "WifiSocketImpl(" +
            "id=$id, " +
            "hashCode=${this.hashCode()}, " +
            "socketImpl=$internalSocket, " +
            "network=$network" +
        ")"
    }

    //endregion
}
