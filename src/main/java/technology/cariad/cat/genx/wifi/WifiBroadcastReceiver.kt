/*
 * Defines the broadcast action string for access-point state changes, and the receiver that
 * turns the network, Wi-Fi and access-point broadcasts into one callback each.
 */
package technology.cariad.cat.genx.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

const val WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"

abstract class WifiBroadcastReceiver : BroadcastReceiver() {
    abstract fun onNetworkChanged(context: Context)
    abstract fun onWifiChanged(context: Context)
    abstract fun onAccessPointStateChanged(context: Context)

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION -> onNetworkChanged(context)
            android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION -> onWifiChanged(context)
            WIFI_AP_STATE_CHANGED_ACTION -> onAccessPointStateChanged(context)
        }
    }
}
