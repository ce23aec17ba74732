/*
 * Holds one discovered mock server as name, host and port strings, built from a resolved network
 * service record by fromServiceInfo. Servers are compared by value so the discovery list can spot
 * duplicates and remove lost entries.
 */
package uk.co.obtenix.mybentley.gem.wiremock

import android.net.nsd.NsdServiceInfo
import android.os.Build

class WiremockServer(
    val serverName: String,
    val hostAddress: String,
    val port: String
) {
    val hostAndPort: String
        get() = "$hostAddress:$port"

    companion object {
        /**
         * Returns null when the service has no name or host. On API 34 and later the first of the
         * resolved host addresses is used; on older versions the single legacy host field is used.
         */
        fun fromServiceInfo(serviceInfo: NsdServiceInfo): WiremockServer? {
            val serviceName = serviceInfo.serviceName
            val hostAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("NewApi")
                serviceInfo.hostAddresses.firstOrNull()
            } else {
                @Suppress("DEPRECATION")
                serviceInfo.host
            }
            val port = serviceInfo.port

            if (serviceName != null && hostAddress != null) {
                return WiremockServer(serviceName, hostAddress.hostName, port.toString())
            }

            return null
        }
    }

    /**
     * Two servers are equal only when name, host and port all match, and hashCode combines those
     * same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WiremockServer) return false

        if (this.serverName != other.serverName) return false
        if (this.hostAddress != other.hostAddress) return false
        if (this.port != other.port) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serverName.hashCode()
        result = 31 * result + hostAddress.hashCode()
        result = 31 * result + port.hashCode()
        return result
    }

    override fun toString(): String = "WiremockServer(name=$serverName, address=$hostAddress, port=$port)"
}
