/*
 * Foreground service that lets a car's head unit reach the phone's in-car apps while a car Wi-Fi
 * is joined. On start it shows its notification, starts the local web server that serves the app
 * bundles, opens a TCP server socket for the head unit, advertises that socket over UDP multicast
 * and publishes the web server over Bonjour. A head unit that connects gets a RhmiConnection; its
 * info, security and data packets are passed on to the delegate (the vehicle data registry).
 */
package technology.cariad.cat.rhmi.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.os.IBinder
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.reachability.CarWifiType
import technology.cariad.cat.reachability.WifiManager
import technology.cariad.cat.rhmi.discovery.bonjour.BonjourDiscovery
import technology.cariad.cat.rhmi.discovery.bonjour.DiscoveredService
import technology.cariad.cat.rhmi.discovery.legacy.ConnectionListenerThread
import technology.cariad.cat.rhmi.discovery.legacy.RhmiConnection
import technology.cariad.cat.rhmi.discovery.legacy.UDPAdvertiseSender
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.httpserver.RHMIWebSocketHandler
import technology.cariad.cat.rhmi.service.httpserver.RhmiWebServer
import uk.co.obtenix.mybentley.R

/**
 * Owns at most one head unit connection and all the servers that make it reachable. It acts as a
 * Bonjour delegate only to log services that are added or removed.
 */
class RhmiService : Service(), BonjourDiscovery.Delegate {

    /**
     * Told about the head unit's connection and its messages.
     */
    interface Delegate {
        /**
         * Credential states the delegate can be told for the user and the login.
         */
        enum class AuthCredentialState { UNKNOWN, MISSING, AVAILABLE }

        /**
         * Called from handleIncomingSocket as soon as a socket is accepted, before any packet
         * arrives.
         */
        fun onConnectionInitiated(rhmiService: RhmiService)
        fun onVehicleConnectionSecured(rhmiService: RhmiService)
        fun onAuthCredentialsStatesReceived(
            rhmiService: RhmiService,
            userState: AuthCredentialState?,
            loginState: AuthCredentialState?
        )
        /**
         * Called when the connection's info packet arrives; isConnected turns true from then on.
         */
        fun onVehicleConnected(rhmiService: RhmiService)
        /**
         * Called on every close of a connection, even one that has already been replaced.
         */
        fun onVehicleDisconnected(rhmiService: RhmiService)
        fun onMessageReceived(rhmiService: RhmiService, type: String?, params: Map<String, Any>?)
    }

    companion object {
        private const val CHANNEL_ID = "RhmiService"
        /**
         * Used only when RhmiManager supplies no notification of its own.
         */
        private const val NOTIFICATION_ID = 0x524d

        /**
         * Starts the service in the foreground for the car Wi-Fi of the given type.
         */
        fun start(context: Context, type: CarWifiType) {
            val intent = Intent(context, RhmiService::class.java)
            // The extra holds the enum name; onStartCommand reads it only for its log line.
            intent.putExtra("carWifiType", type.name)
            // A service started this way must call startForeground promptly, which onStartCommand
            // does on every call.
            context.startForegroundService(intent)
        }
    }

    /**
     * Makes startup happen once per service life. onDestroy clears it under the same lock the
     * startup thread holds.
     */
    private val active = AtomicBoolean(false)

    private var delegate: Delegate? = null

    var foregroundNotification: Notification? = null
        private set

    var httpServer: RhmiWebServer? = null
        private set

    var bonjourDiscovery: BonjourDiscovery? = null
        private set

    /**
     * Bound to port 0, so the system picks a free port.
     */
    private var incomingServerSocket: ServerSocket? = null

    private var connectionListener: ConnectionListenerThread? = null

    private var advertiser: UDPAdvertiseSender? = null

    private var connection: RhmiConnection? = null

    /**
     * Written by the startup thread and by resolveLocalAddress, and read from connection
     * callbacks, so it must be volatile.
     */
    @Volatile
    private var localAddress: InetAddress? = null

    /**
     * The context id of the media app last used in the car.
     */
    var mediaContextId: String? = null
        private set

