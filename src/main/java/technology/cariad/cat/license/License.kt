package technology.cariad.cat.license

/**
 * Holds a single license
 */
data class License(
    val licenseText: String,
    val name: String?,
    val version: String?,
    val licenseStatus: String?
)
