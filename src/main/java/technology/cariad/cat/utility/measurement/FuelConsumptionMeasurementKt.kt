/*
 * Converts fuel consumption figures between five units. There is one function per source unit,
 * each switching on the target unit, and a value whose source and target match comes back
 * unchanged. Distance-per-volume units and volume-per-distance units are reciprocals, so crossing
 * between them divides a constant by the value. Because the math is on Double, a zero input yields
 * Infinity rather than an exception. The constants are liters per UK gallon (4.54609), liters per
 * US gallon (3.785411784) and kilometers per mile (1.609344), and every crossing between MPG and
 * L/100 km goes through convertMilesPerGallon.
 */
package technology.cariad.cat.utility.measurement

/**
 * Converts a value assuming it is given in `KILOMETER_PER_LITER`.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun fromKilometerPerLiter(value: Double, targetUnit: FuelConsumptionUnit): Double =
    when (targetUnit) {
        // Multiplying by liters per gallon gives km per gallon, and dividing by km per mile then
        // gives miles per gallon, so 20 km/L gives 90.9218 / 1.609344 ≈ 56.5 UK MPG.
        FuelConsumptionUnit.MILES_PER_GALLON_UK -> value * 4.54609 / 1.609344
        FuelConsumptionUnit.MILES_PER_GALLON_US -> value * 3.785411784 / 1.609344
        // Both liter targets are reciprocals of km/L, so 20 km/L gives 1000 / 20 = 50 L/1000 km
        // here and 100 / 20 = 5 L/100 km below.
        FuelConsumptionUnit.LITER_PER_1000_KM -> 1000.0 / value
        FuelConsumptionUnit.KILOMETER_PER_LITER -> value
        FuelConsumptionUnit.LITER_PER_100_KM -> 100.0 / value
    }

/**
 * Converts a value assuming it is given in `LITER_PER_1000_KM`.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun fromLiterPer1000Km(value: Double, targetUnit: FuelConsumptionUnit): Double =
    when (targetUnit) {
        // Dividing by 10 first gives L/100 km, the input convertMilesPerGallon works from, so 50
        // L/1000 km becomes 5 L/100 km and then about 56.5 UK MPG.
        FuelConsumptionUnit.MILES_PER_GALLON_UK -> convertMilesPerGallon(
            value / 10.0,
            4.54609
        )
        FuelConsumptionUnit.MILES_PER_GALLON_US -> convertMilesPerGallon(
            value / 10.0,
            3.785411784
        )
        FuelConsumptionUnit.LITER_PER_1000_KM -> value
        FuelConsumptionUnit.KILOMETER_PER_LITER -> 1000.0 / value
        FuelConsumptionUnit.LITER_PER_100_KM -> value / 10.0
    }

/**
 * Converts a value assuming it is given in `LITER_PER_100_KM`.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun fromLiterPer100Km(value: Double, targetUnit: FuelConsumptionUnit): Double =
    when (targetUnit) {
        // convertMilesPerGallon computes (100 × liters per gallon) / (value × 1.609344), which is
        // its own inverse. The same call therefore turns L/100 km into MPG here and MPG into L/100
        // km in the MPG source functions: 5 L/100 km gives 454.609 / 8.04672 ≈ 56.5 UK MPG, and
        // 56.5 UK MPG gives back about 5.
        FuelConsumptionUnit.MILES_PER_GALLON_UK -> convertMilesPerGallon(value, 4.54609)
        FuelConsumptionUnit.MILES_PER_GALLON_US -> convertMilesPerGallon(value, 3.785411784)
        FuelConsumptionUnit.LITER_PER_1000_KM -> value * 10.0
        FuelConsumptionUnit.KILOMETER_PER_LITER -> 100.0 / value
        FuelConsumptionUnit.LITER_PER_100_KM -> value
    }

/**
 * Converts a value assuming it is given in `MILES_PER_GALLON_UK`.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun fromMilesPerGallonUk(value: Double, targetUnit: FuelConsumptionUnit): Double =
    when (targetUnit) {
        FuelConsumptionUnit.MILES_PER_GALLON_UK -> value
        // The UK gallon is larger, so a UK MPG figure shrinks by the ratio of the two gallon
        // sizes: 50 UK MPG gives 189.27 / 4.54609 ≈ 41.6 US MPG.
        FuelConsumptionUnit.MILES_PER_GALLON_US -> value * 3.785411784 / 4.54609
        // convertMilesPerGallon yields L/100 km here, so multiplying by 10 gives L/1000 km.
        FuelConsumptionUnit.LITER_PER_1000_KM -> convertMilesPerGallon(
            value,
            4.54609
        ) * 10.0
        FuelConsumptionUnit.KILOMETER_PER_LITER -> value * 1.609344 / 4.54609
        FuelConsumptionUnit.LITER_PER_100_KM -> convertMilesPerGallon(value, 4.54609)
    }

/**
 * Converts a value assuming it is given in `MILES_PER_GALLON_US`.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun fromMilesPerGallonUs(value: Double, targetUnit: FuelConsumptionUnit): Double =
    when (targetUnit) {
        FuelConsumptionUnit.MILES_PER_GALLON_UK -> value * 4.54609 / 3.785411784
        FuelConsumptionUnit.MILES_PER_GALLON_US -> value
        FuelConsumptionUnit.LITER_PER_1000_KM -> convertMilesPerGallon(
            value,
            3.785411784
        ) * 10.0
        // Miles per gallon times km per mile, divided by liters per gallon, gives km per liter, so
        // 30 US MPG gives 48.28 / 3.785 ≈ 12.75 km/L.
        FuelConsumptionUnit.KILOMETER_PER_LITER -> value * 1.609344 / 3.785411784
        FuelConsumptionUnit.LITER_PER_100_KM -> convertMilesPerGallon(value, 3.785411784)
    }

/**
 * Converts a value assuming it is given in MPG and the liter per gallon equivalent is given with the param `litersPerGallonValue`.
 *
 * @param value Value to convert.
 * @param litersPerGallonValue Value in liters per gallon used for conversion
 *
 * @return value converted to the correct unit
 */
@JvmSynthetic
internal fun convertMilesPerGallon(value: Double, litersPerGallonValue: Double): Double =
    (100.0 * litersPerGallonValue) / (value * 1.609344)
