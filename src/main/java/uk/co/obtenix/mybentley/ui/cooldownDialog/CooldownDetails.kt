/*
 * Holds the texts, end time and duration format settings that a cooldown dialog needs to show its
 * countdown.
 */
package uk.co.obtenix.mybentley.ui.cooldownDialog

import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.common.formatter.DurationUnit

data class CooldownDetails(
    val header: String,
    val description: String,
    val endTime: OffsetDateTime,
    val timeFormat: DurationUnit,
    val timeUnitCount: Int
)
