/*
 * One departure timer of the vehicle: the profile it runs, whether it is programmed, and when it
 * departs, once at a date or cyclically at a time on some weekdays. There are two JSON shapes, as
 * for TimerProfile: the constructor taking supportsUTCDateFormat and toJson use the backend's keys
 * and formatted times; Deserializer.fromJson and serialize use a flat shape with nested objects.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import java.time.DayOfWeek
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.common.asStringMask
import technology.cariad.cat.mbb.common.decodeTime
import technology.cariad.cat.mbb.common.formatDate
import technology.cariad.cat.mbb.common.parseDateWithUtcOption
import technology.cariad.cat.mbb.common.weekdaysFromMask
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.IntEnum
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * A frequency of null means the timer has no departure: the backend constructor yields it when
 * "timerFrequency" is missing or is neither "single" nor "cyclic", and fromJson yields it when
 * neither "single" nor "cyclicTime" is present. Both writers then emit only the id and the status.
 */
class Timer(
    val profileId: String?,
    val status: ProgrammedStatus,
    val frequency: Frequency?
) : JSONSerializable {

    /**
     * Reads the backend shape: "profileID", "timerProgrammedStatus", "timerFrequency" and either
     * "departureDateTime" (single) or "departureTimeOfDay" with "departureWeekdayMask" (cyclic).
     */
    constructor(jsonObject: JSONObject, supportsUTCDateFormat: Boolean) : this(
        profileId = jsonObject.opt("profileID")?.toString(),
        status = ProgrammedStatus::class.findEnumByStringValue(jsonObject.getString("timerProgrammedStatus"))
            ?: throw JSONException("Invalid timerProgrammedStatus"),
        frequency = when (jsonObject.optString("timerFrequency")) {
            "single" -> Frequency.Single(
                jsonObject.getString("departureDateTime").parseDateWithUtcOption(supportsUTCDateFormat)
                    ?: throw JSONException("Invalid departureDateTime")
            )
            "cyclic" -> Frequency.Cyclic(
                jsonObject.decodeTime(supportsUTCDateFormat, "departureTimeOfDay"),
                jsonObject.getString("departureWeekdayMask").weekdaysFromMask()
            )
            else -> null
        }
    )

    /**
     * Writes the backend shape the constructor reads.
     */
    fun toJson(supportsUTCDateFormat: Boolean): JSONObject {
        // A numeric profile id is written as a number, so "2" becomes 2, and any other text stays
        // a string. The constructor turns it back into "2" through toString, and putOpt drops a
        // null id.
        val json = JSONObject()
            .putOpt("profileID", profileId?.toIntOrNull() ?: profileId)
            .put("timerProgrammedStatus", status.value)
        // A null frequency writes no "timerFrequency" key. optString in the constructor then
        // returns an empty string, which falls to else, so null round-trips as null.
        when (frequency) {
            is Frequency.Single -> json.put("timerFrequency", "single")
                .put("departureDateTime", frequency.departure.formatDate(supportsUTCDateFormat))
            is Frequency.Cyclic -> json.put("timerFrequency", "cyclic")
                .put("departureTimeOfDay", frequency.departureTime.formatTime(supportsUTCDateFormat))
                .put("departureWeekdayMask", frequency.weekdays.asStringMask())
            null -> {}
        }
        return json
    }

    /**
     * A single departure is stored as epoch milliseconds and read back with Date(getLong). A
     * cyclic time is nested through Time.serialize and read back with Time.fromJson.
     */
    override fun serialize(): JSONObject {
        val json = JSONObject()
            .putOpt("profileId", profileId)
            .put("status", status.value)
        // Only one of "single" and "cyclicTime" is ever written, so the order of the checks in
        // fromJson never has to break a tie.
        when (frequency) {
            is Frequency.Single -> json.put("single", frequency.departure.time)
            is Frequency.Cyclic -> json.put("cyclicTime", frequency.departureTime.serialize())
                .put("cyclicWeekdays", frequency.weekdays.asStringMask())
            null -> {}
        }
        return json
    }

    /**
     * Frequency compares as a data class: Single by its Date, and Cyclic by its Time and its
     * weekday set, where the order of the weekdays does not count.
     */
    override fun equals(other: Any?): Boolean =
        other is Timer && profileId == other.profileId && status == other.status && frequency == other.frequency

    /**
     * Frequency is left out of the hash, so timers that differ only in frequency collide. The hash
     * still agrees with equals, because equal timers share id and status. For profileId "1", the
     * first term is 49 * 31 = 1519.
     */
    override fun hashCode(): Int = (profileId?.hashCode() ?: 0) * 31 + status.hashCode()

    override fun toString(): String = "Timer(profileId=$profileId, status=$status, frequency=$frequency)"

    sealed class Frequency {
        /**
         * A one-off departure at an absolute date and time.
         */
        data class Single(val departure: Date) : Frequency()

        /**
         * A departure time of day, repeated on each weekday in the set; the weekdays travel as a
         * mask string through asStringMask and weekdaysFromMask.
         */
        data class Cyclic(val departureTime: Time, val weekdays: Set<DayOfWeek>) : Frequency()
    }

    /**
     * Both JSON shapes store these strings. An unmatched or missing status makes either reader
     * throw a JSONException.
     */
    enum class ProgrammedStatus(override val value: String) : StringEnum {
        PROGRAMMED("programmed"),
        NOT_PROGRAMMED("notProgrammed")
    }

    /**
     * The numbers of the timers a profile runs.
     */
    enum class Id(override val value: Int) : IntEnum {
        TIMER_1(1),
        TIMER_2(2),
        TIMER_3(3)
    }

    /**
     * The companion is named Deserializer, so both Timer.fromJson and Timer.Deserializer.fromJson
     * reach it.
     */
    companion object Deserializer : JSONInstantiator<Timer> {
        /**
         * An empty or missing "profileId" becomes null, so an empty id written by serialize comes
         * back as null.
         */
        override fun fromJson(jsonObject: JSONObject): Timer = Timer(
            profileId = jsonObject.optString("profileId").ifEmpty { null },
            status = ProgrammedStatus::class.findEnumByStringValue(jsonObject.getString("status"))
                ?: throw JSONException("Invalid status"),
            frequency = when {
                // A non-numeric "single" value makes getLong throw a JSONException.
                jsonObject.has("single") -> Frequency.Single(Date(jsonObject.getLong("single")))
                jsonObject.has("cyclicTime") -> Frequency.Cyclic(
                    Time.fromJson(jsonObject.getJSONObject("cyclicTime")),
                    jsonObject.getString("cyclicWeekdays").weekdaysFromMask()
                )
                else -> null
            }
        )
    }
}
