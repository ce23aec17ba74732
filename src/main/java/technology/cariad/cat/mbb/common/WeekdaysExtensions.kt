/*
 * Converts a set of weekdays to a seven-character y/n mask in DayOfWeek order, Monday first, and
 * back again.
 */
package technology.cariad.cat.mbb.common

import java.time.DayOfWeek

/**
 * For example, {MONDAY, SUNDAY} becomes "ynnnnny".
 */
internal fun Set<DayOfWeek>.asStringMask(): String {
    return DayOfWeek.values().joinToString(
        separator = "",
        transform = { day -> if (contains(day)) "y" else "n" }
    )
}


/**
 * Any character other than 'y' counts as not selected, and the mask must have exactly seven
 * characters.
 */
internal fun String.weekdaysFromMask(): Set<DayOfWeek> {
    if (length != 7) {
        throw IllegalArgumentException("Wrong mask for week days")
    }
    return this.mapIndexedNotNull { index, c ->
        if (c == 'y') {
            DayOfWeek.values().firstOrNull { it.ordinal == index }
        } else {
            null
        }
    }.toSet()
}
