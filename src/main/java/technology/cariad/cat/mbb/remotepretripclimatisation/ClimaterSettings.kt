/*
 * Holds the climatisation settings sent with a climatisation action and converts them between the
 * service JSON shape and a flat shape. The JSONObject constructor reads the service shape, with
 * each value under a content wrapper and the temperature as an integer in deci-Kelvin, and toJson
 * writes that shape for ActionRequest. fromJson and serialize form the flat pair and hand nested
 * values to TargetTemperatureMeasurement, HeaterSource and ClimaterElementSettings. Element
 * settings sit under climaterElementSettings in the service shape and under elementSettings in the
 * flat one.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.optBooleanOrNull
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optInt
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.measurement.TemperatureUnit

/**
 * @property targetTemperature Target temperature.
 * @property climatisationWithoutHVpower Whether climatisation without HV power is allowed.
 * @property heaterSource Selected heater source.
 * @property elementSettings Climatisation settings for climatisation elements.
 */
public class ClimaterSettings(
    public val targetTemperature: TargetTemperatureMeasurement?,
    public val climatisationWithoutHVpower: Boolean?,
    public val heaterSource: HeaterSource?,
    public val elementSettings: ClimaterElementSettings?
) : JSONSerializable {

    /**
     * When optInt finds no targetTemperature.content the temperature is null. Otherwise the value
     * is taken as deci-Kelvin, so 2950 becomes a measurement of 2950 in
     * TemperatureUnit.DECI_KELVIN.
     */
    public constructor(
        jsonObject: JSONObject
    ) : this(
        targetTemperature = when (val temp = jsonObject.optInt("targetTemperature", "content")) {
            null -> null
            else -> TargetTemperatureMeasurement(
                value = temp.toDouble(),
                unit = TemperatureUnit.DECI_KELVIN
            )
        },
        climatisationWithoutHVpower = jsonObject.optBooleanOrNull("climatisationWithoutHVpower", "content"),
        heaterSource = jsonObject.decodeStringEnumOrNull("heaterSource", "content"),
        elementSettings = jsonObject.optObjectInstance("climaterElementSettings") {
            // Element settings are parsed with their service-shape constructor, which matches how
            // toJson writes them through encodeSettings.
            ClimaterElementSettings(it)
        }
    )

    public companion object : JSONInstantiator<ClimaterSettings> {
        // Reads the shape written by serialize. heaterSource may be a plain string or a string
        // enum object.
        override fun fromJson(jsonObject: JSONObject): ClimaterSettings =
            ClimaterSettings(
                targetTemperature = jsonObject.optObjectInstantiated(TargetTemperatureMeasurement, "targetTemperature"),
                climatisationWithoutHVpower = jsonObject.optBooleanOrNull("climatisationWithoutHVpower"),
                heaterSource = jsonObject.optInstance("heaterSource") { parseHeaterSource(it) },
                elementSettings = jsonObject.optObjectInstantiated(ClimaterElementSettings, "elementSettings")
            )

        // Accepts the heater source either as its plain string value or as a string enum object.
        private fun parseHeaterSource(it: Any): HeaterSource = when (it) {
            is String -> HeaterSource::class.findEnumByStringValue(it)
                ?: throw JSONException("heaterSource invalid")
            is JSONObject -> it.decodeStringEnum<HeaterSource>()
            else -> throw JSONException("heaterSource invalid")
        }
    }

    /**
     * Converts the temperature back to deci-Kelvin whatever unit it holds, and toInt drops any
     * fraction, so a converted 2951.5 is sent as 2951. Element settings that encode to nothing
     * reach putObjectOmitNull as null because encodeSettings returns null for them.
     */
    public fun toJson(): JSONObject = JSONObject()
        .putIntOmitNull(
            targetTemperature?.convertTo(TemperatureUnit.DECI_KELVIN)?.toInt(),
            "targetTemperature"
        )
        .putBooleanOmitNull(
            climatisationWithoutHVpower,
            "climatisationWithoutHVpower"
        )
        .putStringOmitNull(
            heaterSource?.value,
            "heaterSource"
        )
        .putObjectOmitNull(
            jsonObject = elementSettings?.encodeSettings(),
            "climaterElementSettings"
        )

    /**
     * Unlike toJson, this passes the measurement, heater source and element settings to their own
     * serialize instead of flattening them. That nested form is what optObjectInstantiated and
     * parseHeaterSource in fromJson read back.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putSerializableOmitNull(
            serializable = targetTemperature,
            "targetTemperature"
        )
        .putBooleanOmitNull(
            climatisationWithoutHVpower,
            "climatisationWithoutHVpower"
        )
        .putSerializableOmitNull(
            serializable = heaterSource,
            "heaterSource"
        )
        .putSerializableOmitNull(
            serializable = elementSettings,
            "elementSettings"
        )

    override fun toString(): String {
        return "ClimaterSettings(" +
                "targetTemperature=$targetTemperature, " +
                "climatisationWithoutHVpower=$climatisationWithoutHVpower, " +
                "heaterSource=$heaterSource, " +
                "elementSettings=$elementSettings" +
                ")"
    }

    /**
     * Compares all four fields by value, with nested settings checked through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClimaterSettings) return false

        if (targetTemperature != other.targetTemperature) return false
        if (climatisationWithoutHVpower != other.climatisationWithoutHVpower) return false
        if (heaterSource != other.heaterSource) return false
        if (elementSettings != other.elementSettings) return false

        return true
    }

    /**
     * Uses the same four fields as equals with a 31 multiplier and 0 for null, so equal objects
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = targetTemperature?.hashCode() ?: 0
        result = 31 * result + (climatisationWithoutHVpower?.hashCode() ?: 0)
        result = 31 * result + (heaterSource?.hashCode() ?: 0)
        result = 31 * result + (elementSettings?.hashCode() ?: 0)
        return result
    }
}
