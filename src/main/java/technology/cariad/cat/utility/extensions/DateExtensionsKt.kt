/*
 * Converts a Date into a Calendar, formatted strings, an OffsetDateTime or a shifted Date; the
 * instant itself is never changed. formatDate defaults to the device zone and formatDateTime to
 * DateFormatting.utcZone. plusDuration works in milliseconds, so finer units are truncated: 1500
 * microseconds adds 1 ms. A negative offset moves the date back.
 */
@file:JvmName("DateExtensionsKt")

package technology.cariad.cat.utility.extensions

import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import technology.cariad.cat.utility.date.DateFormatting

/**
 * Creates a [Calendar] instance with this [Date].
 */
fun Date.toCalendar(timeZone: TimeZone): Calendar {
	// The Calendar starts in the default zone and locale. The zone set next only changes how its
	// fields read the instant.
	val cal = Calendar.getInstance()
	cal.timeZone = timeZone
	cal.time = this
	return cal
}

/**
 * Returns a String representation of this [Date] with the given [timeZone]
 * using [DateFormatting.dateTimeSecondsFormatter].
 *
 * Note: By default, the [TimeZone] _of the device will be used_.
 */
fun Date.formatDate(timeZone: TimeZone = TimeZone.getDefault()) =
	DateFormatting.dateTimeSecondsFormatter.format(this, timeZone)

/**
 * Returns a String representation of this [Date] with the given [timeZone]
 * using [DateFormatting.utcFormatter].
 *
 * Note: By default, the [TimeZone] from [DateFormatting.utcZone].
 */
fun Date.formatDateTime(
	timeZone: TimeZone = DateFormatting.utcZone) =
	DateFormatting.utcFormatter.format(this, timeZone)

/**
 * Converts [this] [Date] type to [OffsetDateTime]
 * @param[zoneId] is the zoneId for the date. Defaults to systemDefault.
 * @return OffsetDateTime reflecting this
 */
fun Date.toOffsetDateTime(zoneId: ZoneId = ZoneId.systemDefault()) =
	OffsetDateTime.ofInstant(toInstant(), zoneId)

/**
 * Returns a new [Date] that is the result from this [Date] plus [offset] in [timeUnit].
 */
fun Date.plusDuration(offset: Long, timeUnit: TimeUnit): Date =
	Date(time + timeUnit.toMillis(offset))

/**
 * Returns this [Date] as ISO 8601 text to the second using [DateFormatting.utcFormatter] in its own zone.
 */
fun Date.formatIso8601(): String =
	DateFormatting.utcFormatter.let { it.format(this, it.getZone()) }

/**
 * Creates a [Calendar] instance with this [Date] in the default [TimeZone] of the device.
 */
fun Date.toDefaultCalendar(): Calendar =
	toCalendar(TimeZone.getDefault())
