/*
 * Which maintenance sheet the root screen shows: the notice before a planned maintenance window,
 * or the blocking sheet while the backend is in maintenance.
 */
package uk.co.obtenix.mybentley.cms.data.model

enum class MaintenanceScreenType {
    PRE_INFORMATION,
    MAINTENANCE_MODE,
}
