/*
 * Follows the phone's wifi: the connected network (resolved to ssid, IPv4 address and DNS search
 * domain), the wifi radio state and the access point state, each published as a state flow.
 * Tracking is switched by setWifiTrackingEnabled: in the foreground a network callback and a
 * broadcast receiver keep the flows current, in the background WifiJobService polls, and disabled
 * tracking unregisters both.
 */
package technology.cariad.cat.reachability

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import androidx.lifecycle.Lifecycle
import java.net.InetAddress
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logWarn

object WifiManager {

    /**
     * A connected wifi network.
     */
    data class Wifi(
        val ssid: String,
        val bssid: String?,
        val ipAddress: InetAddress,
        val dnsSearchDomain: String?
    )

    enum class AccessPointState { UNKNOWN, DISABLING, DISABLED, ENABLING, ENABLED, FAILED }

    enum class WifiState { ENABLED, ENABLING, DISABLED, DISABLING, UNKNOWN }

    /**
     * How long awaitConnectedWifi waits for the first network callback.
     */
    private const val AWAIT_TIMEOUT_MILLIS = 5_000L

    internal const val defaultPollInterval: Long = 60_000L

    internal val baseContext: CoroutineContext = SupervisorJob()

    internal val scope = WifiScope()

    internal var lifecycleObserver: WifiLifecycleObserver? = null

    private var networkCallback: WifiNetworkCallback? = null

    private var broadcastReceiver: BroadcastReceiver? = null

    private val connectedWifiState = MutableStateFlow<Wifi?>(null)
    val connectedWifi: StateFlow<Wifi?> = connectedWifiState.asStateFlow()

    private val accessPointStateValue = MutableStateFlow(AccessPointState.UNKNOWN)
    val accessPointState: StateFlow<AccessPointState> = accessPointStateValue.asStateFlow()

    private val wifiStateValue = MutableStateFlow(WifiState.UNKNOWN)
    val wifiState: StateFlow<WifiState> = wifiStateValue.asStateFlow()

    internal fun jobId(): Int = 0x57494649

    /**
     * Switches wifi tracking on or off.
     */
    fun setWifiTrackingEnabled(context: Context, enabled: Boolean) {
        WifiTrackingToggle(enabled, context.applicationContext)()
    }

    /**
     * Foreground (RESUMED) tracks through callbacks, any other state polls with WifiJobService,
     * and a null state (tracking disabled) stops both.
     */
    internal fun updateWifiTracking(context: Context, lifecycleState: Lifecycle.State?) {
        logDebug("Reachability") { "updateWifiTracking(): lifecycleState = $lifecycleState" }
        when {
            lifecycleState == null -> {
                stopMonitoring()
                WifiJobService.stop(context)
            }
            lifecycleState.isAtLeast(Lifecycle.State.RESUMED) -> {
                WifiJobService.stop(context)
                startMonitoring(context)
            }
            else -> {
                stopMonitoring()
                WifiJobService.schedule(context)
            }
        }
    }

    internal fun startMonitoring(context: Context) {
        scope.launch { StartOrStopWifiTrackingAction(context)() }
    }

    /**
     * Unregisters the callbacks; the result tells the job scheduler not to reschedule.
     */
    internal fun stopMonitoring(): Boolean {
        networkCallback?.let { callback ->
            runCatching { callbackContext?.getConnectivityManager()?.unregisterNetworkCallback(callback) }
        }
        broadcastReceiver?.let { receiver -> runCatching { callbackContext?.unregisterReceiver(receiver) } }
        networkCallback = null
        broadcastReceiver = null
        return false
    }

    private var callbackContext: Context? = null

