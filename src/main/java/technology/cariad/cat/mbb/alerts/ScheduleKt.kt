/*
 * Converts between sets of DayOfWeek and the three-letter English day names used in schedule JSON,
 * in both directions.
 */
@file:JvmName("ScheduleKt")

package technology.cariad.cat.mbb.alerts

import java.time.DayOfWeek
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.putAll

/**
 * Drops null entries, collapses repeated names into one day, and throws JSONException for any
 * other string. For example, Mon, Mon, Sat gives MONDAY and SATURDAY.
 */
internal fun JSONObject.parseWeekdays(key: String, vararg keys: String): Set<DayOfWeek> =
	this.decodeJsonArrayList(key, *keys).filterNotNull().map { weekday ->
		when (weekday) {
			"Fri" -> DayOfWeek.FRIDAY
			"Mon" -> DayOfWeek.MONDAY
			"Sat" -> DayOfWeek.SATURDAY
			"Sun" -> DayOfWeek.SUNDAY
			"Thu" -> DayOfWeek.THURSDAY
			"Tue" -> DayOfWeek.TUESDAY
			"Wed" -> DayOfWeek.WEDNESDAY
			else -> throw JSONException("Wrong element $weekday in weekdays array")
		}
	}.toSet()

/**
 * The when covers every DayOfWeek value, so each day maps to exactly one name, in the set's
 * iteration order.
 */
internal fun Set<DayOfWeek>.serializeWeekdays(): JSONArray =
	JSONArray().putAll(
		values = map { weekday ->
			when(weekday) {
				DayOfWeek.FRIDAY -> "Fri"
				DayOfWeek.MONDAY -> "Mon"
				DayOfWeek.SATURDAY -> "Sat"
				DayOfWeek.SUNDAY -> "Sun"
				DayOfWeek.THURSDAY -> "Thu"
				DayOfWeek.TUESDAY -> "Tue"
				DayOfWeek.WEDNESDAY -> "Wed"
			}
		}
	)
