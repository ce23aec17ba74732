/*
 * Finds car2phone services on the local network through DNS-SD (NsdManager) and publishes each
 * usable one as a WifiClientInformation on a StateFlow. startBonjourDiscovery acquires a multicast
 * lock and registers this instance as the discovery listener. onServiceFound stores the service
 * and passes it to the subclass's resolveService, and onC2PServiceResolved and onC2PServiceLost
 * add clients to or remove them from the list. A resolved service is turned into a client by
 * reading its TXT attributes, choosing an address whose network range matches the phone's Wi-Fi or
 * access point, and test-connecting to it. resolvedC2PService, unresolvedService and
 * potentialWifiClients are shared state, and stopping discovery, discovery failures and every
 * Wi-Fi change reset all three.
 */
package technology.cariad.cat.genx.wifi.bonjour

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.ext.SdkExtensions
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.wifi.WifiClientInformation
import technology.cariad.cat.genx.wifi.WifiManager
import technology.cariad.cat.genx.wifi.getIpRange
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.utility.extensions.closeQuietly

/**
 * The instance is its own NsdManager.DiscoveryListener, so the same object is passed to both
 * discoverServices and stopServiceDiscovery. The given job is only the parent of the scope's
 * SupervisorJob, so cancelling it also stops the Wi-Fi observer.
 */
