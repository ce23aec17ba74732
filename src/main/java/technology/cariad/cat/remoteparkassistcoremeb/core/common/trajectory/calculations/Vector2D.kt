/*
 * A point or direction in the plane; the vector operations are extensions in Vector2DKt.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

data class Vector2D(val x: Double = 0.0, val y: Double = 0.0)
