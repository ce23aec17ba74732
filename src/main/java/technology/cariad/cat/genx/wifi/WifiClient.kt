/*
 * Declares Wi-Fi client limits: a 1500-byte MTU and two five-second intervals, one for received
 * frames and one for advertisements.
 */
/*
 * Runs one GenX client over a WifiSocket opened to serverIPAddress:port. connectPhysically builds
 * and connects the socket, then posts a job onto a private HandlerThread that starts the
 * keep-alive timer and blocks in a read loop. Received bytes are stamped with the current time and
 * fed to a TypedFrameCollector, whose finished frames reach didReceiveTypedFrame. connect and
 * disconnect send Connect and Disconnect frames and tell the delegate through the GenX dispatcher.
 * close tears down the timer, socket, stream and thread once and drops the client from its
 * WifiClientManager, so the read loop and the keep-alive timeout both end in it.
 */
package technology.cariad.cat.genx.wifi

import android.os.Handler
import android.os.HandlerThread
import java.io.InputStream
import java.net.Inet4Address
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.fixedRateTimer
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Channel
import technology.cariad.cat.genx.Client
import technology.cariad.cat.genx.ClientDelegate
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.RequiresGenXDispatch
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameCollectorImpl
import technology.cariad.cat.genx.typedframe.TypedFrameType
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.utility.extensions.closeQuietly

private const val MAX_WIFI_MTU = 1500
internal val MAX_DURATION_WITHOUT_RECEIVED_FRAME = 5.seconds
internal val SEND_ADVERTISEMENT_PERIOD = 5.seconds

/**
 * Clock and Instant from kotlin.time need the ExperimentalTime opt-in used by the keep-alive and
 * timestamp code.
 */
