/*
 * Models two kinds of car wifi: a fixed access point whose type is always MIB_ACCESS_POINT, and a
 * hotspot that carries the found wifi together with a type chosen by the caller.
 */
package technology.cariad.cat.reachability

/**
 * The MIB Wifi types that can be found.
 */
sealed class CarWifi {
    abstract val type: CarWifiType

    /**
     * The MIB Car Access Point found.
     */
    data object AccessPoint : CarWifi() {
        override val type: CarWifiType = CarWifiType.MIB_ACCESS_POINT
    }

    /**
     * The MIB Car Hotspot found.
     * @param mibWifi The wifi that contains information about it.
     */
    data class MibWifi(
        val mibWifi: WifiManager.Wifi,
        override val type: CarWifiType
    ) : CarWifi()
}
