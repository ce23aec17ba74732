/*
 * Converts between DayOfWeek sets and JSON integer lists, where Monday is 1 and Sunday is 7. It
 * also gives locale-aware weekday orderings and narrow labels, and finds the next date-time where
 * a weekday set and a time of day coincide. Locale.getDefault decides both the first day of the
 * week and the labels, so results follow the device locale.
 */
package uk.co.obtenix.mybentley.util.kotlin

import androidx.annotation.CheckResult
import java.time.DayOfWeek
import java.time.Duration
import java.time.OffsetDateTime
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.utility.extensions.decodeIntList
import technology.cariad.cat.utility.extensions.putCollectionOmitNull

/**
 * Puts a list of [DayOfWeek] by it's weekday number (1 for Monday - 7 for Sunday).
 *
 * @param weekdays set of [DayOfWeek] to put
 * @param key the key to put the list under
 * @param additionalKeys additional keys to put, in order of preference (see [JSONObject.decodeIntList])
 */
@CheckResult
fun JSONObject.putWeekdays(weekdays: Set<DayOfWeek>?, key: String, vararg additionalKeys: String): JSONObject =
    putCollectionOmitNull(
        weekdays?.map { it.value },
        key,
        *additionalKeys
    )

/**
 * Get a list of days of the week from the first day of the week onwards to the "first day of the week".
 */
@CheckResult
fun getWeekdaysFromFirstDay(): List<DayOfWeek> {
    val wf: WeekFields = WeekFields.of(Locale.getDefault())
    val firstDayOfWeek = wf.firstDayOfWeek
    // The range 0..7 is inclusive, giving eight entries with the first day at both ends; a
    // Monday-first locale gives Monday through Sunday, then Monday again.
    return (0L..7L).map { firstDayOfWeek.plus(it) }
}

/**
 * The narrow weekday name (e.g. 'Monday' = 'M').
 *
 * Careful when using it in the UI, especially for (Chinese) hanzi: the narrow string might not
 * be what people expect to see for the given [DayOfWeek.getDisplayName]
 */
fun DayOfWeek.narrowString(): String = getDisplayName(TextStyle.NARROW, Locale.getDefault())

/**
 * Retrieves a set of [DayOfWeek] objects decoded from the given JSON array.
 *
 * @receiver The JSONObject containing the JSON array.
 * @param key The key under which the JSON array is stored.
 * @param additionalKeys Optional additional keys to try if the primary key is not found.
 * @return A set of [DayOfWeek] objects corresponding to the values in the JSON array.
 */
@CheckResult
@Throws(JSONException::class)
fun JSONObject.getWeekdays(key: String, vararg additionalKeys: String) =
    decodeIntList(key, *additionalKeys)
        .let { intList -> DayOfWeek.values().filter { intList.contains(it.value) }.toSet() }

/**
 * Finds the next occurrence of the time for one of the given weekdays.
 *
 * @param time The desired time of day for the occurrence.
 * @return The next scheduled occurrence of the time for one of the weekdays in this set.
 * Will return null if this set doesn't have any elements.
 * @receiver The days of the week from which to find the next occurrence.
 */
@CheckResult
fun Set<DayOfWeek>.nextOccurrence(time: Time): OffsetDateTime? {
    // The early return matters: with an empty set no day could match and the loop below would
    // never stop.
    if (isEmpty()) return null

    // Only hour and minute are replaced; seconds and nanoseconds keep their current values.
    var next = nowOffsetDateTime.withHour(time.localHour).withMinute(time.localMinute)

    // Steps forward a day at a time until the candidate is not past and falls on a contained
    // weekday. With the current time Wednesday 10:00, time 09:00 and set {Wednesday, Friday},
    // today's 09:00 is past and Thursday is excluded, so Friday 09:00 is returned.
    while (next.inPast || !contains(next.dayOfWeek)) {
        // Adding a one-day Duration adds exactly 24 hours and keeps the same offset.
        next = next.plus(Duration.ofDays(1))
    }

    return next
}
