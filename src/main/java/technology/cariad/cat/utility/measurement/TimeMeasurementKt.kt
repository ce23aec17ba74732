/*
 * Converts a time value between milliseconds and a TimeUnit by dividing or multiplying by the
 * number of milliseconds in one unit, taken from java.util.concurrent.TimeUnit. MILLISECOND
 * returns the input unchanged.
 */
@file:JvmName("TimeMeasurementKt")

package technology.cariad.cat.utility.measurement

fun convertFromMillis(
    value: Double,
    targetUnit: TimeUnit
): Double {
    val factor = when (targetUnit) {
        // The early return leaves the function, so the division below never runs for milliseconds.
        TimeUnit.MILLISECOND -> return value
        TimeUnit.SECOND -> java.util.concurrent.TimeUnit.SECONDS.toMillis(1)
        TimeUnit.MINUTE -> java.util.concurrent.TimeUnit.MINUTES.toMillis(1)
        TimeUnit.HOUR -> java.util.concurrent.TimeUnit.HOURS.toMillis(1)
        TimeUnit.DAY -> java.util.concurrent.TimeUnit.DAYS.toMillis(1)
    }

    // Example: 90000 ms to MINUTE gives 90000 / 60000 = 1.5.
    return value / factor
}

fun convertToMillis(
    value: Double,
    fromUnit: TimeUnit
): Double {
    val factor = when (fromUnit) {
        TimeUnit.MILLISECOND -> return value
        TimeUnit.SECOND -> java.util.concurrent.TimeUnit.SECONDS.toMillis(1)
        TimeUnit.MINUTE -> java.util.concurrent.TimeUnit.MINUTES.toMillis(1)
        TimeUnit.HOUR -> java.util.concurrent.TimeUnit.HOURS.toMillis(1)
        TimeUnit.DAY -> java.util.concurrent.TimeUnit.DAYS.toMillis(1)
    }

    return value * factor
}
