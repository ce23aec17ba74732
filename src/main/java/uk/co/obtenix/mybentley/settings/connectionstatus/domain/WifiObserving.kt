/*
 * Turns Android connectivity callbacks into a flow of WifiConnectionState values. The flow
 * registers a callback for networks with internet capability and sends the current state once
 * right away. On each onAvailable or onLost it resolves the whole state again from the active
 * network and ignores the callback's network argument. Closing the flow unregisters the callback.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import technology.cariad.cat.logger.L
import technology.cariad.cat.reachability.WifiManager
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.device.ServiceState
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

fun Context.wifiConnectionFlow(): Flow<WifiConnectionState> = callbackFlow {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val callback = buildNetworkCallback {
        trySend(resolveWifiState(connectivityManager))
    }

    val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()
    connectivityManager.registerNetworkCallback(request, callback)

    // Sent after registering, so collectors get a value even if no network event ever fires.
    trySend(resolveWifiState(connectivityManager))
    awaitClose {
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            L.logWarn(e) { "NetworkCallback was already unregistered" }
        }
    }
}

private fun resolveWifiState(connectivityManager: ConnectivityManager): WifiConnectionState {
    val activeNetwork = connectivityManager.activeNetwork
    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
    val wifiNetwork = WifiManager.connectedWifi.value
    val linkProperties = connectivityManager.getLinkProperties(activeNetwork)

    // Wi-Fi counts only if the active network uses Wi-Fi transport, WifiManager reports a current
    // network, and the link has addresses; absent link properties do not block it. Example: Wi-Fi
    // transport with an empty address list falls through to the cellular check.
    val hasWifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            && wifiNetwork != null
            && (linkProperties?.linkAddresses?.isNotEmpty() ?: true)

    if (hasWifi) {
        // The network name is only exposed with the permission granted and the location service enabled
        val networkName = wifiNetwork.ssid.takeIf {
            PermissionManager.hasLocationPermission() && DeviceConfiguration.getLocationServiceState().value is ServiceState.Enabled
        }
        return WifiConnectionState.ConnectedViaWifi(networkName)
    }

    // A cellular active network maps to ConnectedViaSmartphone; no active network or no
    // capabilities yields Disconnected.
    if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
        return WifiConnectionState.ConnectedViaSmartphone
    }

    return WifiConnectionState.Disconnected
}

private fun buildNetworkCallback(onChanged: () -> Unit) =
    object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = onChanged()
        override fun onLost(network: Network) = onChanged()
    }
