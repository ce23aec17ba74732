/*
 * Converts an Instant to epoch milliseconds, clamped to the range 0 to Long.MAX_VALUE so that
 * toEpochMilli cannot overflow.
 */
package technology.cariad.cat.calendar

import java.time.Instant
import java.time.temporal.ChronoUnit

internal fun Instant.toEpochMillis(): Long {
    if (this <= Instant.EPOCH) {
        return 0L
    }

    if (this >= Instant.ofEpochMilli(Long.MAX_VALUE)) {
        return Long.MAX_VALUE
    }

    return this.truncatedTo(ChronoUnit.MILLIS).toEpochMilli()
}
