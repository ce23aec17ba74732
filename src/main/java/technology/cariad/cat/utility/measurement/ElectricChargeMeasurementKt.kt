/*
 * Scales a charge that is already in ampere-hours out to any ElectricChargeUnit, using the inverse
 * of each factor in valueInAmpereHours.
 */
package technology.cariad.cat.utility.measurement

public fun fromAmpereHours(valueInAmpereHours: Double, target: ElectricChargeUnit): Double {
    return when (target) {
        ElectricChargeUnit.AMPERE_HOURS ->
            valueInAmpereHours

        ElectricChargeUnit.KILOAMPERE_HOURS ->
            valueInAmpereHours * 0.001

        ElectricChargeUnit.MEGAAMPERE_HOURS ->
            valueInAmpereHours * 0.000001

        ElectricChargeUnit.MILLIAMPERE_HOURS ->
            valueInAmpereHours * 1_000

        ElectricChargeUnit.MICROAMPERE_HOURS ->
            valueInAmpereHours * 1_000_000

        // Multiplies by 3600 coulombs per ampere-hour, so 0.5 Ah gives 1800 C.
        ElectricChargeUnit.COULOMBS ->
            valueInAmpereHours * 3_600
    }
}
