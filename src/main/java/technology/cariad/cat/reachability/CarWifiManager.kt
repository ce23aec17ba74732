/*
 * Only the hotspot variant compares its wifi by equality; an access point never matches.
 */
package technology.cariad.cat.reachability

/**
 * Checks whether the received wifi is the car wifi.
 */
fun CarWifi.matchesWifi(wifi: WifiManager.Wifi): Boolean {

    return when (val carWifi = this) {

        is CarWifi.AccessPoint -> false
        is CarWifi.MibWifi -> carWifi.mibWifi == wifi
    }
}