    internal fun registerNetworkCallbackAndWifiBroadcastReceiver(context: Context) {
        val appContext = context.applicationContext
        if (networkCallback == null) {
            val manager = appContext.getConnectivityManager() ?: return
            val callback = WifiNetworkCallback(appContext)
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            manager.registerNetworkCallback(request, callback)
            networkCallback = callback
        }
        if (broadcastReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    notifyWifiChanged(context)
                }
            }
            val filter = IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(WIFI_AP_STATE_CHANGED_ACTION)
            appContext.registerReceiver(receiver, filter)
            broadcastReceiver = receiver
        }
        callbackContext = appContext
    }

    /**
     * Reads the wifi radio and access point states into their flows.
     */
    internal fun notifyWifiChanged(context: Context) {
        wifiStateValue.value = wifiStateOf(context)
        accessPointStateValue.value = accessPointStateOf(context)
    }

    internal fun refreshWifi(context: Context) {
        scope.launch {
            updateConnectedWifi(findWifi(context))
            notifyWifiChanged(context)
        }
    }

    /**
     * Suspends until a wifi callback has answered, or sets no wifi when none answers in time.
     */
    internal suspend fun awaitConnectedWifi(context: Context) {
        val manager = context.getConnectivityManager() ?: return updateConnectedWifi(null)
        withTimeoutOrNull(AWAIT_TIMEOUT_MILLIS) { ConnectedWifiRequest(manager, context).await() }
            ?: updateConnectedWifi(findWifi(context))
    }

    internal fun updateConnectedWifi(wifi: Wifi?) {
        logDebug("Reachability") { "updateConnectedWifi(): wifi = $wifi" }
        connectedWifiState.value = wifi
    }

    /**
     * Resolves the wifi behind [network], or null if it is no usable wifi network.
     */
    @Suppress("DEPRECATION")
    internal fun wifiForNetwork(context: Context, network: Network): Wifi? {
        val manager = context.getConnectivityManager() ?: return null
        val capabilities = manager.getNetworkCapabilities(network) ?: return null
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return null
        val info = (capabilities.transportInfo as? WifiInfo) ?: context.getWifiManager()?.connectionInfo
        return info?.toWifi(manager.getLinkProperties(network))
    }

    /**
     * Looks up the wifi among the device's current networks.
     */
    @Suppress("DEPRECATION")
    suspend fun findWifi(context: Context): Wifi? {
        val manager = context.getConnectivityManager() ?: return null
        return manager.allNetworks.firstNotNullOfOrNull { wifiForNetwork(context, it) }
    }

    fun isConnectedToWifi(context: Context): Boolean {
        val manager = context.getConnectivityManager() ?: return false
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    fun isWifiEnabled(context: Context): Boolean = context.getWifiManager()?.isWifiEnabled == true

    fun isAccessPointEnabled(context: Context): Boolean =
        accessPointStateOf(context) == AccessPointState.ENABLED

    private fun wifiStateOf(context: Context): WifiState = when (context.getWifiManager()?.wifiState) {
        android.net.wifi.WifiManager.WIFI_STATE_ENABLED -> WifiState.ENABLED
        android.net.wifi.WifiManager.WIFI_STATE_ENABLING -> WifiState.ENABLING
        android.net.wifi.WifiManager.WIFI_STATE_DISABLED -> WifiState.DISABLED
        android.net.wifi.WifiManager.WIFI_STATE_DISABLING -> WifiState.DISABLING
        else -> WifiState.UNKNOWN
    }

    /**
     * The access point state is no public API: it is read through getWifiApState, whose codes run
     * from 10 (disabling) to 14 (failed).
     */
    @SuppressLint("PrivateApi")
    private fun accessPointStateOf(context: Context): AccessPointState {
        val code = try {
            val manager = context.getWifiManager() ?: return AccessPointState.UNKNOWN
            manager.javaClass.getMethod("getWifiApState").invoke(manager) as? Int
        } catch (throwable: Throwable) {
            logWarn("Reachability", throwable) { "accessPointStateOf(): Failed to get the access point state" }
            null
        }
        return when (code) {
            10 -> AccessPointState.DISABLING
            11 -> AccessPointState.DISABLED
            12 -> AccessPointState.ENABLING
            13 -> AccessPointState.ENABLED
            14 -> AccessPointState.FAILED
            else -> AccessPointState.UNKNOWN
        }
    }

    private const val WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"
}
