/*
 * Describes one vehicle's identity and HMI setup as immutable values, and derives convenience
 * flags and an hmiKey from them once at construction. The flags test hmiBase against the HmiBase
 * singletons and hmiLayout against exact, case-sensitive strings, so a layout of "High" sets none
 * of the high-layout flags. equals() and hashCode() cover exactly the twelve constructor
 * properties; the derived values follow from these and are left out.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Locale
import technology.cariad.cat.rhmi.service.OEM

class Vehicle(
    val vin: String? = null,
    val oem: OEM,
    val region: String? = null,
    val platform: HmiPlatform,
    val platformVersion: String? = null,
    val platformRevision: String? = null,
    val locale: Locale? = null,
    val unitRevision: String? = null,
    val hmiBase: HmiBase,
    val hmiLayout: String? = null,
    val xResolution: Int? = null,
    val yResolution: Int? = null,
) {
    /**
     * Each layout flag needs both parts to match: MIB2Evo with layout "high" sets only
     * isEvoHighLayout, and a null layout sets none of them.
     */
    val isQuattroHighLayout: Boolean = hmiBase == HmiBase.MIB2Quattro && hmiLayout == "high"
    val isEvoLowLayout: Boolean = hmiBase == HmiBase.MIB2Evo && hmiLayout == "low"
    val isEvoHighLayout: Boolean = hmiBase == HmiBase.MIB2Evo && hmiLayout == "high"
    val isEvoHighTTLayout: Boolean = hmiBase == HmiBase.MIB2Evo && hmiLayout == "highTT"
    val isPagHighLayout: Boolean = hmiBase == HmiBase.MIB2Pag && hmiLayout == "high"

    val isPag2HighLayout: Boolean = hmiBase == HmiBase.MIB2Pag2 && hmiLayout == "high"
    val isMib1 = hmiBase == HmiBase.MIB1

    val isEvo = hmiBase == HmiBase.MIB2Evo


    /**
     * Joins name, not toString(): MIB3_HIGH with layout "high" gives "MIB3H-high", and with no
     * layout just "MIB3H".
     */
    val hmiKey = if (hmiLayout == null) hmiBase.name
    else "${hmiBase.name}-${hmiLayout}"

    val isHmiSdkOrRhmi: Boolean =
        platform == HmiPlatform.HMISDK || platform == HmiPlatform.RHMI

    val isRhmi: Boolean = platform == HmiPlatform.RHMI

    val isHmiSdkOrWebApps: Boolean =
        platform == HmiPlatform.HMISDK || platform == HmiPlatform.WEBAPPS

    /**
     * Uses the same test as isRhmi, so the two flags are always equal.
     */
    val isRhmiPlatform: Boolean = platform == HmiPlatform.RHMI

    val isHmiSdk: Boolean = platform == HmiPlatform.HMISDK

    val isWebApps: Boolean = platform == HmiPlatform.WEBAPPS

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Vehicle) return false

        if (vin != other.vin) return false
        if (oem != other.oem) return false
        if (region != other.region) return false
        if (platform != other.platform) return false
        if (platformVersion != other.platformVersion) return false
        if (platformRevision != other.platformRevision) return false
        if (locale != other.locale) return false
        if (unitRevision != other.unitRevision) return false
        // Compared with HmiBase equality, so an Unknown base matches only the very same instance.
        if (hmiBase != other.hmiBase) return false
        if (hmiLayout != other.hmiLayout) return false
        if (xResolution != other.xResolution) return false
        if (yResolution != other.yResolution) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the standard 31-multiplier combination with null properties counted as 0, over the
        // same properties that equals() compares, so equal vehicles always hash alike.
        var result = vin?.hashCode() ?: 0
        result = 31 * result + oem.hashCode()
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + platform.hashCode()
        result = 31 * result + (platformVersion?.hashCode() ?: 0)
        result = 31 * result + (platformRevision?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (unitRevision?.hashCode() ?: 0)
        result = 31 * result + hmiBase.hashCode()
        result = 31 * result + (hmiLayout?.hashCode() ?: 0)
        result = 31 * result + (xResolution?.hashCode() ?: 0)
        result = 31 * result + (yResolution?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Vehicle(vin=$vin, oem=$oem, region=$region, platform=$platform, platformVersion=$platformVersion, platformRevision=$platformRevision, locale=$locale, unitRevision=$unitRevision, hmiBase=$hmiBase, hmiLayout=$hmiLayout, xResolution=$xResolution, yResolution=$yResolution)"
    }
}
