/*
 * Holds a charging rate as a value with a ChargeRateUnit and converts it between kilometres or
 * miles per minute or per hour. convertTo branches first on the stored unit and then on the
 * target, applying the factors of 60 minutes per hour and 1.609344 kilometres per mile directly.
 * The companion rebuilds an instance from JSON with a numeric "value" and a nested "unit" object
 * decoded through decodeStringEnum.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

public class ChargeRateMeasurement(
    value: Double,
    unit: ChargeRateUnit
) : Measurement<ChargeRateUnit>(value, unit) {

    /**
     * Fixed at kilometres per minute, whatever unit the instance was built with.
     */
    public override val defaultUnit: ChargeRateUnit
        get() = ChargeRateUnit.KILOMETERS_PER_MINUTE

    public override fun convertTo(target: ChargeRateUnit): Double {
        // When the units are equal the stored value comes back unchanged, skipping both when
        // blocks.
        if (this.unit == target) return this.value

        return when (this.unit) {
            ChargeRateUnit.KILOMETERS_PER_MINUTE -> when (target) {
                // Per minute to per hour multiplies by 60, so 2 km/min gives 120 km/h; dividing
                // that by 1.609344 gives about 74.56 mph on the next branch.
                ChargeRateUnit.KILOMETERS_PER_HOUR -> this.value * 60.0
                ChargeRateUnit.MILES_PER_HOUR -> (this.value * 60.0) / 1.609344
                ChargeRateUnit.MILES_PER_MINUTE -> this.value / 1.609344
                ChargeRateUnit.KILOMETERS_PER_MINUTE -> this.value
            }

            ChargeRateUnit.MILES_PER_HOUR -> when (target) {
                ChargeRateUnit.KILOMETERS_PER_HOUR -> this.value * 1.609344
                ChargeRateUnit.MILES_PER_HOUR -> this.value
                ChargeRateUnit.MILES_PER_MINUTE -> this.value / 60.0
                ChargeRateUnit.KILOMETERS_PER_MINUTE -> (this.value * 1.609344) / 60.0
            }

            ChargeRateUnit.MILES_PER_MINUTE -> when (target) {
                ChargeRateUnit.KILOMETERS_PER_HOUR -> this.value * 60.0 * 1.609344
                ChargeRateUnit.MILES_PER_HOUR -> this.value * 60.0
                ChargeRateUnit.MILES_PER_MINUTE -> this.value
                ChargeRateUnit.KILOMETERS_PER_MINUTE -> this.value * 1.609344
            }

            ChargeRateUnit.KILOMETERS_PER_HOUR -> when (target) {
                ChargeRateUnit.KILOMETERS_PER_HOUR -> this.value
                ChargeRateUnit.MILES_PER_HOUR -> this.value / 1.609344
                // Both factors divide at once, so 96.56064 km/h gives exactly 1 mile per minute.
                ChargeRateUnit.MILES_PER_MINUTE -> this.value / (1.609344 * 60.0)
                ChargeRateUnit.KILOMETERS_PER_MINUTE -> this.value / 60.0
            }
        }
    }

    public companion object : JSONInstantiator<ChargeRateMeasurement> {
        private fun deserializeUnit(json: JSONObject): ChargeRateUnit {
            // The cast relies on decodeStringEnum returning a ChargeRateUnit constant; when no
            // constant matches it throws a JSONException instead of returning.
            return decodeStringEnum(
                kClass = ChargeRateUnit::class,
                serialized = json
            ) as ChargeRateUnit
        }

        /**
         * Expects an object such as {"value": 3.5, "unit": {"value": ...}}, where the nested unit
         * object goes to deserializeUnit; any JSONException from decoding reaches the caller
         * uncaught.
         */
        override fun fromJson(jsonObject: JSONObject): ChargeRateMeasurement {
            return ChargeRateMeasurement(
                value = jsonObject.getDoublePath("value"),
                unit = jsonObject.getObjectInstance("unit") { json ->
                    deserializeUnit(json)
                }
            )
        }
    }
}
