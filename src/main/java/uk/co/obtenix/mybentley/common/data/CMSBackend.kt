/*
 * Which content management system serves the dynamic configuration: the legacy JSON download or
 * Flagsmith.
 */
package uk.co.obtenix.mybentley.common.data

enum class CMSBackend {
    LEGACY,
    FLAGSMITH,
}
