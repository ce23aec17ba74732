/*
 * Holds the maintenance and pre-information windows read from the CMS, plus a switch that defaults
 * to enabled when the source gives none.
 */
package uk.co.obtenix.mybentley.cms.data.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

@Serializable(with = MaintenanceModeSerializer::class)
data class MaintenanceMode(
        val startDate: OffsetDateTime? = null,
        val endDate: OffsetDateTime? = null,
        val informationStartDate: OffsetDateTime? = null,
        val informationEndDate: OffsetDateTime? = null,
        var isMaintenanceModeEnabled: Boolean = true
)
