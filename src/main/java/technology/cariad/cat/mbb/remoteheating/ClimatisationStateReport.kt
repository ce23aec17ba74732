/*
 * Describes the climatisation state, a status code, the climatisation duration and its start and
 * end times, and converts them to and from JSON. fromStatusJson reads a vehicle status object and
 * turns the remaining minutes into absolute times based on the device clock at call time. fromJson
 * reads back the shape written by serialize, where state and status code are required and the rest
 * is optional. Because fromStatusJson uses the current time, decoding the same status twice
 * usually gives reports that are not equal.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.utility.json.decodeIntEnum

import technology.cariad.cat.utility.json.decodeStringEnum

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.plusDuration
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

/**
 * State and status code are always set; in reports built by fromStatusJson, duration and both
 * times are null unless the state is active and the needed minutes are present.
 */
class ClimatisationStateReport(
    val climatisationState: State,
    val statusCode: StatusCode,
    val climatisationDuration: TimeMeasurement?,
    val climatisationStartTime: Date?,
    val climatisationEndTime: Date?,
    ) : JSONSerializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClimatisationStateReport) return false

        if (climatisationState != other.climatisationState) return false
        if (statusCode != other.statusCode) return false
        if (climatisationDuration != other.climatisationDuration) return false
        if (climatisationStartTime != other.climatisationStartTime) return false
        if (climatisationEndTime != other.climatisationEndTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = climatisationState.hashCode()
        result = 31 * result + statusCode.hashCode()
        result = 31 * result + (climatisationDuration?.hashCode() ?: 0)
        result = 31 * result + (climatisationStartTime?.hashCode() ?: 0)
        result = 31 * result + (climatisationEndTime?.hashCode() ?: 0)
        return result
    }

    /**
     * Optional fields are left out when null, which matches fromJson reading them as optional.
     */
    override fun serialize() = JSONObject()
        .putSerializable(climatisationState, "climatisationState")
        .putSerializable(statusCode, "statusCode")
        .putSerializableOmitNull(climatisationDuration, "climatisationDuration")
        .putDateOmitNull(climatisationStartTime, "climatisationStartTime")
        .putDateOmitNull(climatisationEndTime, "climatisationEndTime")

    override fun toString(): String {
        return "ClimatisationStateReport(climatisationState=$climatisationState, statusCode=$statusCode, " +
                "climatisationDuration=$climatisationDuration, climatisationStartTime=$climatisationStartTime, " +
                "climatisationEndTime=$climatisationEndTime)"
    }

    /**
     * The climatisation state the auxiliary heater reports.
     */
    enum class State(override val value: String) : StringEnum {
        OFF("off"),
        HEATING("heating"),
        VENTILATION("ventilation"),
        HEATING_AUXILIARY("heatingAuxiliary"),
        UNKNOWN("unknown");

        /**
         * Every state except OFF and UNKNOWN means the heater is running.
         */
        fun isActive(): Boolean = this != OFF && this != UNKNOWN
    }

    companion object Deserializer : JSONInstantiator<ClimatisationStateReport> {

        /**
         * Decodes a climatisation status object, deriving start and end times from the remaining
         * climatisation time and the climatisation duration.
         */
        fun fromStatusJson(jsonObject: JSONObject): ClimatisationStateReport {

            val climatisationState = jsonObject.decodeStringEnum<State>("climatisationState")

            var timeToEnd: Date? = null
            var duration: TimeMeasurement? = null
            var timeOfStart: Date? = null

            // Only an active state yields any timing; otherwise duration, start and end all stay
            // null, even when the object carries those values.
            if (climatisationState.isActive()) {
                val remainingTime = jsonObject.optIntOrNull("remainingClimateTime")?.let {
                    TimeMeasurement(it.toDouble(), TimeUnit.MINUTE)
                }
                // End is now plus the remaining minutes; e.g. a remainingClimateTime of 10 gives
                // the current millis plus 600000.
                timeToEnd = remainingTime?.let {
                   Date(System.currentTimeMillis() + it.convertTo(TimeUnit.MILLISECOND).toLong())
                }

                duration = jsonObject.optIntOrNull("climatisationDuration")?.let {
                    TimeMeasurement(it.toDouble(), TimeUnit.MINUTE)
                }

                // Start is end minus duration and needs both; a remaining time of 10 and a
                // duration of 30 give a start 20 minutes before now. A duration without a
                // remaining time is still kept, while start and end stay null.
                timeOfStart = timeToEnd?.let { end ->
                    duration?.let { duration ->
                        end.plusDuration(
                            -duration.convertTo(TimeUnit.MILLISECOND).toLong(),
                            java.util.concurrent.TimeUnit.MILLISECONDS
                        )
                    }
                }
            }

            // A missing code, or an integer that matches no StatusCode, falls back to UNKNOWN
            // instead of failing.
            val statusCode =
                jsonObject.optIntOrNull("climateStatusCode")?.let {
                    findEnumByIntValue<StatusCode>(it)
                } ?: StatusCode.UNKNOWN

            return ClimatisationStateReport(
                climatisationState,
                statusCode,
                duration,
                timeOfStart,
                timeToEnd
                )
        }

        /**
         * Start and end are read as stored dates rather than recomputed from the clock, so a
         * serialize then fromJson round trip keeps them unchanged.
         */
        override fun fromJson(jsonObject: JSONObject) =
            ClimatisationStateReport(
                jsonObject.getObjectInstance("climatisationState") { decodeClimatisationState(it) },
                jsonObject.getObjectInstance("statusCode") { decodeStatusCode(it) },
                jsonObject.optObjectInstantiated(TimeMeasurement, "climatisationDuration"),
                jsonObject.optDate("climatisationStartTime"),
                jsonObject.optDate("climatisationEndTime")
            )

        /**
         * Decodes the state object written by putSerializable in serialize.
         */
        fun decodeClimatisationState(it: JSONObject) = it.decodeStringEnum<State>()

        /**
         * Decodes the status code object written by putSerializable in serialize.
         */
        fun decodeStatusCode(it: JSONObject) = it.decodeIntEnum<StatusCode>()
    }
}
