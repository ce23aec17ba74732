/*
 * Helpers that reshape date strings before SimpleDateFormat parses them, and the one factory that
 * builds every SimpleDateFormat the formatters use.
 */
@file:JvmName("DateFormattingKt")

package technology.cariad.cat.utility.date

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Converts a trailing "Z" to "+0000", drops the colon of a "+hh:mm" offset
 * and completes a "+hh" offset to "+hh00".
 */
internal fun String.normalizeOffset(): String {
    if (endsWith("Z")) {
        // Example: "2022-07-20T07:40:10Z" becomes "2022-07-20T07:40:10+0000".
        return replace("Z", "+0000")
    }
    // Example: "...10+02:00" matches, and dropping its last colon gives "...10+0200".
    if (Regex(".*[+,-][0,1][0-9][:][0-9][0-9]$").matches(this)) {
        val colonIndex = lastIndexOf(":")
        return substring(0, colonIndex) + substring(colonIndex + 1)
    }
    // Example: "...10+02" becomes "...10+0200".
    if (Regex(".*[+,-][0,1][0-9]$").matches(this)) {
        return this + "00"
    }
    return this
}

/**
 * Brings the fraction of a second to exactly three digits after [millisSeparator],
 * or inserts "[millisSeparator]000" before the offset if there is no fraction.
 */
internal fun String.padMillis(millisSeparator: String): String {
    // The match includes the separator, so a length of 4 means exactly three digits. For example,
    // ".5" is padded to ".500" and ".123456" is cut to ".123".
    val match = Regex("\\${millisSeparator}[0-9]*").find(this)
    return match?.value?.let { millis ->
        if (millis.length == 4) {
            this
        } else {
            var paddedMillis = millis
            if (millis.length < 4) {
                repeat(4 - millis.length) {
                    paddedMillis += "0"
                }
            } else {
                paddedMillis = millis.substring(0..3)
            }
            replace(match.value, paddedMillis)
        }
    } ?: Regex("[Z|+]|(?<=:[0-9]{2})-").find(this)?.let {
        StringBuilder(this).insert(it.range.first, millisSeparator + "000").toString()
    } ?: this
}

internal fun createSimpleDateFormat(format: String, timeZone: TimeZone): SimpleDateFormat {
    // Locale.ROOT keeps parsing and output independent of the device locale.
    return SimpleDateFormat(format, Locale.ROOT).apply {
        this.timeZone = timeZone
    }
}
