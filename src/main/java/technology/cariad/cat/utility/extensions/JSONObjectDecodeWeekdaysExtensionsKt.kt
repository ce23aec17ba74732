/*
 * Converts a required array of exact DayOfWeek names into a set of DayOfWeek values, skipping null
 * entries.
 */
package technology.cariad.cat.utility.extensions

import java.time.DayOfWeek
import org.json.JSONObject

internal fun JSONObject.decodeWeekdays(key: String, vararg additionalKeys: String):Set<DayOfWeek>{
    return this.decodeJsonArrayList(key, *additionalKeys).mapNotNull { it?.let { name -> DayOfWeek.valueOf(name) } }.toSet()
}
