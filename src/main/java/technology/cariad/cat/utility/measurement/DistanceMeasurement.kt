/*
 * Holds a distance as a value with a DistanceUnit, converts it to any other DistanceUnit, and
 * rebuilds instances from JSON. convertTo picks the helper for the stored unit, and that helper
 * picks the factor for the target. The companion offers fromJson, which throws on bad input, and
 * deserializeOrNull, which wraps it and returns null for a null or undecodable object.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.utilityModuleName
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

public class DistanceMeasurement(
    value: Double,
    unit: DistanceUnit
) : Measurement<DistanceUnit>(
    value = value,
    unit = unit
) {

    /**
     * Metres is reported as the default, regardless of the stored unit.
     */
    public override val defaultUnit: DistanceUnit
        get() = DistanceUnit.METER

    public override fun convertTo(target: DistanceUnit): Double {
        // Each helper would also return the value unchanged for its own unit, so this check only
        // skips the dispatch.
        if (unit == target) return value

        // The when is exhaustive over DistanceUnit, so adding a unit will not compile until it
        // gets a branch here and a matching helper.
        return when (unit) {
            DistanceUnit.KILOMETER -> fromKilometers(
                value = value,
                targetUnit = target
            )
            DistanceUnit.METER -> fromMeters(
                value = value,
                targetUnit = target
            )
            DistanceUnit.CENTIMETER -> fromCentimeters(
                value = value,
                targetUnit = target
            )
            DistanceUnit.MILE -> fromMiles(
                value = value,
                targetUnit = target
            )
            DistanceUnit.YARD -> fromYards(
                value = value,
                targetUnit = target
            )
            DistanceUnit.FEET -> fromFeet(
                value = value,
                targetUnit = target
            )
            DistanceUnit.INCH -> fromInches(
                value = value,
                targetUnit = target
            )
        }
    }

    public companion object : JSONInstantiator<DistanceMeasurement> {
        private fun deserializeFailureMessage(json: JSONObject?) =
            "deserialize(): Failed to deserialize distance measurement from $json."

        private fun deserializeUnit(json: JSONObject): DistanceUnit {
            return decodeStringEnum(
                kClass = DistanceUnit::class,
                serialized = json
            ) as DistanceUnit
        }

        /**
         * Null input returns null without logging. A JSONException from fromJson is passed to
         * L.logError together with a message that embeds the input JSON, and then null is
         * returned. Exceptions of other types are not caught.
         */
        public fun deserializeOrNull(serialized: JSONObject?): DistanceMeasurement? {
            if (serialized == null) {
                return null
            }

            try {
                return fromJson(serialized)
            } catch (e: JSONException) {
                L.logError(
                    moduleName = utilityModuleName,
                    throwable = e,
                    message = { deserializeFailureMessage(serialized) }
                )
            }

            return null
        }

        /**
         * Reads a numeric "value" and a nested "unit" object whose own "value" holds the unit's
         * raw string; malformed input throws a JSONException.
         */
        override fun fromJson(jsonObject: JSONObject): DistanceMeasurement {
            return DistanceMeasurement(
                value = jsonObject.getDoublePath("value"),
                unit = jsonObject.getObjectInstance("unit") { json ->
                    deserializeUnit(json)
                }
            )
        }
    }
}
