@file:JvmName("LineKt")

package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

/**
 * Creates a [Vector2D] from the direction angle
 * of the line and the given magnitude
 */
fun Line.scaleDirection(magnitude: Double = 1.0): Vector2D = fromPolar(getDirectionAngle(), magnitude)
