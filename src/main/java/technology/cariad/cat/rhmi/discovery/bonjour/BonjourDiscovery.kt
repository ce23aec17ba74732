/*
 * Publishes one DNS-SD service through NsdManager and, separately, browses for another service
 * type, resolving each found service and reporting IPv4 results to a weakly held Delegate. To
 * change the TXT records of a published service, registerServer and setTxtRecords unregister it
 * and leave the new records in registrationListener.pendingRecords; the registration callbacks
 * then publish them. Discovery runs from DiscoveryListener.onServiceFound into resolveService,
 * which allows only one resolve at a time; other finds wait in pendingServices and resolveNext
 * takes them one by one. stop tears everything down, reports every resolved service as removed and
 * clears the delegate reference, so this instance sends no more events afterwards.
 */
package technology.cariad.cat.rhmi.discovery.bonjour

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.lang.ref.WeakReference
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logError
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.manager.RhmiManager

/**
 * Discovery for bonjour/mdns services. Calls [Delegate.serviceAdded] when discovering a service
 * and [Delegate.serviceRemoved] when loosing/invalidating a previously discovered service.
 */
class BonjourDiscovery(
    private val context: Context,
    private val nsdManager: NsdManager,
    delegate: Delegate
) {

    /**
     * Both methods are called from the NsdManager callbacks and from stop; a DiscoveredService is
     * reported as added at most once while it stays in resolvedServices.
     */
    interface Delegate {
        fun serviceAdded(service: DiscoveredService)
        fun serviceRemoved(service: DiscoveredService)
    }

    /**
     * Set in start when WifiManager hands out a lock, and released and nulled in stop.
     */
    private var multicastLock: WifiManager.MulticastLock? = null
    /**
     * Held weakly so this class does not keep the delegate alive; once it is collected or stop
     * clears the reference, add and remove events are silently dropped.
     */
    private val delegateRef = WeakReference<Delegate>(delegate)

    /**
     * started makes start run only once, registering blocks a second registerService until a
     * registration callback arrives, and resolving allows one outstanding resolveService at a
     * time.
     */
    private val started = AtomicBoolean(false)
    private val registering = AtomicBoolean(false)
    private val resolving = AtomicBoolean(false)

    /**
     * Found services waiting for the single resolve slot; the copy-on-write set lets onServiceLost
     * and resolveNext iterate while callbacks add or remove entries.
     */
    private val pendingServices = CopyOnWriteArraySet<BonjourServiceInfo>()

    /**
     * Services already reported through serviceAdded; add returning false is what skips
     * duplicates, so this relies on DiscoveredService equality.
     */
    private val resolvedServices = CopyOnWriteArraySet<DiscoveredService>()

    private val discoveryListener = DiscoveryListener()

    /**
     * Non-null only between onServiceRegistered and an unregister or failure, and it alone drives
     * isRegistered.
     */
    private var registeredService: NsdServiceInfo? = null

    val isRegistered: Boolean
        get() = registeredService != null

    /**
     * A snapshot copy, so callers cannot change the internal set.
     */
    val resolvedServicesList: Set<DiscoveredService>
        get() = resolvedServices.toSet()

    /**
     * One listener object serves every register and unregister call, because NsdManager ties
     * unregisterService to the earlier registerService through its listener.
     */
    private val registrationListener =
        object : NsdManager.RegistrationListener {

            // registeredRecords are the records of the last registerService call and
            // pendingRecords the records still to publish; callbacks compare the two to decide
            // whether to register again.
            var registeredRecords: Map<String, String>? = null
            var pendingRecords: Map<String, String>? = null
            // Latest port and host from registerServer, reused when a callback re-registers; the
            // callback's serviceInfo values are used if these are null.
            var port: Int? = null
            var host: InetAddress? = null

            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                logError("RHMIService") {
                    "onRegistrationFailed(): Failed to register service $serviceInfo - errorCode = ${errorCode.readableNsdManagerErrorCode}"
                }
                // Clears all record state, so a later registerServer starts fresh; nothing is
                // retried here.
                registering.set(false)
                registeredService = null
                registeredRecords = null
                pendingRecords = null
            }

            override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
                logInfo("RHMIService") {
                    "onServiceRegistered(): Registered service $serviceInfo, registeredRecords = $registeredRecords"
                }
                registering.set(false)
                registeredService = serviceInfo
                // Re-registers when records changed while registering. Example: registered with
                // {a=1}, setTxtRecords({a=2}) runs before this callback, finds isRegistered false
                // and only sets pendingRecords; here the maps differ, registerServer sees
                // isRegistered true and unregisters, and onServiceUnregistered publishes {a=2}.
                pendingRecords?.let {
                    if (registeredRecords != it) {
                        logDebug("RHMIService") {
                            "onServiceRegistered(): Records to register have changed while registering the service -> Register the service again."
                        }
                        registerServer(port ?: serviceInfo.port, host ?: serviceInfo.host, it)
                        return
                    }
                }
                pendingRecords = null
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
                logInfo("RHMIService") { "onServiceUnregistered(): Unregistered service $serviceInfo" }
                registering.set(false)
                registeredService = null
                registeredRecords = null
                // Second half of a record change: pending records are published now, while an
                // empty or null map leaves the service unpublished. pendingRecords stays set until
                // onServiceRegistered finds it equal to the published records.
                pendingRecords?.let {
                    if (it.isNotEmpty()) {
                        logDebug("RHMIService") {
                            "onServiceUnregistered(): We still have records to register. -> Register service again."
                        }
                        registerServer(port ?: serviceInfo.port, host ?: serviceInfo.host, it)
                    }
                }
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                logError("RHMIService") {
                    "onUnregistrationFailed(): Failed to unregister service $serviceInfo - errorCode = ${errorCode.readableNsdManagerErrorCode}"
                }
                // Only the in-flight flag is reset; registeredService stays set, so isRegistered
                // remains true.
                registering.set(false)
            }
        }

    /**
     * Turns NsdManager failure codes into names for logs; any other code prints with its number,
     * such as Unknown(99).
     */
    private val Int.readableNsdManagerErrorCode: String
        get() = when (this) {
            NsdManager.FAILURE_INTERNAL_ERROR -> "INTERNAL_ERROR"
            NsdManager.FAILURE_ALREADY_ACTIVE -> "ALREADY_ACTIVE"
            NsdManager.FAILURE_MAX_LIMIT -> "MAX_LIMIT"
            else -> "Unknown($this)"
        }

    /**
     * Registers a service by publishing its name, type and port number to the network along with
     * additional information. If the service is already registered, it will be unregistered and then registered again.
     * If the port is invalid, nothing will happen.
     * @param port The port the service should be published on.
     * @param inetAddress The inetAdress that is used by the service.
     * @param txtRecords Additional [String] key and value pairs to publish along with the service.
     */
    fun registerServer(port: Int, inetAddress: InetAddress?, txtRecords: Map<String, String>) {
        // A zero or negative port returns before any state changes, so the listener keeps its
        // previous port and host.
        if (port <= 0) {
            logWarn("RHMIService", null) { "registerServer(): Called with invalid port $port. -> Ignore" }
            return
        }
        // Stored before branching, so a re-registration from a callback uses these values even
        // when this call only unregisters or only stores its records as pending.
        registrationListener.port = port
        registrationListener.host = inetAddress
        // A published service is changed in two steps: store the records as pending and
        // unregister; onServiceUnregistered then registers with them.
        if (isRegistered) {
            logDebug("RHMIService") {
                "registerServer(): Service is already registered. -> Unregister service first to register a new service with txtRecords = $txtRecords"
            }
            registrationListener.pendingRecords = txtRecords
            try {
                nsdManager.unregisterService(registrationListener)
            } catch (e: Exception) {
                logError("RHMIService", e) {
                    "registerServer(): Failed to unregister already registered service. -> Try to register it directly"
                }
                // With registeredService null the recursive call takes the other branch, so it
                // recurses only one level.
                registeredService = null
                registerServer(port, inetAddress, txtRecords)
            }
        } else if (!registering.getAndSet(true)) {
            try {
                val serviceInfo = NsdServiceInfo().apply {
                    this.port = port
                    host = inetAddress
                    // The name comes from RhmiManager.carModel and the type is fixed; each
                    // txtRecords entry becomes one TXT attribute.
                    serviceName = RhmiManager.carModel
                    serviceType = "_viwi-smartphone._tcp."

                    txtRecords.forEach {
                        setAttribute(it.key, it.value)
                    }
                }
                logInfo("RHMIService") { "registerServer(): Registering service $serviceInfo" }
                nsdManager.registerService(
                    serviceInfo,
                    NsdManager.PROTOCOL_DNS_SD,
                    registrationListener
                )
                // Set only after registerService returns without throwing; onServiceRegistered
                // compares it with records that became pending meanwhile.
                registrationListener.registeredRecords = txtRecords
            } catch (e: Exception) {
                logError("RHMIService", e) {
                    "registerServer(): Failed to register service. -> Try to unregister it first to register the service afterwards"
                }
                // If registerService throws, the records are marked pending and unregistering is
                // tried, so onServiceUnregistered can register them again; registering stays true
                // until a callback or the inner catch resets it.
                try {
                    registrationListener.registeredRecords = null
                    registrationListener.pendingRecords = txtRecords
                    nsdManager.unregisterService(registrationListener)
                } catch (e: Exception) {
                    logError("RHMIService", e) {
                        "registerServer(): Failed to unregister after registering failed. -> Ignore"
                    }
                    registering.set(false)
                }
            }
        } else {
            registrationListener.pendingRecords = txtRecords
        }
    }

    /**
     * Sets new [String] key and value text records for the service. If the service is already
     * registered, it will be unregistered and then registered with the new records again.
     * @param records Additional [String] key and value pairs to publish along with the service.
     */
    fun setTxtRecords(records: Map<String, String>) {
        logInfo("RHMIService") { "setTXTRecords(): Changing records to $records" }
        // Always stored as pending; if nothing is registered or registering, nothing is published
        // until registerServer runs, and onServiceRegistered then re-registers if its records
        // differ.
        registrationListener.pendingRecords = records
        if (isRegistered) {
            logDebug("RHMIService") {
                "setTXTRecords(): Service is already registered. -> Unregister service first to register a new service with txtRecords = $records"
            }
            try {
                nsdManager.unregisterService(registrationListener)
            } catch (e: Exception) {
                logError("RHMIService", e) {
                    "setTXTRecords(): Failed to unregister already registered service. -> Ignore"
                }
                // After a failed unregister the service counts as unpublished while pendingRecords
                // stays set.
                registeredService = null
            }
        }
    }

    /**
     * Starts the discovery for bonjour services. Calls [Delegate.serviceAdded] or
     * [Delegate.serviceRemoved] when changes are available.
     */
    fun start() {
        // Only the first call after construction or stop does anything.
        if (!started.getAndSet(true)) {
            logInfo("RHMIService") { "start()" }
            val wifiManager =
                context.getSystemService(WifiManager::class.java)
            // A reference-counted multicast lock lets Wi-Fi deliver the multicast packets mDNS
            // discovery needs; start acquires it once and stop releases it once.
            val multicastLock = wifiManager?.createMulticastLock("bonjourMulticastLock")
            if (multicastLock != null) {
                multicastLock.setReferenceCounted(true)
                logInfo("RHMIService") { "start(): > ***** Acquire multicast lock" }
                multicastLock.acquire()
                logInfo("RHMIService") { "start(): > ***** Acquired multicast lock" }
                this.multicastLock = multicastLock
            }
            try {
                logDebug("RHMIService") { "start(): Discovering service." }
                // Browses a different service type from the one registerServer publishes.
                nsdManager.discoverServices(
                    "_viwi._tcp.",
                    NsdManager.PROTOCOL_DNS_SD,
                    discoveryListener
                )
            } catch (e: Exception) {
                logError("RHMIService", e) { "start(): Failed to start discovery. -> Stop()" }
                // stop also clears the delegate reference, so a failed start leaves this instance
                // with no delegate.
                stop()
            }
        }
    }

    /**
     * Stop discovering and/or advertising services.
     */
    fun stop() {
        logInfo("RHMIService") { "stop()" }
        // Delegates get serviceRemoved for every resolved service before the set and, at the end,
        // delegateRef are cleared.
        pendingServices.clear()
        resolvedServices.forEach {
            delegateRef.get()?.serviceRemoved(it)
        }
        resolvedServices.clear()
        // Released only while held, since releasing an unheld reference-counted lock throws.
        multicastLock?.let {
            if (it.isHeld) {
                logInfo("RHMIService") { "stop(): < ***** Releasing multicast lock" }
                multicastLock?.release()
                logInfo("RHMIService") { "stop(): < ***** Released multicast lock" }
            }
        }
        multicastLock = null
        // Local registration state is reset right after the request; an onServiceUnregistered
        // arriving after these resets finds no pending records and does not re-register.
        if (isRegistered) {
            try {
                logDebug("RHMIService") { "stop(): Unregistering service" }
                nsdManager.unregisterService(registrationListener)
            } catch (e: Exception) {
                logError("RHMIService", e) { "stop(): Failed to unregister service. -> Ignore" }
            }
        }
        registeredService = null
        registering.set(false)
        registrationListener.registeredRecords = null
        registrationListener.pendingRecords = null

        logDebug("RHMIService") { "stop(): Stopping discovery" }
        try {
            // Called even if discovery never started; any exception is logged and ignored.
            nsdManager.stopServiceDiscovery(discoveryListener)
        } catch (e: Exception) {
            logError("RHMIService", e) { "stop(): Failed to stop discovery. -> Ignore" }
        }
        // Resetting these flags lets a later start run again.
        resolving.set(false)
        started.set(false)
        delegateRef.clear()
    }

    @Suppress("LongMethod")
    private inner class DiscoveryListener : NsdManager.DiscoveryListener {

        override fun onDiscoveryStarted(serviceType: String?) {
            logVerbose("RHMIService") { "onDiscoveryStarted(): Started discovery for $serviceType" }
        }

        override fun onDiscoveryStopped(serviceType: String?) {
            logVerbose("RHMIService") { "onDiscoveryStopped(): Stopped discovery for $serviceType" }
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            logInfo("RHMIService") { "onServiceFound(): Found service $serviceInfo. -> Resolving service." }
            resolveService(BonjourServiceInfo(serviceInfo))
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            logDebug("RHMIService") { "onServiceLost(): Lost service $serviceInfo" }
            // Matches with matchesService rather than equality; the service leaves both the queue
            // and the reported set, and only reported services get serviceRemoved.
            val pendingToRemove = pendingServices.filter { it matchesService serviceInfo }
            pendingServices.removeAll(pendingToRemove.toSet())
            resolvedServices.asSequence().filter { it.serviceInfo matchesService serviceInfo }
                .forEach {
                    resolvedServices.remove(it)
                    logInfo("RHMIService") { "onServiceLost(): Lost RHMI bonjour service $it" }
                    delegateRef.get()?.serviceRemoved(it)
                }
        }

        override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
            logError("RHMIService") {
                "onStartDiscoveryFailed(): Failed to start discovery for $serviceType. - errorCode = ${errorCode.readableNsdManagerErrorCode}"
            }
        }

        override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
            logError("RHMIService") {
                "onStopDiscoveryFailed(): Failed to stop discovery for $serviceType. - errorCode = ${errorCode.readableNsdManagerErrorCode}"
            }
        }

        /**
         * Called from both resolve callbacks after resolving is reset, so the queue drains one
         * service at a time until empty.
         */
        fun resolveNext() {
            if (pendingServices.isNotEmpty()) {
                pendingServices.first().also {
                    pendingServices.remove(it)
                    resolveService(it)
                }
            }
        }

        fun resolveService(bonjourServiceInfo: BonjourServiceInfo) {
            // getAndSet claims the single slot; if a resolve is already running, the service is
            // queued for resolveNext instead.
            if (!resolving.getAndSet(true)) {
                logDebug("RHMIService") { "resolveService(): Resolving service $bonjourServiceInfo" }
                nsdManager.resolveService(
                    bonjourServiceInfo.registeredServiceInfo,
                    object : NsdManager.ResolveListener {
                        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                            logError("RHMIService") {
                                "onResolveFailed(): Failed to resolve $serviceInfo. - errorCode = ${errorCode.readableNsdManagerErrorCode}"
                            }
                            // Failed services are dropped, not retried; the slot is freed before
                            // resolveNext so the next queued service can claim it.
                            pendingServices.remove(bonjourServiceInfo)
                            resolving.set(false)
                            resolveNext()
                        }

                        override fun onServiceResolved(resolvedServiceInfo: NsdServiceInfo) {
                            // Stored on the shared BonjourServiceInfo, so the DiscoveredService
                            // built from it carries the resolved info.
                            bonjourServiceInfo.resolvedServiceInfo = resolvedServiceInfo
                            logDebug("RHMIService") { "onServiceResolved(): Resolved service $bonjourServiceInfo" }
                            pendingServices.remove(bonjourServiceInfo)
                            // Only IPv4 hosts are reported; other hosts are dropped silently, but
                            // the queue still advances.
                            if (resolvedServiceInfo.host is Inet4Address) {
                                val discoveredService = DiscoveredService(bonjourServiceInfo)
                                // Discard duplicates
                                if (resolvedServices.add(discoveredService)) {
                                    logInfo("RHMIService") {
                                        "onServiceResolved(): Resolved RHMI bonjour service $discoveredService."
                                    }
                                    delegateRef.get()?.serviceAdded(discoveredService)
                                }
                            }
                            // Freed before resolveNext; otherwise the next resolveService would
                            // only queue and the queue would stall.
                            resolving.set(false)
                            resolveNext()
                        }
                    }
                )
            } else {
                pendingServices.add(bonjourServiceInfo)
            }
        }
    }
}
