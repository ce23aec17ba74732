/*
 * Identifies a Wi-Fi client by address, port and vin, plus an optional advertisement payload that
 * is compared by content.
 */
package technology.cariad.cat.genx.wifi

import java.net.Inet4Address

data class WifiClientInformation(
    val address: Inet4Address,
    val port: Int,
    val vin: String,
    val advertisement: ByteArray?
) {

    val identifier: String get() = "$address:$port-$vin"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WifiClientInformation
        if (address != other.address) return false
        if (port != other.port) return false
        if (vin != other.vin) return false
        // contentEquals is true when both arrays are null or both hold the same bytes, so two
        // clients without an advertisement can be equal.
        if (advertisement contentEquals other.advertisement) return true
        return false
    }

    override fun hashCode(): Int {
        var result = port
        result = 31 * result + address.hashCode()
        result = 31 * result + vin.hashCode()
        // contentHashCode agrees with contentEquals and gives 0 for a null array.
        result = 31 * result + advertisement.contentHashCode()
        return result
    }
}