@OptIn(ExperimentalTime::class)
internal class WifiClient(
    private val serverIPAddress: Inet4Address,
    private val port: Int = 43250,
    override val genXDispatcher: GenXDispatcher,
    private val wifiConnectionManager: WifiClientManager,
    override val identifier: String,
    val socketFactory: (ipAddress: Inet4Address, port: Int) -> Result<WifiSocket>,
) : Client {

    /**
     * While this is null, incoming frames are not delivered: only Advertisement frames go on, to
     * the manager as discovery.
     */
    override var delegate: ClientDelegate? = null

    /**
     * Set only in connectPhysically and cleared by close or by a failed stream lookup, so non-null
     * means a connected socket exists.
     */
    internal var socket: WifiSocket? = null
        private set

    /**
     * Collects the raw chunks passed to onBytesReceived and calls didReceiveTypedFrame for each
     * complete TypedFrame it assembles.
     */
    private val typedFrameCollector = TypedFrameCollectorImpl(genXDispatcher) {
        didReceiveTypedFrame(it)
    }

    /**
     * Hosts the blocking read loop so reads never run on the caller's thread; started in init and
     * quit in close.
     */
    private val wifiClientHandlerThread: HandlerThread = HandlerThread("WifiClientHandlerThread#$serverIPAddress")

    /**
     * Stays null until the first bytes arrive, and the keep-alive check never closes the client
     * while it is null.
     */
    val latestReceivedBytesTimestamp = AtomicReference<Instant>(null)

    /**
     * Assigned by setupKeepAlive; cancelled and reset to null either by close or by the timer task
     * itself on timeout.
     */
    var keepAliveTimer: Timer? = null

    @RequiresGenXDispatch
    private fun didReceiveTypedFrame(typedFrame: TypedFrame) {
        // With a delegate attached, every frame goes to it whatever its type.
        delegate?.let {
            logVerbose(
                moduleName = "GenX_Wifi",
                message = { "didReceiveTypedFrame(): Pass typedFrame to delegate, typedFrame=$typedFrame" },
            )
            it.onClientReceivedTypedFrame(typedFrame)
        } ?: run {
            // Without a delegate, only an Advertisement is used, and its payload lets the manager
            // register this client as discovered; any other frame is dropped with a warning.
            if (typedFrame.type == TypedFrameType.Advertisement) {
                logVerbose(
                    moduleName = "GenX_Wifi",
                    message = { "didReceiveTypedFrame(): Received Advertisement to discover client, typedFrame=$typedFrame" },
                )
                wifiConnectionManager.onClientDiscovered(this, typedFrame.payload)
            } else {
                logWarn("GenX", null) {
                    "didReceiveTypedFrame(): WifiClient $identifier not ready for $typedFrame"
                }
            }
        }
    }

    private val wifiManagerHandler: Handler

    private var inputStream: InputStream? = null

    /**
     * Runs on the handler thread and blocks until the socket stops being connected, is closed,
     * reports end of stream, or throws; either way it finishes by calling close, so a dropped link
     * always tears the client down.
     */
    private fun handleInputStream(newSocket: WifiSocket, inputStream: InputStream) {
        val readResult = runCatching {
            // The buffer is reused across reads, so each chunk is copied out: a read of 20 bytes
            // passes a fresh 20-byte array onward.
            val buffer = ByteArray(maximumATTPayloadSize())
            while (newSocket.isConnected && newSocket.isClosed == false) {
                val read = inputStream.read(buffer)
                // By the InputStream contract, -1 means end of stream.
                if (read == -1) break
                // A read that returns 0 bytes passes nothing to the collector.
                if (read > 0) {
                    val receivedBytes = buffer.copyOfRange(0, read)
                    logInfo(
                        moduleName = "GenX_Wifi",
                        message = { "handleInputStream(): Received ${receivedBytes.toHexString()} from: ${newSocket.serverIPAddress}" },
                    )
                    logVerbose(
                        moduleName = "GenX_Wifi",
                        message = { "handleInputStream(): receivedBytes=${receivedBytes.toHexString()}" },
                    )
                    onBytesReceived(receivedBytes)
                }
            }
            if (newSocket.isConnected == false) {
                logWarn("GenX", null) { "handleInputStream(): ClientSocket was closed" }
            }
        }
        // An exception from read or a socket check ends up here, and both outcomes still fall
        // through to close.
        if (readResult.isFailure) {
            logWarn("GenX", null) {
                "handleInputStream(): WifiClient physical connection could not be created or was closed"
            }
        }
        if (readResult.isSuccess) {
            logWarn("GenX", null) { "handleInputStream(): WifiClient finished" }
        }
        close()
    }

    init {
        wifiClientHandlerThread.start()
        // HandlerThread.getLooper waits until the started thread has prepared its looper, which is
        // why start comes first.
        val looper = wifiClientHandlerThread.looper
        wifiManagerHandler = Handler(looper)
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "init(): Initialize WifiClient for $serverIPAddress:$port" },
        )
    }

    // Periodically requests an advertisement; closes the client once no bytes
    // were received for MAX_DURATION_WITHOUT_RECEIVED_FRAME.
    private fun setupKeepAlive() {
        val timerTask = object : TimerTask() {
            override fun run() {
                val latestCheckpoint = latestReceivedBytesTimestamp.get()
                val nowMinusFrame = Clock.System.now() - MAX_DURATION_WITHOUT_RECEIVED_FRAME
                // The client times out only after bytes have arrived at least once and the newest
                // of them is older than MAX_DURATION_WITHOUT_RECEIVED_FRAME.
                if (latestCheckpoint != null && latestCheckpoint < nowMinusFrame) {

                    this@WifiClient.logWarn("GenX", null) {
                        "setupKeepAlive(): no TypeFrame received for at least $MAX_DURATION_WITHOUT_RECEIVED_FRAME on WifiClient $identifier -> Cancel timer and close Client"
                    }
                    // Cancelling from inside its own task lets this run finish but stops every
                    // later run; the return below skips the advertisement request.
                    keepAliveTimer?.cancel()
                    keepAliveTimer = null
                    // close runs on the GenX dispatcher rather than on the timer thread.
                    genXDispatcher.dispatch {
                        logVerbose(
                            moduleName = "GenX_Wifi",
                            message = { "setupKeepAlive(): Close Client because timer did not receive advertisement for $MAX_DURATION_WITHOUT_RECEIVED_FRAME" },
                        )
                        close()
                    }
                    return
                }

                // Each request should draw a reply, and any reply refreshes
                // latestReceivedBytesTimestamp through onBytesReceived.
                requestAdvertisement()
            }
        }

        // initialDelay equals period, so the first check runs one full period after setup, not at
        // once.
        val timer = fixedRateTimer(
            name = "WifiKeepAliveTimer",
            daemon = true,
            initialDelay = SEND_ADVERTISEMENT_PERIOD.inWholeMilliseconds,
            period = SEND_ADVERTISEMENT_PERIOD.inWholeMilliseconds,
            action = { timerTask.run() }
        )
        keepAliveTimer = timer
    }

    /**
     * Never reset once true, so later close calls return at once.
     */
    private var closed: Boolean = false

    override fun close() {
        if (closed) return
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "close(): WifiClient $identifier for $serverIPAddress:$port" },
        )
        // Set before the teardown: closing the socket below ends the read loop, whose own close
        // call then returns early.
        closed = true
        keepAliveTimer?.cancel()
        keepAliveTimer = null
        // The delegate is read when the dispatched block runs, not when close is called.
        genXDispatcher.dispatch {
            logVerbose(
                moduleName = "GenX_Wifi",
                message = { "close(): Notify about disconnected WifiClient" },
            )
            delegate?.onClientDisconnected() ?: run {
                logWarn("GenX", null) { "close(): No ClientDelegate for $identifier" }
            }
        }
        socket?.closeQuietly()
        socket = null
        inputStream?.close()
        inputStream = null
        wifiConnectionManager.removeClient(identifier)
        // quitSafely lets messages already due on the handler thread run before the thread stops.
        wifiClientHandlerThread.quitSafely()
    }

    override fun connect() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "connect()" },
        )
        // send returns null on success; any error closes the client, and onClientConnected is
        // never sent.
        send(TypedFrame(TypedFrameType.Connect, byteArrayOf()))?.let {
            logWarn("GenX_Wifi", it) { "connect(): Failed to send TypedFrame.Connect" }
            close()
            return
        }
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "connect(): Did sent TypedFrame.Connect successfully" },
        )
        genXDispatcher.dispatch {
            delegate?.onClientConnected()
        }
    }

    fun connectPhysically() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "connectPhysically()" },
        )
        // One socket per client: a second call while a socket exists does nothing.
        if (socket != null) {
            logWarn("GenX", null) { "connectPhysically(): Socked exists already, socket=$socket" }
            return
        }
        // A factory or connect failure only logs and returns, leaving socket null.
        val runCatching0 = socketFactory(serverIPAddress, port).getOrElse {
            logWarn("GenX_Wifi", it) { "connectPhysically(): Failed to create the Socket" }
            return
        }

        val newSocket = runCatching0

        logInfo(
            moduleName = "GenX_Wifi",
            message = { "connectPhysically(): Socket $newSocket created" },
        )

        newSocket.connect().getOrElse {
            logWarn("GenX_Wifi", it) { "connectPhysically(): Failed to connect the socket" }
            return
        }

        logInfo(
            moduleName = "GenX_Wifi",
            message = { "connectPhysically(): Socket $newSocket connected" },
        )

        // The socket is stored before the stream is fetched; if fetching fails, it is closed and
        // cleared again below.
        socket = newSocket
        if (inputStream != null) {
            logWarn("GenX", null) {
                "connectPhysically(): InputStream of WifiClient was not closed but new inputStream is now created"
            }
            inputStream?.close()
        }

        val inputStreamResult = newSocket.getInputStream()
        inputStreamResult.onSuccess {
            // Inside onSuccess, getOrThrow returns the stream and does not throw.
            inputStream = inputStreamResult.getOrThrow()
            wifiManagerHandler.post {
                // Socket and stream are read again because close may have cleared them between
                // posting and running this block.
                val currentSocket = socket
                if (currentSocket == null) {
                    logWarn("GenX", null) { "connectPhysically(): Socket for ${this} not available" }
                    return@post
                }

                val currentInputStream = inputStream
                if (currentInputStream == null) {
                    logWarn("GenX", null) {
                        "connectPhysically(): InputStream for Socket $currentSocket not available"
                    }
                    return@post
                }
                setupKeepAlive()
                handleInputStream(currentSocket, currentInputStream)
            }
        }.onFailure {
            logWarn("GenX", null) {
                "connectPhysically(): inputStream could not be retrieved from the WifiSocket $newSocket"
            }
            newSocket.closeQuietly()
            socket = null
            return
        }
    }

    override fun disconnect() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "disconnect()" },
        )
        // On a send error, the client closes and the delegate is not told about a disconnect here.
        send(TypedFrame(TypedFrameType.Disconnect, byteArrayOf()))?.let {
            logWarn("GenX_Wifi", it) { "disconnect(): Failed to send TypedFrame.Disconnect" }
            close()
            return
        }
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "disconnect(): Did sent TypedFrame.Disconnect successfully" },
        )
        genXDispatcher.dispatch {
            delegate?.onClientDisconnected()
        }

        // After the logical disconnect, an open socket stays up and a fresh advertisement is
        // requested over it.
        val currentSocket = socket ?: run {
            return
        }
        if (currentSocket.isClosed == false) {
            requestAdvertisement()
        }
    }

    fun disconnectPhysically() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "disconnectPhysically(): $identifier" },
        )

        // Clearing the delegate first means the onClientDisconnected that close dispatches finds
        // no delegate and only logs.
        if (delegate != null) {
            delegate = null
        }

        val currentSocket = socket ?: run {
            return
        }
        if (currentSocket.isClosed == false) {
            close()
        }
    }

    /**
     * Reports success at once, because Wifi has no channels to discover.
     */
    override fun discoverChannel(channel: Channel) {
        genXDispatcher.dispatch {
            delegate?.onClientDiscoveredChannel(
                channel = channel,
                success = true,
                message = "Wifi does not support 'Channel'"
            )
        }
    }

    override val antenna: Antenna
        get() = Antenna.INNER

    override val transportType: TransportType
        get() = TransportType.WiFi

    fun isPhysicallyConnected(): Boolean {
        val currentSocket = socket
        // True only between a successful stream lookup in connectPhysically and close, which
        // clears both fields.
        if (currentSocket != null) {
            if (inputStream != null) {
                return true
            }
        }
        return false
    }

    /**
     * Also sets the size of the read buffer in handleInputStream.
     */
    override fun maximumATTPayloadSize() = 1_500

    fun onBytesReceived(byteArray: ByteArray) {
        // The time is stored before parsing, so even a partial frame counts as activity for the
        // keep-alive check.
        latestReceivedBytesTimestamp.set(Clock.System.now())

        logInfo(
            moduleName = "GenX_Wifi",
            message = { "onBytesReceived(): Received=${byteArray.toHexString()}" },
        )
        typedFrameCollector.addBytes(byteArray)
    }

    override fun remove() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "remove(): Not yet implemented, $identifier" },
        )
    }

    internal fun requestAdvertisement() {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "requestAdvertisement()" },
        )
        send(TypedFrame(TypedFrameType.AdvertisementRequest, payload = byteArrayOf()))?.let {
            logWarn("GenX_Wifi", it) { "requestAdvertisement(): Failed to send TypedFrame.AdvertisementRequest" }
        }
    }

    override fun send(typedFrame: TypedFrame): GenXError? {
        logVerbose(
            moduleName = "GenX_Wifi",
            message = { "send(): typedFrame = $typedFrame" },
        )
        // The raw bytes are taken before the frame is closed, and the frame is closed even when
        // nothing is sent.
        val frame = typedFrame.raw
        typedFrame.close()

        // A missing, closed or unconnected socket all give the same WebsocketConnectionNotPossible
        // error.
        val currentSocket = socket ?: run {
            return GenXError.Wifi.WebsocketConnectionNotPossible(null, "WifiSocket for Client not setup")
        }

        if (currentSocket.isClosed == false && currentSocket.isConnected) {
            val result = currentSocket.send(bytes = frame)
            return result.exceptionOrNull() as? GenXError
        } else {
            return GenXError.Wifi.WebsocketConnectionNotPossible(null, "WifiSocket for Client not setup")
        }
    }

    override fun toString(): String {
        return "WifiClientImpl(identifier=$identifier)"
    }

    /**
     * Routes a frame from outside through the same delegate-or-discovery logic, always on the GenX
     * dispatcher.
     */
    internal fun updateAdvertisement(typedFrame: TypedFrame) {
        genXDispatcher.dispatch {
            didReceiveTypedFrame(typedFrame)
        }
    }
}
