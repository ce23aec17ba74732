/*
 * Formats dates and times for the app's screens: in the device's own date and time formats, or
 * in one of the app's fixed TimeFormat patterns in the user's locale. It also tells which part of
 * the day a time falls in, for the greeting, gives the start of the epoch as the default time,
 * and formats durations through DurationFormatter.
 */
package uk.co.obtenix.mybentley.util

import android.content.Context
import android.text.format.DateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.formatter.DurationUnit

class AppDateUtils {
    enum class TimeFormat(private val pattern: String) {
        LONG_SINGLE_DATE_WITH_WEEKDAY("EEEE, d MMMM"),
        NUMERICAL_DATE_MONTH("dd.MM."),
        NUMERICAL_DATE_MONTH_YEAR("dd.MM.yyyy"),
        NUMERICAL_DATE_MONTH_YEAR_AND_WEEKDAY_ABR("EEE, dd.MM.yyyy"),
        NUMERICAL_DATE_MONTH_YEAR_HOUR_MINUTE_SECOND("dd.MM.yyyy HH:mm:ss"),
        NUMERICAL_DATE_SHORT("dd.MM.yy"),
        SHORT_DATE_WITH_YEAR_AND_WEEKDAY_ABR("EEE, d MMM yyyy"),
        SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR("EEE, d MMM"),
        ;

        fun format(dateTime: OffsetDateTime): String =
            DateTimeFormatter.ofPattern(pattern, Locale.getDefault()).format(dateTime)
    }

    companion object {
        enum class DayTimeFrame { MORNING, AFTERNOON, EVENING, UNKNOWN }

        fun defaultDateTime(): OffsetDateTime = OffsetDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC)

        /**
         * The device time zone's offset at this moment.
         */
        fun zoneOffset(): ZoneOffset = ZoneId.systemDefault().rules.getOffset(Instant.now())

        /**
         * The date in the device's short date format.
         */
        fun formatDate(context: Context, dateTime: OffsetDateTime): String =
            DateFormat.getDateFormat(context).format(Date.from(dateTime.toInstant()))

        /**
         * The time in the device's 12 or 24 hour format.
         */
        fun formatTime(context: Context, dateTime: OffsetDateTime): String =
            DateFormat.getTimeFormat(context).format(Date.from(dateTime.toInstant()))

        fun formatDateTime(dateTime: OffsetDateTime, format: TimeFormat, showTime: Boolean = false): String =
            format.format(dateTime) + if (showTime) " " + DateTimeFormatter.ofPattern("HH:mm").format(dateTime) else ""

        fun formatDateTime(
            context: Context,
            dateTime: OffsetDateTime,
            showDay: Boolean,
            showTime: Boolean,
            format: TimeFormat,
        ): String = listOfNotNull(
            format.format(dateTime).takeIf { showDay },
            formatTime(context, dateTime).takeIf { showTime },
        ).joinToString(" ")

        /**
         * Morning runs from 5 to 12 o'clock, afternoon to 18 and evening to 23; the night has no
         * frame of its own.
         */
        fun getDayTimeFrame(dateTime: OffsetDateTime): DayTimeFrame = when (dateTime.hour) {
            in 5..11 -> DayTimeFrame.MORNING
            in 12..17 -> DayTimeFrame.AFTERNOON
            in 18..22 -> DayTimeFrame.EVENING
            else -> DayTimeFrame.UNKNOWN
        }

        /**
         * A duration in the units from minResolutionUnit to maxResolutionUnit, at most unitCount
         * of them, in the style formatFlags selects (see DurationFormatter).
         */
        fun formatDurationMillis(
            context: Context,
            durationMillis: Long,
            minResolutionUnit: DurationUnit,
            maxResolutionUnit: DurationUnit,
            unitCount: Int,
            formatFlags: Int,
        ): String = DurationFormatter(durationMillis, minResolutionUnit, maxResolutionUnit, unitCount)
            .formatDuration(context, formatFlags)
    }
}
