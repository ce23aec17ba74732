/*
 * Parses date strings into Dates that are never earlier than the start of 2001, truncates Dates to
 * the whole minute, and formats them as UTC or local text.
 */
package technology.cariad.cat.mbb.common

import java.util.TimeZone

import java.util.Date
import java.util.concurrent.TimeUnit
import technology.cariad.cat.utility.date.DateFormatting


/**
 * Other strings go through simpleDateFormatter, which gives null on failure; parsed dates before
 * 2001 are raised to 2001 by XXICentury.
 */
fun String.parseDate(): Date? {
    if (startsWith("0000-")) {
        // A zero year falls back to 2001-01-01
        return Date(978_307_200_000L)
    }
    return DateFormatting.simpleDateFormatter.parseOrNull(this)?.XXICentury()
}

/**
 * Uses dateTimeFormatter instead, parsing in utcZone when isUTC is true; the zero-year and 2001
 * clamp rules match parseDate.
 */
fun String.parseDateWithUtcOption(isUTC: Boolean): Date? {
    return when {
        startsWith("0000-") -> {
            // A zero year falls back to 2001-01-01
            Date(978_307_200_000L)
        }
        isUTC -> with(DateFormatting) {
            dateTimeFormatter.parseOrNull(this@parseDateWithUtcOption, utcZone)?.XXICentury()
        }
        else -> {
            DateFormatting.dateTimeFormatter.parseOrNull(this)?.XXICentury()
        }
    }
}


/**
 * Earlier dates are replaced by a new Date at the 2001 instant, while later ones are returned as
 * the same object.
 */
fun Date.XXICentury(): Date {
    // 2001 = 978307200 seconds since Jan 1st 1970
    val time = 978_307_200_000L
    if (getTime() < time) {
        return Date(time)
    }
    return this
}

fun Date.zeroSeconds(): Date {
    val milliseconds = TimeUnit.MINUTES.toMillis(1)
    // Integer division drops the part below a minute, for example 125_500 ms becomes 2 * 60_000 =
    // 120_000 ms.
    val rounded = getTime() / milliseconds * milliseconds
    return Date(rounded)
}


fun Date.formatDate(isUTC: Boolean): String {
    // Mirrors parseDateWithUtcOption: dateTimeFormatter in utcZone, or in the default zone.
    return if (isUTC) {
        DateFormatting.dateTimeFormatter.format(this, DateFormatting.utcZone)
    } else {
        DateFormatting.dateTimeFormatter.format(this, TimeZone.getDefault())
    }
}
