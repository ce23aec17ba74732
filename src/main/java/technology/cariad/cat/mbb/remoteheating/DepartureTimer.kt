/*
 * Represents one departure timer, a departure time and whether it is programmed, in two JSON
 * shapes. The secondary constructor and serializeWithId handle the vehicle shape, with
 * "departureTime" as a formatted string that follows the UTC flag and "timerProgrammedStatus".
 * serialize and fromJson handle a separate shape with a date and a "programmed" key. The two
 * shapes use different keys, so the output of one path is not read by the other.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.mbb.common.zeroSeconds

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.common.formatDate
import technology.cariad.cat.mbb.common.parseDateWithUtcOption
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class DepartureTimer(
    val departureTime: Date,
    val isProgrammed: Boolean
) : JSONSerializable {

    /**
     * Both values are required, and a departure time that can't be parsed throws instead of
     * yielding a timer.
     */
    constructor(jsonObject: JSONObject, supportsUTCDateFormat: Boolean) :
            this(decodeDepartureTime(jsonObject, supportsUTCDateFormat), jsonObject.getBooleanPath("timerProgrammedStatus"))

    /**
     * Writes the vehicle shape together with the given id, formatting the departure time after
     * truncateToMinute and choosing the date format with the same flag the constructor uses for
     * parsing.
     */
    fun serializeWithId(timerId: TimerId, supportsUTCDateFormat: Boolean) = JSONObject()
        .putString(departureTime.zeroSeconds().formatDate(supportsUTCDateFormat), "departureTime")
        .putBoolean(isProgrammed, "timerProgrammedStatus")
        .putInteger(timerId.value, "timerID")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DepartureTimer) return false

        if (departureTime != other.departureTime) return false
        if (isProgrammed != other.isProgrammed) return false

        return true
    }

    override fun hashCode(): Int {
        var result = departureTime.hashCode()
        result = 31 * result + isProgrammed.hashCode()
        return result
    }

    /**
     * Uses "programmed" rather than "timerProgrammedStatus", pairing only with fromJson.
     */
    override fun serialize() = JSONObject()
        .putDate(departureTime, "departureTime")
        .putBoolean(isProgrammed, "programmed")

    override fun toString(): String {
        return "DepartureTimer(departureTime=$departureTime, isProgrammed=$isProgrammed)"
    }

    companion object Deserializer : JSONInstantiator<DepartureTimer> {
        /**
         * parseDateWithUtcOption returning null becomes a JSONException, so no DepartureTimer is
         * built without a departure time.
         */
        private fun decodeDepartureTime(jsonObject: JSONObject, supportsUTCDateFormat: Boolean)
            = jsonObject.getStringPath("departureTime").parseDateWithUtcOption(supportsUTCDateFormat)
                ?: throw JSONException("departureTime invalid")

        override fun fromJson(jsonObject: JSONObject) =
            DepartureTimer(
                jsonObject.getDate("departureTime"),
                jsonObject.getBooleanPath("programmed")
            )
    }
}
