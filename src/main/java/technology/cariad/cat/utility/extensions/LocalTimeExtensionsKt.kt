/*
 * Turns a LocalTime into a String through a given LocalTimeFormat, with a shortcut fixed to
 * HOUR_MINUTE.
 */
package technology.cariad.cat.utility.extensions

import java.time.LocalTime

import technology.cariad.cat.utility.time.LocalTimeFormat

fun LocalTime.formatLocalTime(
    format: LocalTimeFormat
): String =
    format.format(this)

fun LocalTime.formatLocalTimeHourMinute(): String =
    formatLocalTime(LocalTimeFormat.HOUR_MINUTE)
