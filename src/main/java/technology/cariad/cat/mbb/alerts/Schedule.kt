/*
 * Describes when an alert is active, either as one fixed time span (Simple) or as a weekly pattern
 * of times of day inside an optional date range (Periodic). Each variant has two JSON forms.
 * toJson and the JSONObject constructor use flat keys with ISO 8601 timestamps and a day-name
 * array. serialize and the companion fromJson keep nested serialized objects. A Periodic without a
 * date range gets one only when toJson writes it, running from the moment of the call to the last
 * second of year 3999 in UTC.
 */
package technology.cariad.cat.mbb.alerts

import java.time.DayOfWeek
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.common.TimestampInterval
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.decodeWeekdays
import technology.cariad.cat.utility.extensions.formatIso8601
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putArray
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putWeekdays
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

sealed class Schedule: JSONSerializable {

	/**
	 * Builds the flat form that each variant's JSONObject constructor reads back.
	 */
	abstract fun toJson(): JSONObject

	data class Simple(
		val interval: TimestampInterval,

	): Schedule() {

        /**
         * Parses startTime and endTime with the UTC formatter into one interval, matching the keys
         * toJson writes.
         */
        constructor(jsonObject: JSONObject): this(
			interval = TimestampInterval(
				start = jsonObject.getDateFormatted(
					dateFormatter = DateFormatting.utcFormatter,
					key = "startTime"
				),
				end = jsonObject.getDateFormatted(
					dateFormatter = DateFormatting.utcFormatter,
					key = "endTime",
				)
			)
		)

		companion object Deserializer: JSONInstantiator<Simple> {
			override fun fromJson(jsonObject: JSONObject): Simple =
				Simple(
					interval = jsonObject.getObjectInstantiated(
						TimestampInterval,
						"interval"
					)
				)
		}


        /**
         * Writes both ends of the interval as ISO 8601 strings under the same keys the JSONObject
         * constructor reads.
         */
        override fun toJson(): JSONObject {
			return JSONObject()
				.putString(
					interval.start.formatIso8601(),
					"startTime"
				)
				.putString(
					interval.end.formatIso8601(),
					"endTime"
				)
		}

		override fun serialize(): JSONObject = JSONObject()
			.putSerializable(interval, "interval")
	}

    data class Periodic(
        val dateInterval: TimestampInterval?,
        val start: Time,
        val end: Time,
        val weekInterval: Int,
        val weekdays: Set<DayOfWeek>
    ) : Schedule() {

        /**
         * Always produces a non-null dateInterval, so a schedule read this way never falls back to
         * the default interval in toJson. Times of day are parsed as UTC, and days come from the
         * array under days then day.
         */
        constructor(jsonObject: JSONObject) : this(
            dateInterval = TimestampInterval(
				start = jsonObject.getDateFormatted(
					dateFormatter = DateFormatting.utcFormatter,
					key = "startTime"
				),
				end = jsonObject.getDateFormatted(
					dateFormatter = DateFormatting.utcFormatter,
					key = "endTime"
				)
			),
            start = Time.Deserializer.parseUtcTime(jsonObject.getStringPath("startTimeOfDay")),
            end = Time.Deserializer.parseUtcTime(jsonObject.getStringPath("endTimeOfDay")),
            weekInterval = jsonObject.getIntPath("weekInterval"),
            weekdays = jsonObject.parseWeekdays("days", "day"),
        )

        /**
         * Reads the nested form. dateInterval is optional here and becomes null when its key is
         * absent, and weekdays use the decoding that pairs with putWeekdays in serialize.
         */
        companion object Deserializer: JSONInstantiator<Periodic> {
			override fun fromJson(jsonObject: JSONObject): Periodic =
				Periodic(
					dateInterval = jsonObject.optObjectInstantiated(
						instantiator = TimestampInterval,
						key = "dateInterval"
					),
					start = jsonObject.getObjectInstantiated(Time.Deserializer, "start"),
					end = jsonObject.getObjectInstantiated(Time.Deserializer, "end"),
					weekInterval = jsonObject.getIntPath("weekInterval"),
					weekdays = jsonObject.decodeWeekdays("weekdays")
				)
		}

        override fun toJson(): JSONObject {
            // A null range is replaced only in the output; the object itself keeps dateInterval
            // null.
            val interval = dateInterval ?: createDefaultInterval()
            return JSONObject()
                .putString(interval.start.formatIso8601(), "startTime")
                .putString(interval.end.formatIso8601(), "endTime")
                .putString(start.formatUtcWithSeconds(), "startTimeOfDay")
                .putString(end.formatUtcWithSeconds(), "endTimeOfDay")
                .putInteger(weekInterval, "weekInterval")
                .putArray(weekdays.serializeWeekdays(), "days", "day")
        }

        /**
         * Starts at the current time and ends at the last second of year 3999 in UTC; Calendar
         * months count from zero, so 11 is December.
         */
        private fun createDefaultInterval(): TimestampInterval {
            val start = Date()
            val end = Calendar.getInstance(DateFormatting.utcZone).apply {
                set(3999, 11, 31, 23, 59, 59)
            }.time
            return TimestampInterval(start, end)
        }

		/**
		 * Compares all five constructor values; a dateInterval that is null on both sides counts
		 * as equal.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Periodic) return false

			if (dateInterval != other.dateInterval) return false
			if (start != other.start) return false
			if (end != other.end) return false
			if (weekInterval != other.weekInterval) return false
			if (weekdays != other.weekdays) return false

			return true
		}

		override fun hashCode(): Int {
			// A null dateInterval contributes 0, which keeps the hash consistent with equals
			// treating two nulls as equal.
			var result = dateInterval?.hashCode() ?: 0
			result = 31 * result + start.hashCode()
			result = 31 * result + end.hashCode()
			result = 31 * result + weekInterval.hashCode()
			result = 31 * result + weekdays.hashCode()
			return result
		}

		/**
		 * Leaves dateInterval out entirely when it is null, which fromJson reads back as null
		 * through optObjectInstantiated.
		 */
		override fun serialize(): JSONObject = JSONObject()
			.putSerializableOmitNull(dateInterval,"dateInterval")
			.putSerializable(start, "start")
			.putSerializable(end, "end")
			.putInteger(weekInterval,"weekInterval")
			.putWeekdays(weekdays, "weekdays")

		override fun toString(): String {
			return "Periodic(dateInterval=$dateInterval, start=$start, end=$end, weekInterval=$weekInterval, weekdays=$weekdays)"
		}

	}
}
