/*
 * Tracks the device's Wi-Fi connection, Wi-Fi on/off state and local hotspot address, and
 * publishes them as read-only state flows. Android broadcasts (via the receiver) and a
 * ConnectivityManager network callback feed into private mutable flows, and readers see only the
 * `asStateFlow()` views. observeSystemWifiState must be called with a Context before any live
 * updates arrive, and unregisterBroadcastReceiver undoes it. Broadcast handling runs in coroutines
 * on a private supervisor scope, serialised by one mutex. Network-callback updates all pass
 * through updateWifiIfChanged, which also creates Wi-Fi sockets bound to the current network
 * through createWifiSocket.
 */
package technology.cariad.cat.genx.wifi

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.os.Build
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * The initial states seed the flows before any broadcast is seen; both default to UNKNOWN, so the
 * hotspot address starts as null unless ENABLED is passed in.
 */
internal class WifiManagerImpl internal constructor(
    coroutineScope: CoroutineScope,
    initialWifiState: WifiState = WifiState.UNKNOWN,
    initialAccessPointState: AccessPointState = AccessPointState.UNKNOWN
) : WifiManager {

    /**
     * Clears the published connection; reached from updateWifiIfChanged only when the new value is
     * null.
     */
    private fun onWifiDisconnected() {
        connectedWifi.value?.let { wifi ->
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Info, { "onWifiDisconnected(): Disconnected from $wifi" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
        }
        _connectedWifi.value = null
    }

    /**
     * Adding a parentless SupervisorJob replaces the Job of the given scope, so a failing child
     * coroutine does not cancel its siblings or the caller's job.
     */
    val scope = (coroutineScope + CoroutineName("WifiManager") + SupervisorJob()).let {
        // Logs any uncaught coroutine failure before rethrowing it, so the failure is recorded and
        // still propagates.
        it + CoroutineExceptionHandler { _, throwable ->
            logWarn("GenX_Wifi", throwable) { "handleException(): Uncaught exception occurred in coroutines" }
            throw throwable
        }
    }

    /**
     * These two flags and the stored callback record what observeSystemWifiState registered, so a
     * later call or unregisterBroadcastReceiver can undo exactly that.
     */
    private var isBroadcastReceiverRegistered = false
    private var isNetworkCallbackRegistered = false
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Holds the current Wi-Fi connection, or null when none is known; written only through
     * updateWifiIfChanged and onWifiDisconnected.
     */
    private val _connectedWifi = MutableStateFlow<Wifi?>(null)
    override val connectedWifi = _connectedWifi.asStateFlow()

    private val _wifiState = MutableStateFlow(initialWifiState)
    override val wifiState = _wifiState.asStateFlow()

    /**
     * Must be declared before `_accessPointNetwork`, because that initializer calls
     * findAccessPointNetwork, which reads `accessPointState`.
     */
    private val _accessPointState = MutableStateFlow(initialAccessPointState)
    override val accessPointState = _accessPointState.asStateFlow()

    /**
     * Computed once at construction; afterwards it changes only when the access-point state moves
     * to ENABLED or DISABLED.
     */
    private val _accessPointNetwork = MutableStateFlow(findAccessPointNetwork())
    override val accessPointNetwork = _accessPointNetwork.asStateFlow()

    /**
     * The one receiver instance is registered for three actions, so a single unregisterReceiver
     * call removes all of them.
     */
    private val wifiBroadcastReceiver = object : WifiBroadcastReceiver() {
        // Serialises the coroutines launched by the three handlers, so a read-compare-write on a
        // state flow never interleaves with another handler's update.
        val mutex = Mutex()

        // The returned value is dropped; connectedWifi publishes any change itself through
        // updateWifiIfChanged inside its network callback.
        override fun onNetworkChanged(context: Context) {
            scope.launch {
                mutex.withLock {
                    connectedWifi(context)
                }
            }
        }

        override fun onWifiChanged(context: Context) {
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Verbose, { "onWifiChanged()" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
            // Launched because broadcast handlers run on the main thread and must return quickly,
            // while the work waits on the mutex.
            scope.launch {
                mutex.withLock {
                    val currentWifiState = _wifiState.value
                    val wifiState = context.wifiState

                    // Writes and logs only on a real change. Example: stored ENABLED and a fresh
                    // reading of ENABLED leaves the flow untouched and logs nothing.
                    if (currentWifiState != wifiState) {
                        LCCLog.log(
                            LogMessage(
                                "GenX_Wifi", LogLevel.Info,
                                { "onWifiChanged(): Wifi state changed from '${currentWifiState.name}' to '${wifiState.name}'" },
                                null, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                            )
                        )
                        _wifiState.value = wifiState
                    }
                }
            }
        }

        override fun onAccessPointStateChanged(context: Context) {
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Verbose, { "onAccessPointStateChanged()" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
            scope.launch {
                mutex.withLock {
                    val newAccessPointState = context.getAccessPointState()
                    val currentAccessPointState = _accessPointState.value

                    // The new state is stored before the branch below, because
                    // findAccessPointNetwork returns null unless `accessPointState` already reads
                    // ENABLED.
                    _accessPointState.value = newAccessPointState
                    if (newAccessPointState != currentAccessPointState) {
                        // Only ENABLED and DISABLED touch the hotspot address. Any other state
                        // (for example UNKNOWN) only logs and keeps the previous address.
                        when (newAccessPointState) {
                            AccessPointState.ENABLED -> {
                                LCCLog.log(
                                    LogMessage(
                                        "GenX_Wifi", LogLevel.Info, { "onAccessPointStateChanged(): Access point enabled" },
                                        null, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                                    )
                                )
                                // Re-scans the network interfaces so the address matches the
                                // hotspot that has just come up.
                                _accessPointNetwork.update {
                                    findAccessPointNetwork()
                                }
                            }

                            AccessPointState.DISABLED -> {
                                LCCLog.log(
                                    LogMessage(
                                        "GenX_Wifi", LogLevel.Info, { "onAccessPointStateChanged(): Access point disabled" },
                                        null, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                                    )
                                )
                                _accessPointNetwork.update {
                                    null
                                }
                            }

                            else -> LCCLog.log(
                                LogMessage(
                                    "GenX_Wifi", LogLevel.Debug,
                                    { "onAccessPointStateChanged(): AccessPointState = ${newAccessPointState}" },
                                    null, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                                )
                            )
                        }
                        _accessPointState.value = newAccessPointState
                    }
                }
            }
        }
    }

    /**
     * Returns the Wi-Fi currently reported by the system, or null when there is no
     * ConnectivityManager, Wi-Fi is off, or no answer arrives within 100 ms. As a side effect, an
     * answer that does arrive is also published to `connectedWifi`.
     */
    internal suspend fun connectedWifi(context: Context): Wifi? {
        val connectivityManager = context.connectivityManager ?: return null

        // First check whether WIFI is enabled at all. In case it is disabled return `null`
        if (!isWiFiEnabled(context)) {
            // isWiFiEnabled has also refreshed `_wifiState` at this point, so the disabled state
            // is already published.
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Debug, { "connectedWifi(): Wi-Fi is disabled -> Returning 'null'" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
            return null
        }

        // Use a coroutine continuation to asynchronously wait for the result obtained via callback
        return runCatching {
            // Registering a callback makes ConnectivityManager report Wi-Fi networks that already
            // match, so an answer normally arrives almost at once. The timeout covers the case
            // where none is reported.
            withTimeout(timeMillis = 100) {
                suspendCancellableCoroutine<Wifi?> { continuation ->
                    /**
                     * Registers a [ConnectivityManager.NetworkCallback] that resumes the continuation with the first reported Wi-Fi.
                     */
                    val networkCallback = object : ConnectivityManager.NetworkCallback() {
                        // Guards against unregistering twice, which ConnectivityManager rejects
                        // with an exception; both a callback and cancellation can try to
                        // unregister.
                        var unregistered = false

                        override fun onAvailable(network: Network) {
                            unregisterAndResumeContinuationOnceWith(wifiForNetwork(context, network))
                        }

                        override fun onLost(network: Network) {
                            unregisterAndResumeContinuationOnceWith(null)
                        }

                        override fun onUnavailable() {
                            unregisterAndResumeContinuationOnceWith(null)
                        }

                        // A continuation may be resumed only once, and several callbacks can fire
                        // (for example onAvailable and then onLost), so only the first one
                        // supplies the result.
                        var resumed = false

                        // Unregisters first so no further callbacks arrive, publishes the value to
                        // the shared flow, then resumes the suspended caller.
                        private fun unregisterAndResumeContinuationOnceWith(wifi: Wifi?) {
                            unregisterIfStillRegistered()

                            updateWifiIfChanged(wifi)

                            if (!resumed) {
                                resumed = true
                                continuation.resume(wifi)
                            }
                        }

                        fun unregisterIfStillRegistered() {
                            if (!unregistered) {
                                unregistered = true
                                runCatching { connectivityManager.unregisterNetworkCallback(this) }
                            }
                        }
                    }

                    val networkRequest = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build()

                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
                    // On timeout or caller cancellation the callback is still removed, so it is
                    // not left registered after this request ends.
                    continuation.invokeOnCancellation { networkCallback.unregisterIfStillRegistered() }
                }
            }
        }.getOrElse { throwable ->
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Verbose, { "connectedWifi(): Wi-Fi check timed out. -> Returning 'null'" },
                    throwable, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
            // Any failure, including the timeout, ends as null and leaves `connectedWifi`
            // unchanged.
            null
        }
    }

    /**
     * Succeeds only while a Wi-Fi with a non-null Network is published; otherwise it fails with
     * NotConnectedToWifi instead of throwing.
     */
    override fun createWifiSocket(serverIPAddress: Inet4Address, serverPort: Int): Result<WifiSocket> =
        connectedWifi.value?.network?.let { network ->
            Result.success(
                WifiSocketImpl(
                    serverIPAddress = serverIPAddress,
                    serverPort = serverPort,
                    network = network
                )
            )
        } ?: Result.failure(GenXError.Wifi.NotConnectedToWifi)

    /**
     * Returns the IPv4 address of the local hotspot interface, or null when the access point is
     * not ENABLED, interfaces cannot be listed, or no interface qualifies.
     */
    internal fun findAccessPointNetwork(): InetAddress? {
        if (accessPointState.value != AccessPointState.ENABLED) {
            return null
        }

        LCCLog.log(
            LogMessage(
                "GenX_Wifi", LogLevel.Verbose, { "findAccessPointNetwork(): Try to find active hotspot network" }, null,
                this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
        )

        val accessPointNetwork = runCatching {
            // The `return null` in the fallback below is a non-local return from the whole
            // function, since runCatching and getOrElse are inline.
            NetworkInterface.getNetworkInterfaces()
        }.getOrElse { throwable ->
            logWarn("GenX_Wifi", throwable) { "findAccessPointNetwork(): Failed to get NetworkInterfaces" }
            return null
        }.iterator().asSequence()
            .sortedBy { it.name }
            .mapNotNull { inf ->
                inf.inetAddresses.toList().filterIsInstance<Inet4Address>().firstOrNull()
                    ?.let {
                        val isUpAndNotLoopback = runCatching {
                            inf.isUp && !inf.isLoopback
                        }.getOrElse { throwable ->
                            logWarn("GenX_Wifi", throwable) {
                                "findAccessPointNetwork(): Failed to find out if network is up or is not loopback"
                            }
                            // A failed up or loopback query skips only this interface, not the
                            // whole search.
                            return@mapNotNull null
                        }
                        if (isUpAndNotLoopback && (inf.name.startsWith("wlan") || inf.name.startsWith("tiwlan"))) {
                            Pair(inf, it)
                        } else null
                    }
            }.firstOrNull() ?: return null

        LCCLog.log(
            LogMessage(
                "GenX_Wifi", LogLevel.Info,
                { "findAccessPointNetwork(): HotspotNetwork (${accessPointNetwork.first}) address is ${accessPointNetwork.second}" },
                null, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
        )

        return accessPointNetwork.second
    }

    private fun wifiInfoFromConnectionInfo(context: Context): WifiInfo? {
        val wifiManager = context.wifiManager
        return wifiManager?.connectionInfo
    }

    /**
     * `transportInfo` exists only from Android Q, which is why wifiForNetwork calls this only on Q
     * and above.
     */
    private fun wifiInfoFromWifiNetwork(context: Context, network: Network): WifiInfo? {
        val connectivityManager = context.connectivityManager
        return connectivityManager?.getNetworkCapabilities(network)?.transportInfo as? WifiInfo
    }

    override fun isWiFiDirectSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)

    /**
     * Reads the live system state and, as a side effect, publishes it to `_wifiState` when it
     * differs. A missing WifiManager counts as UNKNOWN, and ENABLING already counts as enabled.
     */
    override fun isWiFiEnabled(context: Context): Boolean {
        val state = context.wifiManager
            ?.wifiState?.let { WifiState.Companion.byStateInt(it) } ?: WifiState.UNKNOWN
        if (state != _wifiState.value) {
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Verbose, { "isWiFiEnabled(): Update wifi state" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
            _wifiState.value = state
        }
        return when (state) {
            WifiState.ENABLED,
            WifiState.ENABLING -> true
            else -> false
        }
    }

    override fun isWiFiSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

    /**
     * Can be called repeatedly: it first removes any earlier receiver and callback, so
     * registrations never pile up on the same instance.
     */
    override fun observeSystemWifiState(context: Context) {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi", LogLevel.Verbose, { "observeSystemWifiState()" }, null,
                this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
        )
        if (isBroadcastReceiverRegistered) {
            try {
                context.unregisterReceiver(wifiBroadcastReceiver)
            } catch (throwable: Throwable) {
                logWarn("GenX_Wifi", throwable) {
                    "observeSystemWifiState(): Failed to unregister previous registered WifiBroadcastReceiver $wifiBroadcastReceiver"
                }
            }
            isBroadcastReceiverRegistered = false
        }

        if (isNetworkCallbackRegistered) {
            networkCallback?.let {
                context.connectivityManager?.unregisterNetworkCallback(it)
            }
            isNetworkCallbackRegistered = false
        }

        // If the manager is missing, the method ends here with nothing registered, because the
        // earlier teardown already cleared both flags.
        val connectivityManager = context.connectivityManager
        if (connectivityManager == null) {
            logWarn("GenX_Wifi") {
                "observeSystemWifiState(): Cannot observe Wifi State since 'ConnectivityManager' not available"
            }
            isNetworkCallbackRegistered = false
            return
        }

        try {
            // The permission argument limits delivery to broadcasters holding
            // ACCESS_NETWORK_STATE, and the null scheduler delivers on the main thread.
            context.registerReceiver(
                /* receiver = */ wifiBroadcastReceiver,
                /* filter = */ IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION),
                /* broadcastPermission = */ Manifest.permission.ACCESS_NETWORK_STATE,
                /* scheduler = */ null
            )
        } catch (throwable: Throwable) {
            logWarn("GenX_Wifi", throwable) {
                "observeSystemWifiState(): Cannot observe Wifi State since due to failure in registering wifiBroadcastReceiver " + "for Intent ${android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION}"
            }
            // Nothing was registered yet at this point, so there is nothing to roll back.
            isBroadcastReceiverRegistered = false
            return
        }

        try {
            context.registerReceiver(
                /* receiver = */ wifiBroadcastReceiver,
                /* filter = */ IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION),
                /* broadcastPermission = */ Manifest.permission.ACCESS_NETWORK_STATE,
                /* scheduler = */ null
            )
        } catch (throwable: Throwable) {
            logWarn("GenX_Wifi", throwable) {
                "observeSystemWifiState(): Failed to register wifiBroadcastReceiver " + "for Intent ${android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION}"
            }
            // Rolls back the filter registered by the earlier call, because one unregister removes
            // every action of this receiver.
            runCatching { context.unregisterReceiver(wifiBroadcastReceiver) }
            isBroadcastReceiverRegistered = false
            return
        }

        try {
            // The hotspot state action is given as a literal string rather than a WifiManager
            // constant.
            context.registerReceiver(
                /* receiver = */ wifiBroadcastReceiver,
                /* filter = */ IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"),
                /* broadcastPermission = */ Manifest.permission.ACCESS_NETWORK_STATE,
                /* scheduler = */ null
            )
        } catch (throwable: Throwable) {
            logWarn("GenX_Wifi", throwable) {
                "observeSystemWifiState(): Failed to register wifiBroadcastReceiver " + "for Intent android.net.wifi.WIFI_AP_STATE_CHANGED"
            }
            runCatching { context.unregisterReceiver(wifiBroadcastReceiver) }
            isBroadcastReceiverRegistered = false
            return
        }

        // Set only after all three filters succeed, so the flag never reports a partly registered
        // receiver.
        isBroadcastReceiverRegistered = true

        // Unlike the one-shot callback in connectedWifi, this one stays registered and feeds every
        // change into updateWifiIfChanged until it is unregistered.
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                LCCLog.log(
                    LogMessage(
                        "GenX_Wifi", LogLevel.Info, { "networkCallback.onAvailable(): Network = $network" }, null,
                        this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                    )
                )
                val wifi = wifiForNetwork(context, network)
                updateWifiIfChanged(wifi)
            }

            override fun onLost(network: Network) {
                LCCLog.log(
                    LogMessage(
                        "GenX_Wifi", LogLevel.Info, { "networkCallback.onLost(): Network = $network" }, null,
                        this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                    )
                )
                updateWifiIfChanged(null)
            }

            override fun onUnavailable() {
                LCCLog.log(
                    LogMessage(
                        "GenX_Wifi", LogLevel.Verbose, { "networkCallback.onUnavailable()" }, null,
                        this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                    )
                )
                updateWifiIfChanged(null)
            }
        }

        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        try {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            // The callback is stored only after registration succeeds, so
            // unregisterBroadcastReceiver never tries to remove a callback that was never added.
            this@WifiManagerImpl.networkCallback = networkCallback
            isNetworkCallbackRegistered = true
        } catch (throwable: Throwable) {
            logWarn("GenX_Wifi", throwable) {
                "observeSystemWifiState(): Failed to register NetworkCallback " + "${this.networkCallback} on ConnectivityManager $connectivityManager"
            }
            this.networkCallback = null
            isNetworkCallbackRegistered = false
        }
    }

    override fun unregisterBroadcastReceiver(context: Context) {
        LCCLog.log(
            LogMessage(
                "GenX_Wifi", LogLevel.Verbose, { "unregisterBroadcastReceiver()" }, null,
                this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
        )
        // Unregistering a receiver that is not registered throws; this is logged and cleanup
        // continues with the network callback.
        try {
            context.unregisterReceiver(wifiBroadcastReceiver)
        } catch (throwable: Throwable) {
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Error, { "unregisterBroadcastReceiver(): Cannot unregister Wifi BroadcastReceiver" },
                    throwable, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
        }
        isBroadcastReceiverRegistered = false

        networkCallback?.let { networkCallback ->
            try {
                // unregisterNetworkCallback returns Unit, so the elvis branch runs only when no
                // ConnectivityManager is available.
                context.connectivityManager?.unregisterNetworkCallback(networkCallback)
                    ?: logWarn("GenX_Wifi") { "unregisterBroadcastReceiver(): 'ConnectivityManager' not available" }
            } catch (throwable: Throwable) {
                LCCLog.log(
                    LogMessage(
                        "GenX_Wifi", LogLevel.Error,
                        { "unregisterBroadcastReceiver(): Cannot unregister NetworkCallback $networkCallback" },
                        throwable, this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                    )
                )
            }
            this.networkCallback = null
        }
        isNetworkCallbackRegistered = false
    }

    /**
     * Publishes `wifi` only when it differs from the current value. A non-null value logs a
     * connection, and null goes through onWifiDisconnected.
     */
    internal fun updateWifiIfChanged(wifi: Wifi?) {
        val previousWifi = connectedWifi.value

        LCCLog.log(
            LogMessage(
                "GenX_Wifi", LogLevel.Verbose,
                { "updateWifiIfChanged(): previous wifi = $previousWifi, new wifi = $wifi" }, null,
                this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
            )
        )

        // Returns early only when both the values and their bssid match. Two nulls also count as
        // unchanged, so repeated onLost calls do nothing.
        if (previousWifi == wifi && previousWifi?.bssid == wifi?.bssid) {
            return
        }

        _connectedWifi.value = wifi
        if (wifi != null) {
            LCCLog.log(
                LogMessage(
                    "GenX_Wifi", LogLevel.Info, { "updateWifiIfChanged(): Connected to '$wifi'" }, null,
                    this.correctedClassFromThisDoNotUse(), Thread.currentThread().name
                )
            )
        } else {
            onWifiDisconnected()
        }
    }

    /**
     * Builds a Wifi from the network's link properties and WifiInfo. The link properties may be
     * null and are passed on as they are, and the result is null when no WifiInfo can be found.
     */
    internal fun wifiForNetwork(context: Context, network: Network) =
        context.connectivityManager?.getLinkProperties(network)
            .let { linkProperties ->
                (
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and above the per-network transport info is tried first, and
                        // WifiManager.connectionInfo is used when it yields nothing or on older
                        // releases.
                        wifiInfoFromWifiNetwork(context, network)
                    } else {
                        null
                    }
                    ?: wifiInfoFromConnectionInfo(context)
                )
                ?.wifi(linkProperties, network)
            }
}
