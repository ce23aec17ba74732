/*
 * Wraps a registered NSD service record together with its optional resolved form, so that later
 * discovery callbacks can be matched back to it and its TXT attributes read. Matching goes through
 * matchesService, and attribute reads go through getAttribute, which return null until
 * resolvedServiceInfo has been set.
 */
package technology.cariad.cat.rhmi.discovery.bonjour

import android.net.nsd.NsdServiceInfo

/**
 * Combines Bonjour service discovery information. The service attributes are
 * read from the [resolvedServiceInfo], the [registeredServiceInfo] is used to
 * match services by name and type.
 */
data class BonjourServiceInfo(
    val registeredServiceInfo: NsdServiceInfo,
    var resolvedServiceInfo: NsdServiceInfo? = null
) {

    /**
     * Checks if the given NSD service info object matches the service info in this class.
     * @param nsdServiceInfo    The service info object to compare.
     * @return                  Whether the objects match.
     */
    infix fun matchesService(nsdServiceInfo: NsdServiceInfo): Boolean {
        // Match on attributes.
        if (resolvedServiceInfo?.attributes == nsdServiceInfo.attributes
            && resolvedServiceInfo?.port == nsdServiceInfo.port
        ) {
            // An attribute and port match returns true even when the service name or type differs.
            return true
        }

        // Match on service info.
        if (registeredServiceInfo.serviceName != nsdServiceInfo.serviceName) {
            // Without an attribute match, both the name and the type of the registered record must
            // be equal.
            return false
        }
        if (registeredServiceInfo.serviceType != nsdServiceInfo.serviceType) {
            return false
        }

        return true
    }

    /**
     * Returns the attribute for the given key from the service.
     * @param key   The attribute key to query for.
     * @return      The attribute value or null.
     */
    fun getAttribute(key: String): String? {
        // Null if the service is not yet resolved or the key is missing; the raw attribute bytes
        // are decoded as UTF-8.
        return resolvedServiceInfo?.attributes
            ?.get(key)
            ?.toString(Charsets.UTF_8)
    }
}
