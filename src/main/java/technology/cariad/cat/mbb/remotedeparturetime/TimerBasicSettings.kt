/*
 * Holds the four optional basic settings of a departure timer and converts them between two JSON
 * shapes. The secondary constructor and toJson use one key set: the temperature as a bare integer
 * in deci-Kelvin, the minimal charge limit under chargeMinLimit, and the heater source as its
 * string value. Deserializer.fromJson and serialize use another key set: minimalChargeLimit, plus
 * nested serialized objects for the temperature, heater source and climater settings. An object
 * must be read by the partner of whatever wrote it, or the fields whose keys or shapes differ are
 * not found.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource
import org.json.JSONObject
import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.measurement.TemperatureUnit

class TimerBasicSettings(
    val heaterSource: HeaterSource?,
    val targetTemperature: TargetTemperatureMeasurement?,
    val minimalChargeLimit: Int?,
    val climaterElementSettings: ClimaterElementSettings?
) : JSONSerializable {
    constructor(
        jsonObject: JSONObject
    ) : this(
        heaterSource = jsonObject.decodeStringEnumOrNull<HeaterSource>("heaterSource"),
        targetTemperature = jsonObject.optIntOrNull("targetTemperature")?.let { value ->
            TargetTemperatureMeasurement(
                value = value.toDouble(),
                unit = TemperatureUnit.DECI_KELVIN
            )
        },
        minimalChargeLimit = jsonObject.optIntOrNull("chargeMinLimit"),
        climaterElementSettings = jsonObject.optObjectInstance("climaterElementSettings") { ClimaterElementSettings(it) }
    )

    companion object Deserializer : JSONInstantiator<TimerBasicSettings> {
        // Reads the shape written by serialize, where the heater source is rebuilt from a nested
        // object through decodeStringEnum rather than from a plain string.
        override fun fromJson(jsonObject: JSONObject) = TimerBasicSettings(
            heaterSource = jsonObject.optObjectInstance("heaterSource") { it.decodeStringEnum<HeaterSource>() },
            targetTemperature = jsonObject.optObjectInstantiated(TargetTemperatureMeasurement, "targetTemperature"),
            minimalChargeLimit = jsonObject.optIntOrNull("minimalChargeLimit"),
            climaterElementSettings = jsonObject.optObjectInstantiated(ClimaterElementSettings, "climaterElementSettings")
        )
    }

    /**
     * Compares all four settings; any of them may be null on either side.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimerBasicSettings) return false

        if (heaterSource != other.heaterSource) return false
        if (targetTemperature != other.targetTemperature) return false
        if (minimalChargeLimit != other.minimalChargeLimit) return false
        if (climaterElementSettings != other.climaterElementSettings) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, so equal settings hash
     * alike; a null field contributes 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = heaterSource.hashCode()
        result = 31 * result + targetTemperature.hashCode()
        result = 31 * result + minimalChargeLimit.hashCode()
        result = 31 * result + climaterElementSettings.hashCode()
        return result
    }

    // Returns null when none of the settings is present.
    fun toJson(): JSONObject? {
        // One non-null setting is enough to produce an object, and only the keys of non-null
        // settings are written.
        return if (targetTemperature != null ||
            minimalChargeLimit != null ||
            heaterSource != null ||
            climaterElementSettings != null) {
            // The temperature is converted back to deci-Kelvin whatever unit it holds, and toInt
            // drops any fractional part, so a value held in another unit may not round-trip
            // exactly.
            JSONObject()
                .putIntOmitNull(targetTemperature?.convertTo(TemperatureUnit.DECI_KELVIN)?.toInt(), "targetTemperature")
                .putIntOmitNull(minimalChargeLimit, "chargeMinLimit")
                .putStringOmitNull(heaterSource?.value, "heaterSource")
                .putObjectOmitNull(climaterElementSettings?.toJsonObject(), "climaterElementSettings")
        } else {
            null
        }
    }

    /**
     * Unlike toJson, this always returns an object, which is empty when every setting is null.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putSerializableOmitNull(targetTemperature, "targetTemperature")
        .putIntOmitNull(minimalChargeLimit, "minimalChargeLimit")
        .putSerializableOmitNull(heaterSource, "heaterSource")
        .putSerializableOmitNull(climaterElementSettings, "climaterElementSettings")

    override fun toString(): String {
        return "TimerBasicSettings(heaterSource=$heaterSource, targetTemperature=$targetTemperature, minimalChargeLimit=$minimalChargeLimit, climaterElementSettings=$climaterElementSettings)"
    }
}
