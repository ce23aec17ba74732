/*
 * Periodically advertises this device's connection data as a UDP multicast packet so a peer can
 * find it. start() creates a timer that runs sendMulticastMessage every 10 seconds. Each tick
 * lazily creates and binds the multicast socket, builds a connection request from the service's
 * local address and incoming socket, wraps it and sends it to a fixed group and port.
 * lastChangeTime is guarded by stateLock and shared between the timer thread and callers of start
 * and stop; it records when the packet content last changed. If the content stays unchanged longer
 * than the manager's connection timeout, the sender stops itself and reports the timeout.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import android.net.wifi.WifiManager
import android.text.format.DateUtils
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketAddress
import java.net.SocketException
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.lccutility.crypto.sha1HexOfString
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.RhmiService

/**
 * Class for sending connection data via multicast packet (advertising).
 */
class UDPAdvertiseSender(private val rhmiService: RhmiService) {

    /** Lock for the last change time. */
    private val stateLock: ReentrantLock = ReentrantLock()

    /** Timer for sending advertise message. */
    private var advertiseTimer: Timer? = null

    /** Last time, the packet changed. */
    private var lastChangeTime: Date? = null

    /** Hash of the last advertised packet.*/
    private var lastPacketHash: String? = null

    /** Multicast address to broadcast the advertisement data to. */
    private var multicastAddress: InetAddress? = null

    /** Multicast socket used to broadcast advertisement data. */
    private var multicastSocket: MulticastSocket? = null

    /**
     * Indicates if the advertising timer is currently running.
     */
    val isTimerRunning: Boolean
        get() = advertiseTimer != null

