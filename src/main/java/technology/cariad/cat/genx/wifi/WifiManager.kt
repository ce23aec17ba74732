/*
 * Contract for the phone's Wi-Fi layer. StateFlows carry the connected network, access-point
 * state, adapter state and access-point address. The methods check capabilities, start and stop
 * system-state observation through a broadcast receiver, and open sockets to a server address.
 */
package technology.cariad.cat.genx.wifi

import android.content.Context
import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.flow.StateFlow

interface WifiManager {
    val connectedWifi: StateFlow<Wifi?>
    val accessPointState: StateFlow<AccessPointState>
    val wifiState: StateFlow<WifiState>
    val accessPointNetwork: StateFlow<InetAddress?>

    fun isWiFiSupported(context: Context): Boolean
    fun isWiFiDirectSupported(context: Context): Boolean
    fun isWiFiEnabled(context: Context): Boolean

    fun observeSystemWifiState(context: Context)
    fun unregisterBroadcastReceiver(context: Context)

    fun createWifiSocket(serverIPAddress: Inet4Address, serverPort: Int): Result<WifiSocket>
}
