/*
 * Exposes selected TXT attributes of a Bonjour service as properties and bases identity on those
 * values. Each getter reads the attribute anew from the shared BonjourServiceInfo, so the values
 * stay null until it has been resolved.
 */
package technology.cariad.cat.rhmi.discovery.bonjour

/**
 * A discovered mDNS service.
 */
class DiscoveredService(val serviceInfo: BonjourServiceInfo) {

    val oem: String?
        get() = serviceInfo.getAttribute("OEM")

    val region: String?
        get() = serviceInfo.getAttribute("Region")

    val buildname: String?
        get() = serviceInfo.getAttribute("Buildname")

    val viviVersion: String?
        get() = serviceInfo.getAttribute("viwi")

    val project: String?
        get() = serviceInfo.getAttribute("Project")

    val vin: String?
        get() = serviceInfo.getAttribute("VIN")

    override fun equals(other: Any?): Boolean {

        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        // Two services are equal when all six attributes render the same, whatever their host,
        // port or name; because the getters are live, the result can change once
        // resolvedServiceInfo is set.
        val otherService = other as DiscoveredService
        if (this.toString() != otherService.toString())
            return false

        return true
    }

    /**
     * Hashes the same string that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String {
        return buildString {
            append("DiscoveredService(")
            append("oem=${oem}, ")
            append("region=${region}, ")
            append("buildname=${buildname}, ")
            append("viviVersion=${viviVersion}, ")
            append("project=${project}, ")
            append("vin=${vin}")
            append(")")
        }
    }
}
