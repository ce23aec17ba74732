/*
 * Describes when an alert applies, either as one window between two date-times or as a daily time
 * window repeated on chosen weekdays, and maps both to a serialized form whose field names and
 * encodings are fixed by the annotations below.
 */
package technology.cariad.cat.connectedvehicle.alerts

import java.time.DayOfWeek
import java.time.OffsetDateTime
import java.time.OffsetTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.UTCTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.WeekdaysBooleanSerializer

@Serializable
sealed class Schedule {

    /**
     * Tagged "single" in serialized form, so decoding selects this subclass by that name.
     */
    @Serializable
    @SerialName("single")
    data class Single(
        @SerialName("startDateTime")
        @Serializable(OffsetDateTimeUTCSerializer::class)
        val start: OffsetDateTime,
        @SerialName("endDateTime")
        @Serializable(OffsetDateTimeUTCSerializer::class)
        val end: OffsetDateTime
    ) : Schedule()

    /**
     * Both times may be null; the weekday set is encoded through its own serializer.
     */
    @Serializable
    @SerialName("recurring")
    data class Recurring(
        @SerialName("startTime")
        @Serializable(UTCTimeSerializer::class)
        val start: OffsetTime?,
        @SerialName("endTime")
        @Serializable(UTCTimeSerializer::class)
        val end: OffsetTime?,
        @Serializable(WeekdaysBooleanSerializer::class)
        val recurringOn: Set<DayOfWeek>
    ) : Schedule()
}
