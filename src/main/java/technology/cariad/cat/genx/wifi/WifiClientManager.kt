/*
 * Manages Wi-Fi vehicle clients for the GenX transport. Construction registers the object with
 * native code, starts watching system Wi-Fi state and starts combining the access-point,
 * connected-network and scan-request flows. While scanning is requested and a network is connected
 * or an access point is open, Bonjour discovery runs, and each discovered service list is merged
 * into wifiClients, which creates, updates or removes WifiClient instances. Delegate callbacks
 * always go through genXDispatcher, while flow collection runs on a supervisor scope over the IO
 * dispatcher. A mutex keeps Bonjour start and stop from overlapping, and close tears everything
 * down before releasing the native reference.
 */
package technology.cariad.cat.genx.wifi

import android.content.Context
import android.os.HandlerThread
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.genx.ClientManager
import technology.cariad.cat.genx.ClientManagerDelegate
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.nativeCreate
import technology.cariad.cat.genx.nativeDestroy
import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameType
import technology.cariad.cat.genx.wifi.bonjour.BonjourDiscoveryManager
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn

/**
 * Constructing an instance has side effects: it creates the native counterpart and launches the
 * Wi-Fi state and network observers at once, so no separate start call is needed.
 */
internal class WifiClientManager(
    val context: Context,
    override val genXDispatcher: GenXDispatcher,
    private val bonjourManager: BonjourDiscoveryManager,
    internal val wifiManager: WifiManager,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ClientManager {


    /**
     * Native handle returned by nativeCreate. Zero means there is no native counterpart; close
     * resets it to zero after nativeDestroy.
     */
    override var reference: Long = 0L

    override val transportType = TransportType.WiFi
    override var delegate: ClientManagerDelegate? = null

    private var bonjourServiceObservingJob: Job? = null
    /**
     * SupervisorJob keeps a failing collector from cancelling its siblings. The whole scope is
     * cancelled in close, after which later launches here do not run.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher + CoroutineName("WifiClientManager") + SupervisorJob())

    private var wifiNetworkObservingJob: Job? = null
    private var wifiStateObservingJob: Job? = null

    /**
     * Written by startScanningForClients and stopScanningForClients. It is one of the three inputs
     * to the network combine, which turns it into starting or stopping Bonjour discovery.
     */
    private val isScanningRequested = MutableStateFlow(false)
    /**
     * Makes the isBonjourScanningActive check and the following start or stop one step, so
     * concurrent callers cannot both start discovery or stop it twice.
     */
    private val startScanningMutex = Mutex()

    /**
     * Known clients keyed by Bonjour identifier. A concurrent map is used because flow collectors
     * on the IO dispatcher write it, and removeClient, called from outside, removes from it.
     */
    internal val wifiClients = ConcurrentHashMap<String, WifiClient>()


    /**
     * Started at construction and quit safely in close.
     */
    private val wifiHandlerThread = HandlerThread("WifiHandlerThread").apply { start() }


    init {
        logVerbose("GenX_Wifi") { "init(): Create WifiConnectionManager" }
        // The native handle is obtained before any observer is launched, so reference is already
        // set when dispatched work first runs.
        reference = nativeCreate(transportType.cgxValue)
        wifiManager.observeSystemWifiState(context)

        startObservingWifiState()

        // This only launches the observers. Bonjour discovery itself waits until
        // isScanningRequested becomes true.
        startScanningForPotentialVehicle()
    }


    /**
     * The values are copied before clear(), so the disconnects and unreachable callbacks cover
     * exactly the removed clients. Disconnects happen immediately, while delegate notifications
     * run later on the dispatcher.
     */
    private fun removeAllClients() {
        val removedClients = wifiClients.values.toList()

        if (removedClients.isNotEmpty()) {
            logVerbose("GenX_Wifi") { "removeAllClients(): $removedClients" }

            wifiClients.clear()

            removedClients.forEach { it.disconnectPhysically() }

            genXDispatcher.dispatch {
                removedClients.forEach { wifiConnection ->
                    delegate?.clientDidBecameUnreachable(wifiConnection)
                        ?: logWarn("GenX_Wifi") { "removeClient(): ClientManagerDelegate is 'null'" }
                }
            }
        }
    }


    /**
     * If discovery fails to start, the failure is only logged and not rethrown. The observer
     * therefore keeps running, and the next true emission of the combine tries again.
     */
    private suspend fun startBonjourManager() {
        startScanningMutex.withLock {
            if (!bonjourManager.isBonjourScanningActive) {
                logInfo("GenX_Wifi") { "startBonjourManager(): Start bonjour discovery" }

                bonjourManager.startBonjourDiscovery().onFailure {
                    logWarn("GenX_Wifi", it) { "startBonjourManager(): Failed to start bonjour discovery" }
                }
            }
        }
    }


    /**
     * Does nothing while a collector is active. After stopObservingBonjourServices nulls the job,
     * a fresh collector is launched on the next call.
     */
    private fun startObservingBonjourServices() {
        if (bonjourServiceObservingJob?.isActive == true) {
            logVerbose("GenX_Wifi") { "startObservingBonjourServices(): Already observing bonjour services" }
            return
        }

        logInfo("GenX_Wifi") { "startObservingBonjourServices(): Start observing bonjour services" }

        bonjourServiceObservingJob = bonjourManager.discoveredWifiClients
            .onEach(::updateDiscoveredWifiClients)
            .launchIn(coroutineScope)
    }


    private fun startObservingWifiNetwork() {
        if (wifiNetworkObservingJob?.isActive == true) {
            logVerbose("GenX_Wifi") { "startObservingWifiNetwork(): Already observing wifi network" }
            return
        }

        logInfo("GenX_Wifi") { "startObservingWifiNetwork(): Start observing wifi network" }


        // combine emits only after all three flows have produced a value, and then again whenever
        // any of them changes.
        wifiNetworkObservingJob = combine(
            wifiManager.accessPointNetwork,
            wifiManager.connectedWifi,
            isScanningRequested
        ) { accessPointNetwork, connectedWifi, shouldScan ->

            logVerbose("GenX_Wifi") {
                val isCarWifi = connectedWifi.isCarWifi()
                "wifiNetworkObservingJob(): AccessPointNetwork=$accessPointNetwork, connectedWifi=$connectedWifi (isCarWifi=$isCarWifi), shouldScan=$shouldScan"
            }

            // The result is true only when scanning is requested and some network is present. For
            // example, shouldScan=true with connectedWifi=null and an open access point gives
            // true, while shouldScan=false gives false whatever the networks are. The
            // distinctUntilChanged below keeps repeated equal results from restarting or stopping
            // discovery.
            return@combine shouldScan && (connectedWifi != null || accessPointNetwork != null)

        }.distinctUntilChanged().onEach { shouldDiscoverBonjour ->

            if (shouldDiscoverBonjour) {
                logVerbose("GenX_Wifi") { "wifiNetworkObservingJob(): AP open or connected to Wifi and scanningForClientsStarted -> Ensure that BonjourScanning is active" }

                // Discovery is started before its results are collected.
                startBonjourManager()
                startObservingBonjourServices()
            } else {
                logVerbose("GenX_Wifi") { "wifiNetworkObservingJob(): scanning is not requested or not connected to Car Wifi nor AP open -> Ensure that BonjourScanning is not active" }

                // stopBonjourManager clears clients only when discovery was active. The next call
                // clears them and cancels the collector even when discovery was already off.
                stopBonjourManager()
                stopObservingBonjourServices()
            }

        }.launchIn(coroutineScope)
    }


    private fun startObservingWifiState() {
        if (wifiStateObservingJob?.isActive == true) {
            logVerbose("GenX_Wifi") { "startObservingWifiState(): Already observing wifi state" }
            return
        }

        // Only ENABLED maps to true, so two consecutive non-enabled states cause a single delegate
        // callback, because distinctUntilChanged drops the second one.
        wifiStateObservingJob = wifiManager.wifiState.map { state ->
            logVerbose("GenX_Wifi") { "startObservingWifiState(): WifiState updated to $state" }
            return@map state == WifiState.ENABLED
        }.distinctUntilChanged().onEach { isWifiEnabled ->
            genXDispatcher.dispatch {
                delegate?.clientManagerDidUpdatedState(isWifiEnabled, TransportType.WiFi)
            }
        }.launchIn(coroutineScope)
    }


    private suspend fun stopBonjourManager() {
        startScanningMutex.withLock {
            if (bonjourManager.isBonjourScanningActive) {
                logInfo("GenX_Wifi") { "stopBonjourManager(): Stop bonjour discovery" }
                bonjourManager.stopBonjourDiscovery()

                // Stopping discovery also drops every known client, since their services will no
                // longer be reported.
                stopObservingBonjourServices()
            }
        }
    }


    /**
     * Clients are removed before the collector is cancelled, and the delegate is told about each
     * removed client.
     */
    private fun stopObservingBonjourServices() {
        logVerbose("GenX_Wifi") { "stopObservingBonjourServices(): Reset WifiClients and cancel bonjour service observing" }
        removeAllClients()

        bonjourServiceObservingJob?.cancel("stopObservingBonjourServices")
        bonjourServiceObservingJob = null
    }


    private fun stopObservingWifiNetwork() {
        logVerbose("GenX_Wifi") { "stopObservingWifiNetwork()" }

        wifiNetworkObservingJob?.cancel("stopObservingWifiNetwork")
        wifiNetworkObservingJob = null

        // stopBonjourManager suspends, so it is launched here. Discovery may therefore still be
        // active when this function returns, and nothing runs if the scope was already cancelled
        // by close.
        coroutineScope.launch { stopBonjourManager() }
    }


    private fun stopObservingWifiState() {
        logVerbose("GenX_Wifi") { "stopObservingWifiState()" }

        wifiStateObservingJob?.cancel("stopObservingWifiState")
        wifiStateObservingJob = null
    }


    @OptIn(ExperimentalStdlibApi::class)
    private fun updateDiscoveredWifiClients(discoveredWifiClients: List<WifiClientInformation>) {
        logVerbose("GenX_Wifi") { "updateDiscoveredWifiClients(): potentialClients=$discoveredWifiClients" }

        discoveredWifiClients.forEach { wifiClientInformation ->

            val wifiClient = wifiClients[wifiClientInformation.identifier]
            val advertisement = wifiClientInformation.advertisement

            if (wifiClient != null) {

                logInfo("GenX_Wifi") { "updateDiscoveredWifiClients(): Discovered already known WifiClient: identifier=${wifiClientInformation.identifier}, advertisement=${advertisement?.toHexString()}" }

                // -> Simply update the advertisement in the already known client
                if (advertisement != null && advertisement.isNotEmpty()) {
                    wifiClient.updateAdvertisement(
                        TypedFrame(
                            TypedFrameType.Advertisement, advertisement
                        )
                    )
                }

            } else {
                logInfo("GenX_Wifi") { "updateDiscoveredWifiClients(): Discovered potential new client - identifier ${wifiClientInformation.identifier}" }

                // The socket factory goes through wifiManager, so the client never creates sockets
                // itself.
                val newClient = WifiClient(
                    serverIPAddress = wifiClientInformation.address,
                    port = wifiClientInformation.port,
                    genXDispatcher = genXDispatcher,
                    wifiConnectionManager = this,
                    identifier = wifiClientInformation.identifier,
                    socketFactory = { address, port ->
                        wifiManager.createWifiSocket(address, port)
                    },
                )

                wifiClients[wifiClientInformation.identifier] = newClient

                logVerbose("GenX_Wifi") { "updateDiscoveredWifiClients(): Added $newClient to known clients" }

                // The delegate is told about the client only when an advertisement is non-empty,
                // but the physical connection below is attempted in every case.
                if (advertisement != null && advertisement.isNotEmpty()) {
                    onClientDiscovered(newClient, advertisement)
                }

                newClient.connectPhysically()
            }
        }

        // Remove known clients whose bonjour service is no longer discovered
        val discoveredKeys = discoveredWifiClients.map { it.identifier }
        // Example: known {A, B}, discovered [A, C]. After C is added, known is {A, B, C}; minus
        // {A, C} leaves B, which is removed.
        val knownKeys = wifiClients.map { it.value.identifier }

        knownKeys.minus(discoveredKeys.toSet()).forEach { identifier ->
            logInfo("GenX_Wifi") { "updateDiscoveredWifiClients(): Lost bonjour service of $identifier -> removeWifiClient" }
            removeClient(identifier)
        }
    }

    override fun close() {
        logVerbose("GenX_Wifi") { "close()" }

        // The system Wi-Fi broadcast receiver is unregistered first, so no more state updates
        // arrive while the observers are cancelled.
        wifiManager.unregisterBroadcastReceiver(context)

        wifiStateObservingJob?.cancel("close")
        wifiStateObservingJob = null

        wifiNetworkObservingJob?.cancel("close")
        wifiNetworkObservingJob = null

        bonjourServiceObservingJob?.cancel("close")
        bonjourServiceObservingJob = null

        // Discovery is stopped and all known clients are disconnected and removed before teardown.
        runBlocking { stopBonjourManager() }
        removeAllClients()

        // The delegate is closed and nulled before the scope is cancelled. Callbacks already
        // queued on the dispatcher then find a null delegate and skip their calls.
        delegate?.close()
        delegate = null

        wifiHandlerThread.quitSafely()

        coroutineScope.cancel()

        // nativeDestroy and the reset of reference both run on the dispatcher, after work queued
        // before them. A reference of zero skips the native teardown.
        if (reference != 0L) {
            genXDispatcher.dispatch {
                nativeDestroy()

                this.reference = 0L
            }
        }
    }

    override fun isEnabled() = wifiManager.isWiFiEnabled(context)
    /**
     * Always true, because this transport finds clients only through active Bonjour discovery.
     */
    override fun isScanningRequired() = true


    fun onClientDiscovered(client: WifiClient, advertisement: ByteArray) {
        genXDispatcher.dispatch {
            delegate?.clientManagerDidDiscoverClient(client, advertisement)
        }
    }

    /**
     * Unknown identifiers are ignored. For a known one, the client is removed and disconnected,
     * the delegate is notified on the dispatcher, and then Bonjour is asked to refresh its
     * resolved services, which can lead to the client being discovered again.
     */
    override fun removeClient(clientIdentifier: String) {
        val client = wifiClients[clientIdentifier]
        if (client != null) {
            logInfo("GenX_Wifi") { "removeClient(): Remove $clientIdentifier $client" }
            wifiClients.remove(clientIdentifier)

            client.disconnectPhysically()

            genXDispatcher.dispatch {
                delegate?.clientDidBecameUnreachable(client)
                    ?: logWarn("GenX_Wifi") { "removeClient(): ClientManagerDelegate is 'null'" }

                logVerbose("GenX_Wifi") { "removeClient(): update discovered WifiClients" }
                bonjourManager.refreshResolvedServices()
            }
        }
    }

    /**
     * The request is recorded even when Disabled is returned, so the network observer can start
     * discovery later once a connected network or an open access point appears.
     */
    override fun startScanningForClients(): GenXError? {
        logVerbose("GenX_Wifi") { "startScanningForClients()" }

        isScanningRequested.value = true

        if (!wifiManager.isWiFiEnabled(context)) {
            logVerbose("GenX_Wifi") { "startScanningForClients(): Cannot start Scanning yet, since Wifi is not enabled" }
            return GenXError.Wifi.Disabled
        }

        return null
    }


    fun startScanningForPotentialVehicle() {
        logVerbose("GenX_Wifi") { "startScanningForPotentialVehicle()" }

        startObservingWifiNetwork()
        startObservingBonjourServices()
    }

    /**
     * Only clears the request flag. The actual stop of discovery and the clearing of clients
     * happen asynchronously in the network observer.
     */
    override fun stopScanningForClients(): GenXError? {
        logVerbose("GenX_Wifi") { "stopScanningForClients():" }

        // The wifi network observer stops the bonjour scanning once scanning is no longer requested
        isScanningRequested.value = false

        return null
    }

    /**
     * Stops the combined observer and clears clients synchronously, while the Bonjour stop runs in
     * a launched coroutine. startScanningForPotentialVehicle relaunches both observers.
     */
    fun stopScanningForPotentialVehicle() {
        logVerbose("GenX_Wifi") { "stopScanningForPotentialVehicle()" }

        stopObservingWifiNetwork()
        stopObservingBonjourServices()
    }
}