    /**
     * True while a head unit is connected and has sent its info packet.
     */
    val isConnected: Boolean
        get() = connection?.let { it.isOpen && it.isInfoReceived } == true

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A notification from RhmiManager, with its own id, takes priority over the built-in one.
        val (id, shown) = RhmiManager.createForegroundNotification() ?: (NOTIFICATION_ID to notification())
        foregroundNotification = shown
        startForeground(id, shown)
        // getAndSet lets only the first start command register the service and start the servers;
        // later ones only refresh the foreground notification.
        if (!active.getAndSet(true)) {
            logInfo("RHMIService") { "onStartCommand(): Starting for ${intent?.getStringExtra("carWifiType")}" }
            RhmiManager.registerService(this)
            RhmiManager.vehicleDataRegistry.attachService(this)
            startServers()
        }
        // After the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Clearing the flag under the lock means a pending startup thread either has already
        // finished or sees the flag cleared and sets up nothing.
        synchronized(this) { active.set(false) }
        advertiser?.stop()
        advertiser = null
        bonjourDiscovery?.stop()
        bonjourDiscovery = null
        // A failure while closing is ignored so teardown continues.
        runCatching { incomingServerSocket?.close() }
        incomingServerSocket = null
        connectionListener = null
        connection?.dropConnection()
        connection = null
        httpServer?.shutdown()
        httpServer = null
        RhmiManager.vehicleDataRegistry.detachService(this)
        RhmiManager.unregisterService(this)
        foregroundNotification = null
        super.onDestroy()
    }

    /**
     * The channel is created on every call; Android treats an existing id as an update. The low
     * importance keeps the ongoing notification quiet.
     */
    private fun notification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        val title = getString(R.string.rhmi_service_notification_title)
        manager?.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()
            .also { foregroundNotification = it }
    }

    /**
     * The web server object is created on the calling thread. All socket and network work runs on
     * a separate thread, because Android forbids network access on the main thread.
     */
    private fun startServers() {
        val server = RhmiWebServer(applicationContext)
        httpServer = server
        Thread({
            synchronized(this) {
                if (!active.get()) return@synchronized
                server.startIfNotRunning()
                // An address already found by resolveLocalAddress is preferred to scanning the
                // interfaces.
                val address = localAddress ?: findLocalAddress()
                localAddress = address
                incomingServerSocket = ServerSocket(0)
                connectionListener = ConnectionListenerThread(this).also { it.start() }
                advertiser = UDPAdvertiseSender(this).also { it.start() }
                // Without an NsdManager, Bonjour is skipped and only the UDP advertiser announces
                // the service.
                getSystemService(NsdManager::class.java)?.let { nsdManager ->
                    bonjourDiscovery = BonjourDiscovery(this, nsdManager, this).also {
                        it.start()
                        // The web server must already be started here, because its localPort is
                        // published with the TXT records.
                        it.registerServer(server.localPort, address, txtRecords())
                    }
                }
            }
        }, "RhmiServiceStart").start()
    }

    /**
     * TXT record values must be strings, so each value is converted with toString.
     */
    private fun txtRecords(): Map<String, String> =
        RhmiManager.createTxtRecords().mapValues { it.value.toString() }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun isActive(): Boolean = active.get()

    fun isHttpServerRunning(): Boolean = httpServer?.isRunning == true

    fun getIncomingServerSocket(): ServerSocket? = incomingServerSocket

    fun getLocalInetAddress(): InetAddress? = localAddress

    /**
     * Looks up the phone's address on the car's network.
     */
    suspend fun resolveLocalAddress(): InetAddress? =
        (WifiManager.findWifi(this)?.ipAddress ?: findLocalAddress()).also { localAddress = it }

    /**
     * The first site-local IPv4 address of an interface that is up, such as the phone's own hotspot.
     */
    private fun findLocalAddress(): InetAddress? = runCatching {
        // Any exception, such as a SocketException from the enumeration, yields null. IPv6 and
        // public addresses are skipped; IPv4 addresses such as 10.x, 172.16–31.x and 192.168.x
        // qualify.
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
    }.getOrNull()

    /**
     * Null until a local address is known or when the lookup throws.
     */
    fun getNetworkInterface(): NetworkInterface? =
        localAddress?.let { runCatching { NetworkInterface.getByInetAddress(it) }.getOrNull() }

    /**
     * A head unit connected to the TCP server socket; it replaces any earlier connection.
     */
    fun handleIncomingSocket(socket: Socket) {
        // The old head unit is dropped first, so only one connection is ever held.
        connection?.dropConnection()
        connection = RhmiConnection(connectionDelegate, socket)
        delegate?.onConnectionInitiated(this)
    }

    /**
     * This and the following requests return false when no head unit is connected.
     */
    fun requestInfoPacket(): Boolean = connection?.requestAvailableValues() == true

    fun infoPacketPayload(): JSONObject? = connection?.infoPayload

    fun requestData(keys: Set<String>): Boolean = connection?.requestData(keys) == true

    fun subscribe(keys: Set<String>, timeInterval: Int): Boolean =
        connection?.subscribe(keys, timeInterval) == true

    fun sendSubscribeMessage() {
        connection?.sendSubscribeMessage()
    }

    fun updateMediaContextId(mediaContextId: String?) {
        this.mediaContextId = mediaContextId
    }

    /**
     * Sends an app's event to the head unit's web socket sessions.
     */
    fun sendEvent(eventName: String, contextId: String?, arguments: Map<String, Any?>?) {
        // With Android's org.json, putting a null value removes the key, so a null contextId or
        // arguments leaves that field out.
        val event = JSONObject()
            .put("event", eventName)
            .put("contextId", contextId)
            .put("arguments", arguments?.let { JSONObject(it) })
        RHMIWebSocketHandler.sendEvent(eventName, event)
    }

    /**
     * Passes the head unit connection's events on to the delegate.
     */
    private val connectionDelegate = object : RhmiConnection.Delegate {
        override fun onInfoReceived(rhmiConnection: RhmiConnection) {
            delegate?.onVehicleConnected(this@RhmiService)
        }

        override fun onPacketReceived(payload: Map<String, Any>) {
            // The cast is unchecked; params that are not a map, or a type that is not a string,
            // arrive as null.
            @Suppress("UNCHECKED_CAST")
            delegate?.onMessageReceived(this@RhmiService, payload["type"] as? String, payload["params"] as? Map<String, Any>)
        }

        override fun onSecured(rhmiConnection: RhmiConnection) {
            delegate?.onVehicleConnectionSecured(this@RhmiService)
        }

        override fun onClosed(rhmiConnection: RhmiConnection) {
            // Only the current connection is cleared, so the close of a replaced connection does
            // not remove its successor.
            if (connection == rhmiConnection) {
                connection = null
            }
            delegate?.onVehicleDisconnected(this@RhmiService)
        }

        // Lets the connection read the current address and web server at the time it asks.
        override fun getLocalAddress(): InetAddress? = localAddress

        override fun getWebServer(): RhmiWebServer? = httpServer
    }

    //region BonjourDiscovery.Delegate
    override fun serviceAdded(service: DiscoveredService) {
        logDebug("RHMIService") { "serviceAdded(): $service" }
    }

    override fun serviceRemoved(service: DiscoveredService) {
        // Logged as a warning, but no other action is taken.
        logWarn("RHMIService", null) { "serviceRemoved(): $service" }
    }
    //endregion
}
