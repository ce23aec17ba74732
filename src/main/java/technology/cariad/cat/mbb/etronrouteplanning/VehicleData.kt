/*
 * Models the vehicle data route planning needs: the plug types the car accepts and its installed
 * battery capacity. As with the preferences, there are two decoders. The JSONObject constructors
 * read the server's field names. The companion fromJson functions read what serialize writes.
 * Battery stores its capacity as measurement objects with fixed units: kilowatt hours for energy
 * and ampere hours for charge. Its fromJson accepts either the flat server fields or the nested
 * serialized objects.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.ElectricChargeMeasurement
import technology.cariad.cat.utility.measurement.ElectricChargeUnit
import technology.cariad.cat.utility.measurement.EnergyMeasurement
import technology.cariad.cat.utility.measurement.EnergyUnit

class VehicleData(
        val compatiblePlugs: List<Any?>,
        val installedBattery: Battery
) : JSONSerializable {
    /**
     * Server shape: plug types come from compatiblePlugTypes with plugType as the inner name, and
     * the battery from the installedBattery object via Battery's JSON constructor.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.decodeJsonArrayList("compatiblePlugTypes", "plugType").filterNotNull(),
            jsonObject.getObjectInstance("installedBattery") {
                Battery(it)
            }
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleData) return false

        if (compatiblePlugs != other.compatiblePlugs) return false
        if (installedBattery != other.installedBattery) return false

        return true
    }

    override fun hashCode(): Int {
        var result = compatiblePlugs.hashCode()
        result = 31 * result + installedBattery.hashCode()
        return result
    }

    /**
     * Plugs are written under compatiblePlugs rather than compatiblePlugTypes, which is why
     * fromJson reads that key and the JSONObject constructor cannot read this output.
     */
    override fun serialize() = JSONObject()
            .putCollection(compatiblePlugs, "compatiblePlugs")
            .putSerializable(installedBattery, "installedBattery")

    override fun toString(): String =
            "VehicleData(compatiblePlugs=$compatiblePlugs, installedBattery=$installedBattery)"

    companion object : JSONInstantiator<VehicleData> {
        override fun fromJson(jsonObject: JSONObject) =
                VehicleData(
                        jsonObject.decodeJsonArrayList("compatiblePlugs").filterNotNull(),
                        jsonObject.getObjectInstantiated(Battery, "installedBattery")
                )
    }

    /**
     * Battery capacity as two measurements. Equality and hashing depend only on those measurement
     * objects.
     */
    class Battery(
            val energy: EnergyMeasurement,
            val electricCharge: ElectricChargeMeasurement
    ) : JSONSerializable {
        /**
         * Reads the flat integer capacities and attaches the units. For example, capacityInKWh 95
         * and capacityInAh 240 give 95 kWh and 240 Ah.
         */
        constructor(jsonObject: JSONObject) : this(
                EnergyMeasurement(
                        value = jsonObject.getIntPath("capacityInKWh").toDouble(),
                        unit = EnergyUnit.KILOWATT_HOUR
                ),
                ElectricChargeMeasurement(
                        value = jsonObject.getIntPath("capacityInAh").toDouble(),
                        unit = ElectricChargeUnit.AMPERE_HOURS
                )
        )

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Battery) return false

            if (energy != other.energy) return false
            if (electricCharge != other.electricCharge) return false

            return true
        }

        override fun hashCode(): Int {
            var result = energy.hashCode()
            result = 31 * result + electricCharge.hashCode()
            return result
        }

        /**
         * Writes the measurements as nested objects under energy and electricCharge, not as the
         * flat capacity fields.
         */
        override fun serialize() = JSONObject()
                .putSerializable(energy, "energy")
                .putSerializable(electricCharge, "electricCharge")

        override fun toString(): String =
                "Battery(energy=$energy, electricCharge=$electricCharge)"

        companion object : JSONInstantiator<Battery> {
            /**
             * Each capacity is chosen separately. If the flat server key is present, it wins and
             * is wrapped in the fixed unit. Otherwise the nested serialized measurement is
             * instantiated. This lets both server JSON and serialize output decode here.
             */
            override fun fromJson(jsonObject: JSONObject) =
                    Battery(
                            energy = if (jsonObject.has("capacityInKWh")) EnergyMeasurement(
                                    value = jsonObject.getIntPath("capacityInKWh").toDouble(),
                                    unit = EnergyUnit.KILOWATT_HOUR
                            ) else jsonObject.getObjectInstantiated(EnergyMeasurement, "energy"),
                            electricCharge = if (jsonObject.has("capacityInAh")) ElectricChargeMeasurement(
                                    value = jsonObject.getIntPath("capacityInAh").toDouble(),
                                    unit = ElectricChargeUnit.AMPERE_HOURS
                            ) else jsonObject.getObjectInstantiated(ElectricChargeMeasurement, "electricCharge")
                    )
        }
    }
}
