/*
 * Angle helpers in radians: wrapping into a chosen 2π window, a single ±2π shift towards [−π, π],
 * and degree conversion.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.PI

/**
 * Normalizes an angle in radians to fall within the range [lowerValue, lowerValue + 2π] (default: [0, 2π])
 *
 * @param lowerValue The lower bound of the range (default: 0.0)
 * @return The normalized angle within the specified range
 */
fun Double.normalizeToRange(lowerValue: Double = 0.0): Double {
    var angle = this
    if (angle in lowerValue..(lowerValue + 2 * PI)) return angle
    // Kotlin's % keeps the dividend's sign, so a negative result needs the lift below: −π/2 with
    // lowerValue 0 stays −π/2, then becomes 3π/2.
    angle = (angle - lowerValue) % (2 * PI) + lowerValue
    if (angle < lowerValue) {
        angle += 2 * PI
    }
    return angle
}

/**
 * Shifts an angle in radians by one full turn towards the range [-π, π].
 *
 * @return The shifted angle
 */
fun Double.normalizeAngle(): Double =
    when {
        // Only one shift is made: 5π becomes 3π, so only inputs within [−3π, 3π] end inside [−π,
        // π].
        this > PI -> this - 2 * PI
        this < -PI -> this + 2 * PI
        else -> this
    }

/**
 * Converts an angle in degrees to radians
 * @return The angle in radians
 */
fun Double.toRadians(): Double = this * PI / 180.0
