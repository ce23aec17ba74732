/*
 * Key names, the car2phone service type and a default client port, shared by the Bonjour discovery
 * code, and the contract of the discovery manager that WifiClientManager uses.
 */
package technology.cariad.cat.genx.wifi.bonjour

const val BONJOUR_SERVICE_KEY_ACCESS_POINT_IP = "apIP"

const val BONJOUR_SERVICE_KEY_WIFI_IP = "wifiIP"

const val BONJOUR_SERVICE_KEY_VIN = "VIN"

const val BONJOUR_SERVICE_KEY_PORT = "Port"

const val BONJOUR_SERVICE_KEY_ADVERTISEMENT = "advertisement"

const val EXPECTED_CAR2PHONE_SERVICE = "_car2phone._tcp"

/**
 * The same type with a trailing dot, so it reads "_car2phone._tcp.".
 */
const val EXPECTED_CAR2PHONE_SERVICE_FOR_DISCOVERY = "$EXPECTED_CAR2PHONE_SERVICE."

const val DEFAULT_PORT_FOR_CLIENT = 43250

/**
 * Finds car2phone services of vehicles in the current Wi-Fi over Bonjour and publishes them as
 * potential Wi-Fi clients.
 */
interface BonjourDiscoveryManager : java.io.Closeable {
    val discoveredWifiClients: kotlinx.coroutines.flow.StateFlow<List<technology.cariad.cat.genx.wifi.WifiClientInformation>>
    val isBonjourScanningActive: Boolean

    fun startBonjourDiscovery(): Result<Unit>
    fun stopBonjourDiscovery()
    fun refreshResolvedServices()
}
