/*
 * Wi-Fi status variants, each carrying its label's string resource; only the Wi-Fi variant carries
 * a network name, which may be null.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.domain

import uk.co.obtenix.mybentley.R

sealed class WifiConnectionState(val stringResId: Int) {
    class ConnectedViaWifi(val networkName: String?) : WifiConnectionState(R.string.wifi_state_connected_via_wifi)
    data object ConnectedViaSmartphone : WifiConnectionState(R.string.wifi_state_connected_via_smartphone)
    data object Disconnected : WifiConnectionState(R.string.wifi_state_disconnected)
}
