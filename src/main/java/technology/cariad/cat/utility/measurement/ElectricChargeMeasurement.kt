/*
 * Holds an electric charge as a value with an ElectricChargeUnit and converts between units by
 * normalising to ampere-hours first. valueInAmpereHours scales the stored value into ampere-hours,
 * and convertTo hands that result to fromAmpereHours to scale it out to the target. The companion
 * rebuilds instances from JSON with a numeric "value" and a nested "unit" object.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

public class ElectricChargeMeasurement(
    value: Double,
    unit: ElectricChargeUnit
) : Measurement<ElectricChargeUnit>(
    value = value,
    unit = unit
) {

    public override val defaultUnit: ElectricChargeUnit =
        ElectricChargeUnit.AMPERE_HOURS

    /**
     * Prefixed units scale by their power of ten, so 2.5 kAh gives 2500 Ah and 400 mAh gives 0.4
     * Ah.
     */
    public fun valueInAmpereHours(): Double {
        return when (this.unit) {
            ElectricChargeUnit.AMPERE_HOURS ->
                this.value

            ElectricChargeUnit.KILOAMPERE_HOURS ->
                this.value * 1_000

            ElectricChargeUnit.MEGAAMPERE_HOURS ->
                this.value * 1_000_000

            ElectricChargeUnit.MILLIAMPERE_HOURS ->
                this.value * 0.001

            ElectricChargeUnit.MICROAMPERE_HOURS ->
                this.value * 0.000001

            // One ampere-hour is 3600 coulombs, so 7200 C gives 2 Ah.
            ElectricChargeUnit.COULOMBS ->
                this.value / 3_600.0
        }
    }

    /**
     * Every conversion passes through ampere-hours, even when the target equals the stored unit;
     * for example 500 mAh to COULOMBS becomes 0.5 Ah and then 1800 C.
     */
    public override fun convertTo(target: ElectricChargeUnit): Double {
        return fromAmpereHours(
            valueInAmpereHours = this.valueInAmpereHours(),
            target = target
        )
    }

    public companion object : JSONInstantiator<ElectricChargeMeasurement> {
        private fun deserializeUnit(json: JSONObject): ElectricChargeUnit {
            return decodeStringEnum(
                kClass = ElectricChargeUnit::class,
                serialized = json
            ) as ElectricChargeUnit
        }

        /**
         * Reads a numeric "value" and decodes the nested "unit" object through deserializeUnit;
         * any JSONException reaches the caller.
         */
        override fun fromJson(jsonObject: JSONObject): ElectricChargeMeasurement {
            return ElectricChargeMeasurement(
                value = jsonObject.getDoublePath("value"),
                unit = jsonObject.getObjectInstance("unit") { json ->
                    deserializeUnit(json)
                }
            )
        }
    }
}
