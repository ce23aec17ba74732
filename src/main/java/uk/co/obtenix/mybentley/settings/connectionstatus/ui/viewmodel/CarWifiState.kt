/*
 * Closed set of the two car Wi-Fi states, with no unknown value.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

sealed class CarWifiState {
    data object Connected : CarWifiState()
    data object Disconnected : CarWifiState()
}
