/*
 * Maps a loosely typed packet map into a Vehicle by reading each key separately. A missing or
 * wrongly typed value falls back to a fixed default instead of failing. String.toHmiBase resolves
 * the hmiBase text, and fromPacket calls it only for non-blank values.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Locale
import technology.cariad.cat.rhmi.service.OEM

internal fun String.toHmiBase(): HmiBase? {
    val hmiBases = listOf(
        HmiBase.MIB1,
        HmiBase.MIB2Quattro,
        HmiBase.MIB2Evo,
        HmiBase.MIB2Pag,
        HmiBase.MIB2Pag2,
        HmiBase.MIB2PREvo,
        HmiBase.MIB2PAdi,
        HmiBase.MIB2BY,
        HmiBase.MIB2BY2,
        HmiBase.MIB3_BASIC,
        HmiBase.MIB3_HIGH,
        HmiBase.MIB3_PREMIUM
    )
    // The match is exact and case-sensitive against entry names, so "MIB3_HIGH" resolves but
    // "mib3_high" becomes Unknown("mib3_high"); the result is never null.
    return hmiBases.firstOrNull {
        this == it.name
    } ?: HmiBase.Unknown(this)
} 

internal fun fromPacket(packet: Map<*, *>?): Vehicle? {
    if (packet == null) return null

    val vinValue = packet["vin"] as? String
    // A VIN is dropped when it is blank or contains a hyphen.
    val vin = vinValue?.takeIf { it.isNotBlank() && !it.contains("-") }
    val oem = (packet["oem"] as? String)?.let { OEM.fromCode(it) } ?: OEM.AUDI

    val platform = HmiPlatform.values()
        .firstOrNull { it.platformName.equals(packet["platform"] as? String, ignoreCase = true) }
        ?: HmiPlatform.RHMI
    // "version" wins over "rHMIVersion" when both are present.
    val versionNumber = packet["version"] as? String ?: packet["rHMIVersion"] as? String
    // Only the first ";"-separated entry is used: "de_DE;en_GB" keeps "de_DE", which becomes
    // "de-DE" and splits to ["de", "DE"].
    val language = (packet["lan"] as? String)?.split(";")?.firstOrNull()?.replace("_", "-")?.split("-")
    // A missing, non-string or blank hmiBase gives MIB1, while unmatched non-blank text is kept as
    // Unknown.
    val hmiBase =  (packet["hmiBase"] as? String)?.let {
        if(it.isNotBlank())
            it.toHmiBase() ?: HmiBase.MIB1
        else HmiBase.MIB1
    } ?: HmiBase.MIB1
    val hmiLayout = packet["hmiLayout"] as? String ?: "high"
    val rhmiRevision = packet["rHMIRevision"] as? String
    // Two or more parts give a language and an upper-cased country, such as Locale("de", "DE"); a
    // single part "en" gives Locale("en").
    val locales = language?.let {
        if (it.size > 1) {
            Locale(it[0], it[1].uppercase(Locale.US))
        }
        else {
            Locale(it[0])
        }
    }
    val revision =  packet["revision"] as? String
    // Only Int values are taken, so a Long, Double or String resolution becomes 0.
    val xRes =  packet["xres"] as? Int ?: 0
    val yRes =  packet["yres"] as? Int ?: 0

    return Vehicle(
        vin = vin,
        oem = oem,
        platformVersion = versionNumber,
        platform = platform,
        platformRevision = rhmiRevision,
        locale = locales,
        unitRevision = revision,
        hmiBase = hmiBase,
        hmiLayout = hmiLayout,
        xResolution = xRes,
        yResolution = yRes
    )
}
