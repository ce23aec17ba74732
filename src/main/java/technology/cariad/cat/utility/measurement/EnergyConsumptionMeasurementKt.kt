/*
 * Converts energy-consumption values to and from kWh per 1000 km, the common scale that
 * EnergyConsumptionMeasurement.convertTo chains through. The factor 1.609344 is the number of
 * kilometres in one mile.
 */
@file:JvmName("EnergyConsumptionMeasurementKt")

package technology.cariad.cat.utility.measurement

fun convertToPer1000km(value: Double, fromUnit: EnergyConsumptionUnit): Double {
    return when (fromUnit) {
        EnergyConsumptionUnit.KM_PER_KWH -> {
            // Distance-per-energy units are inverted, so a value of 0 yields Infinity under Double
            // division instead of throwing. Example: 5 km per kWh gives 1000 / 5 = 200 kWh per
            // 1000 km.
            1000 / value
        }

        EnergyConsumptionUnit.KWH_PER_100KM -> {
            value * 10
        }

        EnergyConsumptionUnit.KWH_PER_100MI -> {
            // Example: 20 kWh per 100 mi is 20 * 10 / 1.609344 ≈ 124.27 kWh per 1000 km, since 100
            // mi is 160.9344 km.
            value * 10 / 1.609344
        }

        EnergyConsumptionUnit.KWH_PER_1000KM -> {
            value
        }

        EnergyConsumptionUnit.MI_PER_KWH -> {
            1000 / (value * 1.609344)
        }

        EnergyConsumptionUnit.KWH_PER_MI -> {
            value * 1000 / 1.609344
        }
    }
}

fun convertFromPer1000km(valuePer1000km: Double, targetUnit: EnergyConsumptionUnit): Double {
    return when (targetUnit) {
        EnergyConsumptionUnit.KM_PER_KWH -> {
            1000 / valuePer1000km
        }

        EnergyConsumptionUnit.KWH_PER_100KM -> {
            valuePer1000km / 10
        }

        EnergyConsumptionUnit.KWH_PER_100MI -> {
            valuePer1000km * 1.609344 / 10
        }

        EnergyConsumptionUnit.KWH_PER_1000KM -> {
            valuePer1000km
        }

        EnergyConsumptionUnit.MI_PER_KWH -> {
            1000 / (valuePer1000km * 1.609344)
        }

        EnergyConsumptionUnit.KWH_PER_MI -> {
            valuePer1000km * 1.609344 / 1000
        }
    }
}
