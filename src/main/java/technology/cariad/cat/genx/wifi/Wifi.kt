/*
 * Describes a connected Wi-Fi network, with equality that tolerates a hidden bssid.
 */
package technology.cariad.cat.genx.wifi

import android.net.Network
import java.net.Inet4Address

data class Wifi(
    val ssid: String,
    val bssid: String,
    val ipAddress: Inet4Address,
    val dnsSearchDomain: String?,
    val network: Network?
) {

    /**
     * Equal when ssid, ipAddress, dnsSearchDomain and network all match, and the bssids either
     * match or one is the placeholder. E.g. "aa:bb:cc:dd:ee:ff" and the placeholder compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Wifi

        if (ssid != other.ssid) return false
        if (ipAddress != other.ipAddress) return false
        if (dnsSearchDomain != other.dnsSearchDomain) return false
        if (network != other.network) return false
        if (bssid != other.bssid) {

            // If either bssid is hidden, the bssid is not compared.
            if (bssid != "02:00:00:00:00:00" && other.bssid != "02:00:00:00:00:00") return false
        }

        return true
    }

    /**
     * Combines ssid, ipAddress and dnsSearchDomain with the usual 31 multiplier. A null
     * dnsSearchDomain adds 0, and network is left out. bssid is left out too, because equals
     * lets the placeholder match any bssid.
     */
    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + ipAddress.hashCode()
        result = 31 * result + (dnsSearchDomain?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Wifi(ssid='$ssid', bssid='$bssid', ipAddress=${ipAddress.hostAddress}, dnsSearchDomain=$dnsSearchDomain, network=$network)"
}
