/*
 * Defines the broadcast action string for access-point state changes.
 */
package technology.cariad.cat.genx.wifi

const val WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"
