/*
 * Decides from the current time which maintenance screen applies, and whether the user has already
 * acknowledged the pre-information notice. The acknowledgement is stored in preferences as the key
 * of the information window.
 */
package uk.co.obtenix.mybentley.cms.data.model

import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.isBetween
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

// Identifies the information window; compared with the stored acknowledgement.
fun MaintenanceMode?.toKey(): String = "${(713 + this?.informationStartDate.hashCode()) * 31 + this?.informationEndDate.hashCode()}"

/**
 * The maintenance window is checked first, so if the current time falls in both windows the result
 * is MAINTENANCE_MODE.
 */
fun MaintenanceMode.screenTypeFor(): MaintenanceScreenType? =
        when {
            nowOffsetDateTime.isBetween(startDate, endDate) -> MaintenanceScreenType.MAINTENANCE_MODE
            nowOffsetDateTime.isBetween(informationStartDate, informationEndDate) -> MaintenanceScreenType.PRE_INFORMATION
            else -> null
        }

/**
 * A null receiver or a disabled switch gives false, whatever the dates say.
 */
fun MaintenanceMode?.isMaintenanceActive() = this?.isMaintenanceModeEnabled == true && this?.screenTypeFor() == MaintenanceScreenType.MAINTENANCE_MODE

fun MaintenanceMode?.shouldShowPreInformation(): Boolean {
    val isPreInformation = this?.screenTypeFor() == MaintenanceScreenType.PRE_INFORMATION
    // The stored key only matches the current window, so changing either information date shows
    // the notice again.
    val hasAcknowledged = this?.toKey() == Preferences.preMigrationInformationDatesAcknowledged.value

    return this?.isMaintenanceModeEnabled == true && isPreInformation && !hasAcknowledged
}
