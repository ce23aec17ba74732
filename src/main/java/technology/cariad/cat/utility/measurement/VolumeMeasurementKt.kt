/*
 * Scales volumes to and from milliliters, the pivot unit used by VolumeMeasurement.convertTo. Each
 * factor in fromMilliliters undoes the matching factor in toMilliliters. Units of equal size share
 * a branch, for example LITER with CUBIC_DECIMETER and MILLILITER with CUBIC_CENTIMETER.
 */
@file:JvmName("VolumeMeasurementKt")

package technology.cariad.cat.utility.measurement

fun toMilliliters(value: Double, unit: VolumeUnit): Double {
    return when (unit) {
        VolumeUnit.MILLILITER, VolumeUnit.CUBIC_CENTIMETER -> value
        VolumeUnit.CENTILITER -> value * 10.0
        VolumeUnit.DECILITER -> value * 100.0
        VolumeUnit.LITER, VolumeUnit.CUBIC_DECIMETER -> value * 1_000.0
        VolumeUnit.HECTOLITER -> value * 100_000.0
        // A cubic millimeter is a thousandth of a milliliter, so this branch divides while the
        // others multiply.
        VolumeUnit.CUBIC_MILLIMETER -> value / 1_000.0
        VolumeUnit.CUBIC_METER -> value * 1_000_000.0
        VolumeUnit.GALLON_US -> value * 3_785.411784
        VolumeUnit.GALLON_UK -> value * 4_546.09
    }
}

/**
 * Example: 7570.823568 ml to GALLON_US gives 7570.823568 / 3785.411784 = 2.0.
 */
fun fromMilliliters(value: Double, unit: VolumeUnit): Double {
    return when (unit) {
        VolumeUnit.MILLILITER, VolumeUnit.CUBIC_CENTIMETER -> value
        VolumeUnit.CENTILITER -> value / 10.0
        VolumeUnit.DECILITER -> value / 100.0
        VolumeUnit.LITER, VolumeUnit.CUBIC_DECIMETER -> value / 1_000.0
        VolumeUnit.HECTOLITER -> value / 100_000.0
        // Inverse of the division in toMilliliters: 1 ml becomes 1000 cubic millimeters.
        VolumeUnit.CUBIC_MILLIMETER -> value * 1_000.0
        VolumeUnit.CUBIC_METER -> value / 1_000_000.0
        VolumeUnit.GALLON_US -> value / 3_785.411784
        VolumeUnit.GALLON_UK -> value / 4_546.09
    }
}
