/*
 * Midpoint as half the sum: (0,0) and (2,4) give (1,2).
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

fun midpoint(
    start: Vector2D,
    end: Vector2D,
) = (start.add(end)).multiply(0.5)