    /** Logs a message with the "RHMIService" tag on behalf of this sender. */
    private fun logRhmi(level: LogLevel, throwable: Throwable? = null, message: () -> String) {
        // Passes the message lambda itself, not a built string, together with the calling class
        // and thread name.
        LCCLog.log(
            LogMessage(
                "RHMIService",
                level,
                message,
                throwable,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    /**
     * Runs on the timer thread once per tick. Every failure along the way is logged and the tick
     * just ends, so the next tick retries from the start.
     */
    private fun sendMulticastMessage() {

        var timeDiff: Long

        // timeDiff is read under stateLock because start, stop and the hash check below also write
        // lastChangeTime.
        stateLock.withLock {

            lastChangeTime.let {

                // The first tick after start or stop finds null, stamps the current time and
                // yields 0, so the timeout clock starts at the first send.
                timeDiff = if (it != null) {
                    Date().time - it.time
                } else {
                    lastChangeTime = Date()
                    0L
                }
            }
        }

        logRhmi(LogLevel.Debug) {

            "sendMulticastMessage(): " + DateUtils.formatElapsedTime(
                TimeUnit.MILLISECONDS.toSeconds(
                    timeDiff
                )
            )
        }

        val timeoutEnabled = RhmiManager.vehicleDataRegistry.hasVehicle

        // Timeout applies only when the vehicle data registry reports it disabled while
        // RhmiManager has it enabled with a positive limit. Example: a limit of 60000 ms and a
        // last change 70000 ms ago gives 70000 > 60000, so the sender stops. A limit of 0 never
        // times out.
        if (!timeoutEnabled && RhmiManager.timeoutEnabled && RhmiManager.connectionTimeoutMs > 0 && timeDiff > RhmiManager.connectionTimeoutMs) {

            logWarn("RHMIService", null) { "sendMulticastMessage(): Advertiser thread timed out. -> Stop and notify connection time out." }

            // stop() clears the timer and socket before the manager is notified, and the return
            // skips sending on this tick.
            stop()

            RhmiManager.onConnectionTimeout(rhmiService.applicationContext)

            return
        }

        // The socket is created on the first tick, again after stop(), and again after a failed
        // setup left it null.
        if (multicastSocket == null) setupMulticastSocket()

        // Local copies keep the smart casts below valid even if stop() nulls the fields on another
        // thread.
        val multicastAddress = this.multicastAddress
        val multicastSocket = this.multicastSocket

        if (multicastAddress != null && multicastSocket != null) {
            // Falls back to resolving the address, blocking the timer thread on a coroutine until
            // resolveLocalAddress returns.
            val localAddress = rhmiService.getLocalInetAddress() ?: runBlocking(Dispatchers.Default) {
                rhmiService.resolveLocalAddress()
            }

            if (localAddress != null) {

                val incomingSocket = rhmiService.getIncomingServerSocket()

                if (incomingSocket != null) {
                    /*
                        create JSON for connecting...
                     */
                    val connectedMessage = createConnectionRequest(
                        context = rhmiService,
                        incomingSocketTCP = incomingSocket,
                        localAddress = localAddress
                    )
                    // The SHA-1 hex of the message text is how content changes between ticks are
                    // detected.
                    val packetHash = connectedMessage.toString().sha1HexOfString()

                    // A changed packet resets the timeout clock, so the timeout measures how long
                    // the advertised data has stayed the same. The hash is tracked only while
                    // RhmiManager's timeout is enabled.
                    if (RhmiManager.timeoutEnabled && packetHash != lastPacketHash) {
                        logRhmi(LogLevel.Debug) { "sendMulticastMessage(): Advertising packet has changed. -> Resetting timer." }
                        lastPacketHash = packetHash
                        stateLock.withLock {
                            lastChangeTime = Date()
                        }
                    }

                    val remoteHmiBundle = connectedMessage.wrapRemoteHmi()

                    val remoteHmiMessage = remoteHmiBundle.toString()

                    /*
                        send UDP message
                     */
                    val remoteHmiBytes = remoteHmiMessage.toByteArray()
                    // The datagram carries the UTF-8 bytes of the wrapped message and is sent to
                    // the multicast group on fixed port 9111.
                    val packet =
                        DatagramPacket(remoteHmiBytes, remoteHmiBytes.size, multicastAddress, 9111)

                    val wifiManager = rhmiService.getSystemService(WifiManager::class.java)

                    if (wifiManager != null) {

                        // A fresh multicast lock is created each tick and held only around the
                        // send. The finally block releases it even when send throws.
                        val multicastLock = wifiManager.createMulticastLock("multicastLock")
                        multicastLock.setReferenceCounted(true)

                        logRhmi(LogLevel.Info) { "sendMulticastMessage(): > ***** Acquire multicast lock" }

                        multicastLock.acquire()

                        logRhmi(LogLevel.Info) { "sendMulticastMessage(): > ***** Acquired multicast lock" }

                        try {

                            // stop() on another thread can close the socket after setup, so a
                            // closed socket skips the send instead of throwing.
                            if (!multicastSocket.isClosed) {
                                multicastSocket.send(packet)

                                logRhmi(LogLevel.Verbose) { "sendMulticastMessage(): (${DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeDiff))}) Sent multicast packet = $connectedMessage." }
                            } else {
                                logRhmi(LogLevel.Verbose) { "sendMulticastMessage(): Socket has been closed so announcement has been stopped already. -> Don't sent multicast message" }
                            }
                        } catch (ex: IOException) {
                            logRhmi(LogLevel.Error, ex) { "sendMulticastMessage(): (${DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeDiff))}) Couldn't send advertising multicast packet. (isActive = ${rhmiService.isActive()})" }
                        } finally {
                            // Checked first, so release is only called while the reference-counted
                            // lock is still held.
                            if (multicastLock.isHeld) {
                                logRhmi(LogLevel.Info) { "sendMulticastMessage(): < ***** Releasing multicast lock" }
                                multicastLock.release()
                                logRhmi(LogLevel.Info) { "sendMulticastMessage(): < ***** Released multicast lock" }
                            }
                        }

                    } else {
                        logRhmi(LogLevel.Error) { "sendMulticastMessage(): No wifi manager available. -> Unable to send advertisement message." }
                    }
                } else {
                    logRhmi(LogLevel.Error) { "sendMulticastMessage(): Incoming incoming socket set up. -> Unable to send advertisement message." }
                }
            } else {
                logRhmi(LogLevel.Error) { "sendMulticastMessage(): No local address. -> Unable to send advertisement message." }
            }
        } else {

            // When the address is set but the socket is null, setup failed while creating or
            // binding the socket.
            if (multicastAddress != null && multicastSocket == null) {
                logRhmi(LogLevel.Error) { "sendMulticastMessage(): No multicastSocket available. -> Unable to send advertisement message." }
            }

            if (multicastAddress == null) {
                logRhmi(LogLevel.Error) { "sendMulticastMessage(): No multicastAddress available. -> Unable to send advertisement message." }
            }
        }
    }

    /**
     * Resolves the fixed group address, then creates a socket prepared by bindMulticastSocket. On
     * any failure the socket field stays null, so the next tick tries again.
     */
    private fun setupMulticastSocket() {
        try {
            multicastAddress = InetAddress.getByName("239.255.255.239")
        } catch (ex: Exception) {
            logRhmi(LogLevel.Error, ex) { "setupMulticastSocket(): Unable to get multi cast group. -> Return" }
            return
        }

        logRhmi(LogLevel.Debug) { "setupMulticastSocket(): Setting up multi cast socket." }

        try {

            multicastSocket = MulticastSocket(null as SocketAddress?).also {
                // The return inside also leaves setupMulticastSocket before the assignment, so an
                // unbound socket is closed and never stored.
                if (!it.bindMulticastSocket()) {
                    it.close()

                    logRhmi(LogLevel.Error) { "setupMulticastSocket(): Unable to bind multicast socket. -> Setup of multi cast socket incomplete" }
                    return
                }
            }
        } catch (ex: Exception) {

            // Exceptions from creating the socket land here; multicastAddress stays set but the
            // socket remains null.
            logRhmi(LogLevel.Error, ex) { "setupMulticastSocket(): Failed to setup multi cast socket." }
        }
    }

    /**
     * Points the socket at the service's network interface and local address, then binds it to
     * that address on the incoming socket's port. Returns whether the socket ends up bound; any
     * failure returns false, so the caller closes it.
     */
    private fun MulticastSocket.bindMulticastSocket(): Boolean {
        val localAddress = rhmiService.getLocalInetAddress()

        if (localAddress == null) {
            logRhmi(LogLevel.Error) { "bindMulticastSocket(): No local address found. -> Return false" }

            return false
        }

        val multicastInterface = rhmiService.getNetworkInterface()

        // A missing network interface is tolerated; only the setInterface step below is required.
        if (multicastInterface != null) {

            try {

                setNetworkInterface(multicastInterface)
            } catch (ex: IOException) {

                logRhmi(LogLevel.Error, ex) { "bindMulticastSocket(): Failed to set network interface to multicast socket. -> Return false" }

                return false
            }
        }

        try {

            setInterface(localAddress)
        } catch (ex: SocketException) {

            logRhmi(LogLevel.Error, ex) { "bindMulticastSocket(): Failed to set interface to multicast socket. -> Return false" }

            return false
        }

        // If the incoming socket is missing, no bind is attempted and the final isBound check
        // returns false.
        if (!isBound) {
            val incomingSocket = rhmiService.getIncomingServerSocket()

            if (incomingSocket != null) {
                // For example, an incoming socket on port 5000 makes the multicast socket send
                // from localAddress:5000.
                val localPort = incomingSocket.localPort

                try {
                    bind(
                        InetSocketAddress(
                            localAddress,
                            localPort
                        )
                    )
                } catch (ex: SocketException) {
                    logRhmi(LogLevel.Error, ex) { "bindMulticastSocket(): Failed to bind local address and incoming socket to multicast socket. -> Return false" }

                    return false
                }
            }
        }

        return isBound
    }

    /**
     * Does nothing while a timer already runs, so repeated calls don't stack timers. Clearing
     * lastChangeTime makes the first tick restart the timeout clock.
     */
    fun start() {

        if (!isTimerRunning) {
            logRhmi(LogLevel.Debug) { "start(): Starting advertisement" }

            stateLock.withLock {
                lastChangeTime = null
            }

            /*
             setup timer
             */
            val initialDelayMs = 0L
            // Fixed-delay scheduling: the first send happens immediately, then each run starts
            // 10000 ms after the previous one, on one non-daemon thread named AdvertiserTimer.
            val updateIntervalMs = TimeUnit.SECONDS.toMillis(10)

            advertiseTimer = Timer("AdvertiserTimer", false).also {
                it.schedule(
                    object : TimerTask() {
                        override fun run() {
                            sendMulticastMessage()
                        }
                    },
                    initialDelayMs,
                    updateIntervalMs
                )
            }
        }
    }

    /**
     * Called by users, and also from sendMulticastMessage on the timer thread when the timeout
     * hits. Cancelling from inside a running task lets that run finish and prevents later runs.
     */
    fun stop() {

        stateLock.withLock {
            lastChangeTime = null
        }

        // stop timer
        advertiseTimer?.cancel()
        // purge drops cancelled tasks from the queue. Nulling the field makes isTimerRunning
        // false, so start() can create a new timer.
        advertiseTimer?.purge()
        advertiseTimer = null
        // stop multicast
        multicastAddress = null

        // Closing the socket makes a tick running at the same time see isClosed and skip sending.
        // The next start rebuilds the address and socket on its first tick.
        multicastSocket?.close()
        multicastSocket = null
    }
}
