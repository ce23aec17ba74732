/*
 * Names a weekday as the connected-vehicle backend writes it: the English day name in lower case,
 * e.g. "monday". DayOfWeekSerializer writes it and reads it back ignoring case.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.DayOfWeek
import java.util.Locale

internal fun DayOfWeek.dayOfWeekName(): String = name.lowercase(Locale.ROOT)
