/*
 * Describes one departure-timer profile: whether it charges, climatises or both, its target charge
 * level, night-rate window, maximum charge current and heater source. There are two JSON shapes.
 * The constructor taking supportsUTCDateFormat and toJson use profileName, nightRateTimeStart and
 * nightRateTimeEnd as formatted time strings, and chargeMaxCurrent. Deserializer.fromJson and
 * serialize use name, nested Time objects and maximumChargeCurrent. Each reader understands only
 * its own writer's keys, and the first shape needs the same supportsUTCDateFormat value on both
 * sides, since the flag is handed to both the time decoder and formatTime.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.common.decodeTimeOrNull
import technology.cariad.cat.mbb.percentValue
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optBooleanOrNull
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

class TimerProfile(
    val name: String?,
    val isOperationCharging: Boolean,
    val isOperationClimatisation: Boolean,
    val targetChargeLevel: Int?,
    val nightRateActive: Boolean?,
    val nightRateStart: Time?,
    val nightRateEnd: Time?,
    val maximumChargeCurrent: Int?,
    val heaterSource: HeaterSource?
) : JSONSerializable {
    /**
     * Builds a profile from the first shape, passing supportsUTCDateFormat to decodeTimeOrNull for
     * both night-rate times.
     */
    constructor(
        jsonObject: JSONObject,
        supportsUTCDateFormat: Boolean
    ) : this(
        name = jsonObject.optStringOrNull("profileName"),
        isOperationCharging = jsonObject.getBooleanPath("operationCharging"),
        isOperationClimatisation = jsonObject.getBooleanPath("operationClimatisation"),
        targetChargeLevel = jsonObject.optIntOrNull("targetChargeLevel")?.percentValue(),
        nightRateActive = jsonObject.optBooleanOrNull("nightRateActive"),
        nightRateStart = jsonObject.decodeTimeOrNull(supportsUTCDateFormat, "nightRateTimeStart"),
        nightRateEnd = jsonObject.decodeTimeOrNull(supportsUTCDateFormat, "nightRateTimeEnd"),
        maximumChargeCurrent = jsonObject.optIntOrNull("chargeMaxCurrent"),
        heaterSource = jsonObject.decodeStringEnumOrNull("heaterSource")
    )

    companion object Deserializer : JSONInstantiator<TimerProfile> {
        // Reads the shape written by serialize. The night-rate times are nested objects built
        // through Time.Deserializer, and the heater source is decoded from a nested object, so no
        // UTC flag is needed.
        override fun fromJson(jsonObject: JSONObject) = TimerProfile(
            name = jsonObject.optStringOrNull("name"),
            isOperationCharging = jsonObject.getBooleanPath("operationCharging"),
            isOperationClimatisation = jsonObject.getBooleanPath("operationClimatisation"),
            targetChargeLevel = jsonObject.optIntOrNull("targetChargeLevel"),
            nightRateActive = jsonObject.optBooleanOrNull("nightRateActive"),
            nightRateStart = jsonObject.optObjectInstantiated(Time.Deserializer, "nightRateStart"),
            nightRateEnd = jsonObject.optObjectInstantiated(Time.Deserializer, "nightRateEnd"),
            maximumChargeCurrent = jsonObject.optIntOrNull("maximumChargeCurrent"),
            heaterSource = jsonObject.optObjectInstance("heaterSource") { it.decodeStringEnum<HeaterSource>() }
        )
    }

    /**
     * Compares all nine properties one by one, the same fields that hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimerProfile) return false

        if (name != other.name) return false
        if (isOperationCharging != other.isOperationCharging) return false
        if (isOperationClimatisation != other.isOperationClimatisation) return false
        if (targetChargeLevel != other.targetChargeLevel) return false
        if (nightRateActive != other.nightRateActive) return false
        if (nightRateStart != other.nightRateStart) return false
        if (nightRateEnd != other.nightRateEnd) return false
        if (maximumChargeCurrent != other.maximumChargeCurrent) return false
        if (heaterSource != other.heaterSource) return false

        return true
    }

    /**
     * Folds the nine fields in equals order with multiplier 31; null optional fields add 0, so
     * absent values still give a stable hash.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + isOperationCharging.hashCode()
        result = 31 * result + isOperationClimatisation.hashCode()
        result = 31 * result + (targetChargeLevel?.hashCode() ?: 0)
        result = 31 * result + (nightRateActive?.hashCode() ?: 0)
        result = 31 * result + (nightRateStart?.hashCode() ?: 0)
        result = 31 * result + (nightRateEnd?.hashCode() ?: 0)
        result = 31 * result + (maximumChargeCurrent?.hashCode() ?: 0)
        result = 31 * result + (heaterSource?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes the first shape. Both operation flags are always written, every nullable field is
     * omitted when null, and the night-rate times are formatted with the given flag.
     */
    fun toJson(supportsUTCDateFormat: Boolean): JSONObject = JSONObject()
        .putStringOmitNull(name, "profileName")
        .putBoolean(isOperationCharging, "operationCharging")
        .putBoolean(isOperationClimatisation, "operationClimatisation")
        .putIntOmitNull(targetChargeLevel, "targetChargeLevel")
        .putBooleanOmitNull(nightRateActive, "nightRateActive")
        .putStringOmitNull(nightRateStart?.formatTime(supportsUTCDateFormat), "nightRateTimeStart")
        .putStringOmitNull(nightRateEnd?.formatTime(supportsUTCDateFormat), "nightRateTimeEnd")
        .putIntOmitNull(maximumChargeCurrent, "chargeMaxCurrent")
        .putStringOmitNull(heaterSource?.value, "heaterSource")

    /**
     * Writes the second shape, which fromJson reads; Time and HeaterSource values go in as their
     * own serialized objects rather than as strings.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putStringOmitNull(name, "name")
            .putBoolean(isOperationCharging, "operationCharging")
            .putBoolean(isOperationClimatisation, "operationClimatisation")
            .putIntOmitNull(targetChargeLevel, "targetChargeLevel")
            .putBooleanOmitNull(nightRateActive, "nightRateActive")
            .putSerializableOmitNull(nightRateStart, "nightRateStart")
            .putSerializableOmitNull(nightRateEnd, "nightRateEnd")
            .putIntOmitNull(maximumChargeCurrent, "maximumChargeCurrent")
            .putSerializableOmitNull(heaterSource, "heaterSource")
    }

    /**
     * Lists every field, including null ones, in declaration order.
     */
    override fun toString(): String {
        return "TimerProfile(name=$name, isOperationCharging=$isOperationCharging, isOperationClimatisation=$isOperationClimatisation, targetChargeLevel=$targetChargeLevel, nightRateActive=$nightRateActive, nightRateStart=$nightRateStart, nightRateEnd=$nightRateEnd, maximumChargeCurrent=$maximumChargeCurrent, heaterSource=$heaterSource)"
    }
}
