/*
 * Names the two kinds of incompatibility: application version and antenna version.
 */
package technology.cariad.cat.genx

enum class SoftwareStackIncompatibility {
    APPLICATION_VERSION,
    ANTENNA_VERSION,
}
