/*
 * Holds an energy-consumption figure in one of the EnergyConsumptionUnit forms, some of which are
 * energy per distance and some distance per energy. fromJson reads the unit string, normalises it,
 * then decodes the enum. convertTo sends every conversion through the two top-level helpers in two
 * steps, so adding a unit means extending both helpers.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * The central unit/reference value is KWH_PER_1000KM
 */
class EnergyConsumptionMeasurement(value: Double, unit:
    EnergyConsumptionUnit
) :
    Measurement<EnergyConsumptionUnit>(value, unit) {

    companion object : JSONInstantiator<EnergyConsumptionMeasurement> {
        override fun fromJson(jsonObject: JSONObject): EnergyConsumptionMeasurement {
            val unitJsonObject: JSONObject = jsonObject.getObjectPath("unit")
            val unit = unitJsonObject.getStringPath("value")
            // A unit string with a trailing "⋅" is decoded with the "⋅" removed
            val jsonObjectOrNull = if (unit.endsWith("⋅")) {
                JSONObject().putString(unit.replace("⋅", ""), "value")
            } else {
                unitJsonObject
            }
            return EnergyConsumptionMeasurement(
                jsonObject.getDoublePath("value"),
                decodeStringEnum(EnergyConsumptionUnit::class, jsonObjectOrNull) as EnergyConsumptionUnit
            )
        }
    }

    override val defaultUnit: EnergyConsumptionUnit
        get() = EnergyConsumptionUnit.KWH_PER_1000KM

    override fun convertTo(target: EnergyConsumptionUnit): Double {
        if (target == unit) {
            return value
        }
        return convertFromPer1000km(
            convertToPer1000km(this.value, this.unit),
            target
        )
    }
}
