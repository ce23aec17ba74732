/*
 * Extensions over java.time and Date for comparing instants with the current clock, converting
 * epoch milliseconds, and snapping an OffsetDateTime to a minute, hour or day boundary. Every
 * now-based property reads the clock again on each access, so two checks in a row may see
 * different moments.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date
import kotlin.math.abs
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.util.AppDateUtils

val nowInstant: Instant get() = Instant.now()

fun Instant.toDate() = Date.from(this)

/**
 * Strictly after now; inFutureOrNow below also accepts an instant equal to now.
 */
val Instant.inFuture: Boolean get() = isAfter(nowInstant)

val Instant.inFutureOrNow: Boolean
    @RequiresApi(Build.VERSION_CODES.O)
    get() = nowInstant <= this

/**
 * Receiver minus argument: 5000 ms minus 2000 ms gives 3000, and the result is negative when the
 * receiver is earlier.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun Instant.millisBetween(instant: Instant): Long = this.toEpochMilli() - instant.toEpochMilli()

val nowOffsetDateTime: OffsetDateTime get() = OffsetDateTime.now()

val OffsetDateTime.inPast: Boolean
    @RequiresApi(Build.VERSION_CODES.O)
    get() = this.isBefore(nowOffsetDateTime)

val OffsetDateTime.inFuture: Boolean
    @RequiresApi(Build.VERSION_CODES.O)
    get() = this.isAfter(nowOffsetDateTime)

/**
 * Both bounds are exclusive and a null bound always gives false, so a time equal to start is not
 * between.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.isBetween(start: OffsetDateTime?, end: OffsetDateTime?): Boolean =
    start != null && end != null && this.isAfter(start) && this.isBefore(end)

val OffsetDateTime.epochMilli: Long
    @RequiresApi(Build.VERSION_CODES.O)
    get() = this.toInstant().toEpochMilli()

/**
 * Uses a strict less-than on the absolute gap: two times 1000 ms apart with a delta of 1000 give
 * false, and a null other gives false.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.isWithinMillis(other: OffsetDateTime?, deltaInMilliseconds: Int) =
    other != null && abs(epochMilli - other.epochMilli) < deltaInMilliseconds

@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.toDate() = Date.from(this.toInstant())


/**
 * The offset is the system default zone's offset at the current moment, not at the instant itself,
 * so an instant on the other side of a daylight-saving change still gets today's offset;
 * fromEpochMillis below works the same way.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun Instant.atCurrentOffset(): OffsetDateTime = OffsetDateTime.ofInstant(this, nowOffsetDateTime.offset)

@RequiresApi(Build.VERSION_CODES.O)
fun Long.fromEpochMillis(): OffsetDateTime =
    OffsetDateTime.ofInstant(Instant.ofEpochMilli(this), nowOffsetDateTime.offset)

/**
 * Compares the calendar date in this value's own offset with today's date in the system default
 * zone.
 */
val OffsetDateTime.isToday: Boolean
    @RequiresApi(Build.VERSION_CODES.O)
    get() = this.toLocalDate().isEqual(LocalDate.now())

val OffsetDateTime.isTomorrow: Boolean
    @RequiresApi(Build.VERSION_CODES.O)
    get() = this.toLocalDate().isEqual(LocalDate.now().plusDays(1))

@RequiresApi(Build.VERSION_CODES.O)
fun Long.fromEpochMillisUtc(): OffsetDateTime =
    OffsetDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneOffset.UTC)

/**
 * Chains through startOfHour and startOfMinute, so nano, second, minute and hour are all zeroed
 * while the date and offset stay.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.startOfDay(): OffsetDateTime = startOfHour().withHour(0)

@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.endOfDay(): OffsetDateTime {
    return withHour(23).withMinute(59).withSecond(59).withNano(999_999_999)
}

@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.startOfHour(): OffsetDateTime = startOfMinute().withMinute(0)

@RequiresApi(Build.VERSION_CODES.O)
fun OffsetDateTime.startOfMinute(): OffsetDateTime = withSecond(0).withNano(0)

/**
 * Wrapper around [AppDateUtils.formatDurationMillis].
 */
fun TimeMeasurement.formatDuration(
    context: Context,
    minResolutionUnit: DurationUnit,
    maxResolutionResolutionUnit: DurationUnit,
    unitCount: Int,
    formatFlags: Int,
) = AppDateUtils.formatDurationMillis(
    context,
    convertTo(TimeUnit.MILLISECOND).toLong(),
    minResolutionUnit,
    maxResolutionResolutionUnit,
    unitCount,
    formatFlags
)

fun nowInstant(): Instant = Instant.now()

fun Instant.isInFuture(): Boolean = isAfter(nowInstant())

fun OffsetDateTime.isInFutureOrNow(): Boolean = !isBefore(nowOffsetDateTime)