abstract class AbstractBonjourDiscoveryManager(private val context: Context,
            val nsdManager: NSDManagerFacade,
            private val wifiManager: WifiManager,
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
            job: Job = SupervisorJob()) :
    BonjourDiscoveryManager, NsdManager.DiscoveryListener {

    /**
     * A single worker thread, so any tasks submitted here run one at a time, in the order they
     * were submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * SupervisorJob(job) makes this scope a child of the caller's job, and a failing child
     * coroutine does not cancel its siblings. close() cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher + SupervisorJob(job) + CoroutineName("BonjourDiscoveryManager"))

    /**
     * The mutable list of reachable clients. Each change goes through update, and
     * discoveredWifiClients is its read-only view.
     */
    val potentialWifiClients = MutableStateFlow<List<WifiClientInformation>>(emptyList())
    override val discoveredWifiClients: StateFlow<List<WifiClientInformation>> = potentialWifiClients.asStateFlow()

    /**
     * This lock is responsible for allowing the mobile to pick up the mDNS/Bonjour services.
     */
    private val multiCastLock = context.getSystemService(android.net.wifi.WifiManager::class.java)?.createMulticastLock("ServiceDiscoveryLock")?.apply { setReferenceCounted(true) }

    /**
     * Holds the collector of connectedWifi so that close() can cancel it before the scope.
     */
    private var wifiStateObservingJob: Job? = null

    /**
     * The service last passed to onC2PServiceResolved. It is cleared by onC2PServiceLost and by
     * the reset, and onStartDiscoveryFailed compares its serviceType.
     */
    var resolvedC2PService: NsdServiceInfo? = null
    /**
     * The most recent service reported by onServiceFound. refreshResolvedServices resolves it
     * again, and it is cleared when discovery stops or on a reset.
     */
    private var unresolvedService: NsdServiceInfo? = null

    init {
        // Every emission of connectedWifi drops all known clients, because resolveAddress chose
        // their addresses by comparing ranges against the previous network.
        wifiStateObservingJob = wifiManager
            .connectedWifi
            .onEach {
                with(Thread.currentThread()) {
                    LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onConnectedWifiUpdated(): Wifi changed -> reset bonjour callbacks and found services" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
                }
                resetNsdServiceInfoCallbacksAndFoundServices()
            }.launchIn(coroutineScope)
    }

    /**
     * The observer is cancelled first, so a late Wi-Fi change cannot reset state after close.
     * Discovery can still be started again afterwards, but Wi-Fi changes are then no longer
     * watched.
     */
    override fun close() {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "close()" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }
        wifiStateObservingJob?.cancel(message = "close")
        wifiStateObservingJob = null
        coroutineScope.cancel(message = "close")
        stopBonjourDiscovery()
    }

    /**
     * Scanning counts as active exactly while the multicast lock is held. A missing lock reads as
     * false.
     */
    override val isBonjourScanningActive: Boolean
        get() = multiCastLock?.isHeld ?: false

    /**
     * An IPv4 used as the host address, if available.
     */
    private val NsdServiceInfo.bonjourHostIP: Inet4Address?
        get() = inet4hostAddresses.firstOrNull()

    internal fun onC2PServiceLost(nsdServiceInfo: NsdServiceInfo) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceLost(): serviceInfo = $nsdServiceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        // The set to remove is computed from a snapshot first, and then subtracted inside update.
        val wifiClientsToRemove = potentialWifiClients.value.filter { currentClient ->
            nsdServiceInfo.inet4hostAddresses.contains(currentClient.address)
        }

        potentialWifiClients.update { currentList ->
            currentList - wifiClientsToRemove.toSet()
        }
        resolvedC2PService = null

        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceLost(): Removed ${wifiClientsToRemove.joinToString()}" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    internal fun onC2PServiceResolved(serviceInfo: NsdServiceInfo) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceResolved(): serviceInfo = $serviceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        // This block only logs whether the service is new or has changed. It does not affect
        // state.
        with(resolvedC2PService) {
            if (this == null) {
                with(Thread.currentThread()) {
                    LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceResolved(): Service found for the first time" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
                }
            } else if (this != serviceInfo) {
                with(Thread.currentThread()) {
                    LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceResolved(): update previous resolved service" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
                }
            }
        }

        // The service is stored before the VIN check, so a later loss or reset still sees it even
        // if no client was created.
        resolvedC2PService = serviceInfo

        val serviceName: String = serviceInfo.serviceName

        // Without the "VIN" TXT attribute no client can be keyed, so the service is ignored.
        val vin = serviceInfo.vin
        if (vin == null) {
            with(Thread.currentThread()) {
                LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceResolved(): Cannot retrieve required 'vin' for C2PService $serviceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
            }
            return
        }
        // hexToByteArray throws on text that is not valid hex, and that exception propagates out
        // of this method.
        val advertisement = serviceInfo.advertisement?.hexToByteArray()
        // A missing or non-numeric "Port" attribute falls back to 43250. For example, "abc" gives
        // 43250 and "50000" gives 50000.
        val port = serviceInfo.bonjourPort?.toIntOrNull() ?: 43250
        val address = resolveAddress(serviceInfo = serviceInfo)

        if (address == null) {
            with(Thread.currentThread()) {
                LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "onC2PServiceResolved(): Failed to resolve address for $serviceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
            }
            return
        }

        // When VIN, address and port all match an existing client, the reachability probe is
        // skipped and only the entry is refreshed, for example to pick up a new advertisement.
        val clientToUpdate = discoveredWifiClients.value.find { client ->
            client.vin == vin && client.address == address && client.port == port
        }

        if (clientToUpdate != null) {
            // Client was already resolved, but should be updated if changed
            updatePotentialWifiClient(
                address = address,
                serviceName = serviceName,
                vin = vin,
                advertisement = advertisement,
                port = port
            )

            return
        }

        // Socket creation returns a Result. On failure the service is dropped, while
        // resolvedC2PService stays set.
        val wifiSocket = wifiManager.createWifiSocket(address, port).getOrElse { exception ->
            logWarn("GenX_Bonjour", throwable = exception) {
                "onC2PServiceResolved(): Cannot create Socket for $address, $port to ping service -> Ignore serviceInfo = $serviceInfo"
            }
            return
        }

        // Test whether the service can be reached before registering it
        wifiSocket.connect().onFailure { exception ->
            logWarn("GenX_Bonjour", throwable = exception) {
                "onC2PServiceResolved(): Cannot connect to $wifiSocket -> Ignore serviceInfo = $serviceInfo"
            }
            wifiSocket.closeQuietly()
            return
        }

        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onC2PServiceResolved(): Test connection to $wifiSocket was established successfully" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        // The socket was only a probe, so it is closed before the client is published.
        wifiSocket.closeQuietly()

        // Reached only for a client not seen before with this VIN, address and port. Any older
        // entry with the same VIN is replaced.
        updatePotentialWifiClient(
            address = address,
            serviceName = serviceName,
            vin = vin,
            advertisement = advertisement,
            port = port
        )
    }

    /**
     * Only logs. State does not change until services are found.
     */
    override fun onDiscoveryStarted(serviceType: String) {
        LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "onDiscoveryStarted(): Started service discovery" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name))
    }

    /**
     * Clearing the pending service leaves refreshResolvedServices with nothing to resolve after
     * discovery has stopped.
     */
    override fun onDiscoveryStopped(serviceType: String) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "onDiscoveryStopped(): Stopped service discovery" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        unresolvedService = null
    }

    /**
     * Each found service overwrites the previous pending one, so only the latest is kept for
     * refreshResolvedServices.
     */
    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "onServiceFound(): Found service: $serviceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        unresolvedService = serviceInfo

        resolveService(serviceInfo = serviceInfo)
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Error, { "onStartDiscoveryFailed(): Failed to start mainUnit service discovery. errorCode = $errorCode" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        // The reset runs only when the failed type is the literal "_car2phone._tcp" or the type of
        // the currently resolved service. Other types are only logged.
        if (serviceType == "_car2phone._tcp" || resolvedC2PService?.serviceType == serviceType) {
            resetNsdServiceInfoCallbacksAndFoundServices()
        }
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Error, { "onStopDiscoveryFailed(): Failed to stop mainUnit service discovery. errorCode = $errorCode" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        // Unlike a start failure, a stop failure always resets, whatever the service type.
        resetNsdServiceInfoCallbacksAndFoundServices()
    }

    /**
     * Resolves the last found service again. It needs the multicast lock to be held and otherwise
     * only logs a warning.
     */
    override fun refreshResolvedServices() {
        if (isBonjourScanningActive.not()) {
            logWarn("GenX_Bonjour") { "refreshResolvedServices(): Bonjour scanning was not active. Services cannot be resolved" }
            return
        }

        val service = unresolvedService
        if (service != null) {
            resolveService(serviceInfo = service)
        } else {
            logWarn("GenX_Bonjour") { "refreshResolvedServices(): No service has been found for _car2phone._tcp" }
        }
    }

    /**
     * Decodes each TXT attribute's byte value into a String. All of the attribute getters below
     * read from this map.
     */
    private val NsdServiceInfo.attributesAsStrings: Map<String, String>
        get() = attributes.mapValues { String(it.value) }

    private val NsdServiceInfo.advertisement: String?
        get() = attributesAsStrings["advertisement"]

    /**
     * Parses the "apIP" attribute. A lookup failure is logged and yields null, and an address that
     * is not IPv4 also yields null through the safe cast.
     */
    private val NsdServiceInfo.accessPointIP: Inet4Address?
        get() = attributesAsStrings["apIP"]?.let { hostIP ->
            runCatching {
                InetAddress.getByName(hostIP) as? Inet4Address
            }.onFailure { throwable ->
                    logWarn("GenX_Bonjour", throwable = throwable) { "getHostIPAddress(): Failed to resolve Inet4Address for $hostIP" }
            }.getOrNull()
        }

    private val NsdServiceInfo.bonjourPort: String?
        get() = attributesAsStrings["Port"]

    /**
     * Parses the "wifiIP" attribute with the same rules as accessPointIP: failures are logged and
     * non-IPv4 results become null.
     */
    private val NsdServiceInfo.wifiIP: Inet4Address?
        get() = attributesAsStrings["wifiIP"]?.let { hostIP ->
            runCatching {
                InetAddress.getByName(hostIP) as? Inet4Address
            }.onFailure { throwable ->
                    logWarn("GenX_Bonjour", throwable = throwable) { "getGuestIP(): Failed to resolve Inet4Address for $throwable" }
            }.getOrNull()
        }

    /**
     * The multi-address hostAddresses API is used only from API level R with extension level 7 or
     * higher. Otherwise the single host is used. Either way only IPv4 addresses are kept, so the
     * list may be empty.
     */
    internal val NsdServiceInfo.inet4hostAddresses: List<Inet4Address>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU) >= 7) {
            hostAddresses.filterIsInstance<Inet4Address>()
        } else {
            listOfNotNull(element = host as? Inet4Address)
        }

    private val NsdServiceInfo.vin: String?
        get() = attributesAsStrings["VIN"]

    /**
     * True when the given address is one of the service's IPv4 host addresses.
     */
    internal fun NsdServiceInfo.isAddressRegistered(address: Inet4Address): Boolean = inet4hostAddresses.contains(element = address)

    /**
     * Reports the current resolved service as lost first, so its clients are removed through the
     * normal path. It then clears both services and empties the list, which also drops clients
     * that did not match the host addresses. Subclasses may override it.
     */
    open fun resetNsdServiceInfoCallbacksAndFoundServices() {
        LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "resetNsdServiceInfoCallbacksAndFoundServices()" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name))

        resolvedC2PService?.let { c2pServiceInfo -> onC2PServiceLost(nsdServiceInfo = c2pServiceInfo) }
        resolvedC2PService = null
        unresolvedService = null

        potentialWifiClients.update { emptyList() }
    }

    /**
     * Subclasses resolve the found service here. The shown code calls it from onServiceFound and
     * refreshResolvedServices.
     */
    abstract fun resolveService(serviceInfo: NsdServiceInfo)

    /**
     * Checks run in a fixed order: a missing lock returns failure, and a lock already held returns
     * success without registering again. Only then is state reset, the lock acquired and the
     * listener registered. If registration throws, the state is reset and the lock released, so
     * the acquire and release stay balanced and scanning reads as inactive.
     */
    override fun startBonjourDiscovery(): Result<Unit> {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "startBonjourDiscovery()" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        if (multiCastLock == null) {
            logWarn("GenX_Bonjour") { "startBonjourDiscovery(): Failed to start bonjour discovery due to missing MulticastLock" }
            return Result.failure(GenXError.Wifi.BonjourFailed(null, "MulticastLock missing"))
        }

        if (isBonjourScanningActive) {
            return Result.success(Unit)
        }

        resetNsdServiceInfoCallbacksAndFoundServices()
        multiCastLock.acquire()

        return runCatching {
            nsdManager.discoverServices(
                /* serviceType = */ "_car2phone._tcp.",
                /* protocolType = */ NsdManager.PROTOCOL_DNS_SD,
                /* listener = */ this
            )
        }.onFailure { exception ->
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Error, { "startBonjourDiscovery(): Failed start service discovery for _car2phone._tcp." }, exception, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name))
            resetNsdServiceInfoCallbacksAndFoundServices()
            multiCastLock.release()
        }
    }

    /**
     * The lock is released before stopServiceDiscovery, and an exception from the stop call is
     * only logged. The reset runs even when scanning was not active, so calling this always leaves
     * an empty client list.
     */
    override fun stopBonjourDiscovery() {
        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "stopBonjourDiscovery" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        if (isBonjourScanningActive) {
            multiCastLock?.release()

            runCatching {
                nsdManager.stopServiceDiscovery(this)
            }.onFailure { exception ->
                with(Thread.currentThread()) {
                    LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Error, { "stopBonjourDiscovery(): Failed stop service discovery for _car2phone._tcp." }, exception, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
                }
            }
        }

        resetNsdServiceInfoCallbacksAndFoundServices()
    }

    /**
     * Chooses which advertised vehicle address the phone can reach by comparing network ranges,
     * and returns null when none fits. For example, if the phone's Wi-Fi range equals the range of
     * the vehicle's apIP but not that of its wifiIP, the phone is on the vehicle's hotspot and
     * apIP is returned.
     */
    @Suppress("CyclomaticComplexMethod", "NestedBlockDepth", "ReturnCount")
    private fun resolveAddress(serviceInfo: NsdServiceInfo): Inet4Address? {
        val serverAccessPointAddress = serviceInfo.accessPointIP
        val serverWifiAddress = serviceInfo.wifiIP
        val serverBonjourHostAddress = serviceInfo.bonjourHostIP

        val currentAPAddressRange = wifiManager.accessPointNetwork.value?.getIpRange()
        val currentWifiAddressRange = wifiManager.connectedWifi.value?.ipAddress?.getIpRange()

        val serverWifiAddressRange = serverWifiAddress?.getIpRange()
        val serverAccessPointAddressRange = serverAccessPointAddress?.getIpRange()
        val serverBonjourHostAddressRange = serverBonjourHostAddress?.getIpRange()

        with(Thread.currentThread()) {
            LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "resolveAddress(): currentWifiAddressRange=$currentWifiAddressRange, currentAPAddressRange=$currentAPAddressRange, serverAccessPointAddress=$serverAccessPointAddress, serverWifiAddress=$serverWifiAddress, serverBonjourHostAddress=$serverBonjourHostAddress" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
        }

        /**
         * If the Client is not connected with any Wifi, he cannot connect to any other device.
         */
        if (currentWifiAddressRange == null && currentAPAddressRange == null) {
            logWarn("GenX_Bonjour") { "resolveAddress(): The Client is not connected to any Wifi Network -> return 'null'" }
            return null
        }

        /**
         * The Bonjour Host Address Range is expected to match either the Wifi or the AccessPoint Address Range
         */
        if (serverBonjourHostAddressRange != serverWifiAddressRange && serverBonjourHostAddressRange != serverAccessPointAddressRange) {
            logWarn("GenX_Bonjour") { "resolveAddress(): Vehicle Bonjour service is wrong. Bonjour Host Address Range must match either with Wifi or AccessPoint Address Range" }
        }

        // If both wifiIP and apIP are missing or unparsable, the method returns null even when a
        // host address is known.
        if (serverWifiAddressRange == null && serverAccessPointAddressRange == null) {
            with(Thread.currentThread()) {
                LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "resolveAddress(): Vehicles Bonjour service did not actively gave information with which address to connect to" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
            }
            return null
        }

        /**
         * Since there is no information which network Address the client should use when Vehicle's Bonjour
         * Service fields both has the same Address Range, Client should connect to the Host Address
         */
        @Suppress("UnnecessaryParentheses")
        if (serverWifiAddressRange == serverAccessPointAddressRange && serverBonjourHostAddress != null) {
            with(Thread.currentThread()) {
                LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "resolveAddress(): Vehicles Bonjour service is unprecise which address should be used for connection -> use its Host Address" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), name))
            }
            return serverBonjourHostAddress
        }

        // Same range as the phone's Wi-Fi, so both devices share one network.
        if (currentWifiAddressRange != null && serverWifiAddressRange != null && currentWifiAddressRange == serverWifiAddressRange) {
            val logMessage = LogMessage("GenX_Bonjour", LogLevel.Debug, {"resolveAddress(): Client and vehicle are in the same Wifi Network -> use Wifi Address of vehicle"}, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name)
            LCCLog.log(logMessage)
            return serverWifiAddress
        }

        // Phone Wi-Fi range matches the vehicle's access point, so the phone is connected to the
        // vehicle's hotspot.
        if (currentWifiAddressRange != null && serverAccessPointAddressRange != null && currentWifiAddressRange == serverAccessPointAddressRange) {
            val logMessage = LogMessage("GenX_Bonjour", LogLevel.Debug, {"resolveAddress(): Client is in vehicle Wifi -> use AccessPoint Address of vehicle"}, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name)
            LCCLog.log(logMessage)
            return serverAccessPointAddress
        }

        // The phone's own access point range matches the vehicle's Wi-Fi, so the vehicle is a
        // client of the phone's hotspot.
        if (currentAPAddressRange != null && serverWifiAddressRange != null && currentAPAddressRange == serverWifiAddressRange) {
            val logMessage = LogMessage("GenX_Bonjour", LogLevel.Debug, {"resolveAddress(): Vehicle is in clients AccessPoint Wifi -> use Wifi Address of vehicle"}, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name)
            LCCLog.log(logMessage)
            return serverWifiAddress
        }

        // No rule matched, for example when the phone is on one network and both vehicle addresses
        // are on others.
        LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Debug, { "resolveAddress(): Could not resolve relation between client and vehicle wifi addresses for $serviceInfo" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name))
        return null
    }

    /**
     * Keeps at most one client per VIN. Entries with the same VIN are removed and the new one is
     * appended at the end, so a VIN seen at a new address or port replaces its old entry instead
     * of adding a second one.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun updatePotentialWifiClient(
        address: Inet4Address,
        serviceName: String,
        vin: String,
        advertisement: ByteArray?,
        port: Int
    ) {
        LCCLog.log(LogMessage("GenX_Bonjour", LogLevel.Verbose, { "updatePotentialWifiClient(): vin = $vin, advertisement = ${advertisement?.toHexString()}, serviceName = $serviceName, address = $address, port = $port" }, null, this@AbstractBonjourDiscoveryManager.correctedClassFromThisDoNotUse(), Thread.currentThread().name))

        val client = WifiClientInformation(
            address = address,
            port = port,
            vin = vin,
            advertisement = advertisement
        )

        val clientsToReplace = potentialWifiClients.value.filter { it.vin == vin }.toSet()

        potentialWifiClients.update { currentList ->
            currentList - clientsToReplace + client
        }
    }
}
