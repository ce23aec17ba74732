/*
 * Stores a time of day as UTC hour and minute, deriving local values on each read by building a
 * calendar in UTC for the current day and switching it to the default zone. fromLocalTime runs the
 * same calendar trick in reverse. The parse functions split hh:mm or hh:mm:ss strings and report
 * bad input as JSONException. serialize and fromJson share the hour and minute keys.
 */
package technology.cariad.cat.mbb.common

import java.util.Calendar
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class Time(val utcHour: Int, val utcMinute: Int) : JSONSerializable {
    /**
     * Under UTC+2, utcHour 23 reads as local hour 1, and the date rollover is dropped.
     */
    val localHour: Int
        get() {
            val utc = TimeZone.getTimeZone("UTC")
            val utcCalendar = createCalendar(utc, utcHour, utcMinute)
            utcCalendar.timeZone = TimeZone.getDefault()
            return utcCalendar.get(Calendar.HOUR_OF_DAY)
        }

    /**
     * Builds its own calendar separately from localHour; it differs from utcMinute only in zones
     * with a part-hour offset, for example 10:45 UTC reads as 16:15 at +05:30.
     */
    val localMinute: Int
        get() {
            val utc = TimeZone.getTimeZone("UTC")
            val localCalendar = createCalendar(utc, utcHour, utcMinute)
            localCalendar.timeZone = TimeZone.getDefault()
            return localCalendar.get(Calendar.MINUTE)
        }

    /**
     * Pads each part to two digits, so 7 and 5 become "07:05".
     */
    fun formatLocalTime(): String {
        return "%02d:%02d".format(localHour, localMinute)
    }

    /**
     * The seconds part is always written as 00, since Time holds no seconds.
     */
    fun formatUtcWithSeconds(): String {
        return "%02d:%02d:00".format(utcHour, utcMinute)
    }

    fun formatUtcTime(): String {
        return "%02d:%02d".format(utcHour, utcMinute)
    }

    fun formatTime(utc: Boolean): String {
        return if (utc) formatUtcTime() else formatLocalTime()
    }

    /**
     * Only the UTC fields are compared, so equality does not depend on the device time zone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Time) return false
        if (utcHour != other.utcHour) return false
        if (utcMinute != other.utcMinute) return false
        return true
    }

    override fun hashCode(): Int {
        return utcHour.hashCode() * 31 + utcMinute.hashCode();
    }

    override fun toString(): String {
        return "Time(utcHour=$utcHour, utcMinute=$utcMinute)"
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putInteger(utcHour, "hour")
            .putInteger(utcMinute, "minute")
    }

    companion object Deserializer : JSONInstantiator<Time> {
        /**
         * The calendar starts from the current instant, so the offset used, including daylight
         * saving, is the one in effect today in that zone.
         */
        fun createCalendar(timeZone: TimeZone, hour: Int, minute: Int): Calendar {
            val calendar: Calendar = Calendar.getInstance(timeZone).apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                // Reading a field makes the calendar recompute its fields before the time zone changes
                get(Calendar.HOUR)
            }
            return calendar
        }

        /**
         * Under UTC+2, local 1:15 gives Time(23, 15).
         */
        fun fromLocalTime(localHour: Int, localMinute: Int): Time {
            val timeZone = TimeZone.getDefault()
            val calendar = createCalendar(timeZone, localHour, localMinute)
            val utc = TimeZone.getTimeZone("UTC")
            calendar.timeZone = utc

            return Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
        }

        /**
         * Any seconds part is ignored, a string like "12" fails the size check, and non-numeric
         * parts such as "ab:cd" turn the NumberFormatException into a JSONException.
         */
        fun parseLocalTime(timeString: String): Time {
            // hh:mm or hh:mm:ss
            val split = timeString.split(":")
            if (split.size < 2 || split.size > 3) {
                throw JSONException("Wrong format of time in $timeString")
            }
            try {
                return Time.fromLocalTime(split[0].toInt(), split[1].toInt())
            } catch (exc: NumberFormatException) {
                throw JSONException("Wrong format of numbers in $timeString")
            }
        }

        fun parseUtcTime(timeString: String): Time {
            // hh:mm or hh:mm:ss
            val split = timeString.split(":")
            if (split.size < 2 || split.size > 3) {
                throw JSONException("Wrong format of time in $timeString")
            }
            try {
                // Hour and minute are stored exactly as parsed, with no conversion.
                return Time(split[0].toInt(), split[1].toInt())
            } catch (exc: NumberFormatException) {
                throw JSONException("Wrong format of numbers in $timeString")
            }
        }

        override fun fromJson(jsonObject: JSONObject): Time {
            return Time(jsonObject.getIntPath("hour"), jsonObject.getIntPath("minute"))
        }
    }
}
