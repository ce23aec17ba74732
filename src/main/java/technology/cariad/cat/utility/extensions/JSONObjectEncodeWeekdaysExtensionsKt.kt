package technology.cariad.cat.utility.extensions

import java.time.DayOfWeek

import org.json.JSONObject

// Weekdays

fun JSONObject.putWeekdays(
    weekdays: Set<DayOfWeek>?,
    key: String, vararg additionalKeys: String
) = putCollection(
    weekdays?.map(DayOfWeek::name),
    key, *additionalKeys
)
