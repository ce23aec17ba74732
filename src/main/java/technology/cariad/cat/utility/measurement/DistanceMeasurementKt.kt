/*
 * Converts a distance from one fixed DistanceUnit to any other, with one function per source unit.
 * Each when is exhaustive and returns the input unchanged when the source and target units match.
 * The factors are 1.609344 km per mile, 0.9144 m per yard, 2.54 cm per inch, 30.48 cm per foot and
 * 3280.8399 ft per km, and some routes chain two of them.
 */
package technology.cariad.cat.utility.measurement

public fun fromKilometers(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.KILOMETER -> value
        DistanceUnit.METER -> value * 1000
        DistanceUnit.CENTIMETER -> (value * 1000) * 100
        DistanceUnit.MILE -> value / 1.609344
        DistanceUnit.YARD -> (value * 1000) / 0.9144
        DistanceUnit.FEET -> value * 3280.8399
        // Inches are reached through miles: 1.609344 km gives 1 mile, times 1760 gives yards, and
        // times 36 gives 63360 inches.
        DistanceUnit.INCH -> ((value / 1.609344) * 1760) * 36
    }
}

public fun fromMeters(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.METER -> value
        DistanceUnit.CENTIMETER -> value * 100
        DistanceUnit.KILOMETER -> value / 1000
        DistanceUnit.MILE -> value / 1609.344
        DistanceUnit.YARD -> value / 0.9144
        // Feet are reached through kilometres: 1000 m gives 1 km, and times 3280.8399 gives about
        // 3280.84 ft.
        DistanceUnit.FEET -> (value / 1000) * 3280.8399
        // Inches are reached through yards: 0.9144 m gives 1 yard, and times 36 gives 36 inches.
        DistanceUnit.INCH -> (value / 0.9144) * 36
    }
}

public fun fromCentimeters(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.CENTIMETER -> value
        DistanceUnit.KILOMETER -> value / 100000
        DistanceUnit.METER -> value / 100
        // Miles are reached through feet: 160934.4 cm divided by 30.48 gives 5280 ft, and divided
        // by 5280 gives 1 mile.
        DistanceUnit.MILE -> (value / 30.48) / 5280
        DistanceUnit.YARD -> value / 91.44
        DistanceUnit.FEET -> value / 30.48
        DistanceUnit.INCH -> value / 2.54
    }
}

public fun fromInches(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.INCH -> value
        DistanceUnit.CENTIMETER -> value * 2.54
        DistanceUnit.MILE -> (value / 36) / 1760
        DistanceUnit.YARD -> value / 36
        // Kilometres are reached through yards at 1093.6133 yards per kilometre: 39370.08 in
        // divided by 36 gives 1093.6133 yd, which is 1 km.
        DistanceUnit.KILOMETER -> (value / 36) / 1093.6133
        DistanceUnit.METER -> (value / 36) * 0.9144
        DistanceUnit.FEET -> (value / 36) * 3
    }
}

public fun fromMiles(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.MILE -> value
        DistanceUnit.KILOMETER -> value * 1.609344
        DistanceUnit.METER -> value * 1609.344
        // One mile becomes 1.609344 km, then 1609.344 m, then 160934.4 cm.
        DistanceUnit.CENTIMETER -> (value * 1.609344 * 1000) * 100
        DistanceUnit.YARD -> value * 1760
        DistanceUnit.FEET -> value * 5280
        DistanceUnit.INCH -> value * 36 * 1760
    }
}

public fun fromYards(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.YARD -> value
        DistanceUnit.METER -> value * 0.9144
        DistanceUnit.CENTIMETER -> (value * 0.9144) * 100
        DistanceUnit.MILE -> value / 1760
        DistanceUnit.KILOMETER -> value / 1093.6133
        DistanceUnit.FEET -> value * 3
        DistanceUnit.INCH -> value * 36
    }
}

public fun fromFeet(value: Double, targetUnit: DistanceUnit): Double {
    return when (targetUnit) {
        DistanceUnit.FEET -> value
        // Metres are reached through kilometres: 3280.8399 ft gives 1 km, and times 1000 gives
        // 1000 m.
        DistanceUnit.METER -> (value / 3280.8399) * 1000
        DistanceUnit.CENTIMETER -> ((value / 3280.8399) * 1000) * 100
        DistanceUnit.MILE -> value / 5280
        DistanceUnit.KILOMETER -> value / 3280.8399
        DistanceUnit.YARD -> value / 3
        DistanceUnit.INCH -> (value / 3) * 36
    }
}
