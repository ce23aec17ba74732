/*
 * Models an infinite 2D line as a unit direction plus a signed offset. Reading dotComponents(a, b,
 * c, d) as a·b + c·d, its points satisfy dx·y − dy·x = originOffset. Every factory funnels into
 * fromPointAndDirection, which returns null for a zero direction, and callers such as
 * VehiclePositionImpl fall back on that null. intersect solves two such equations together.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.PI

/**
 * Represents a 2D line by:
 * - [direction], a normalized direction vector [Vector2D]
 * - [originOffset], the scalar offset of the line from the origin
 * - [precision], the tolerance stored with the line
 */
class Line(
    val direction: Vector2D,
    val originOffset: Double,
    private val precision: Double,
) {
    /**
     * Returns the intersection point of this line with another.
     * If the lines are parallel or coincident, returns `null`.
     *
     * @param other The other line to intersect with
     * @return The intersection point as [Vector2D], or `null` if no unique intersection exists
     */
    fun intersect(other: Line): Vector2D? {
        // det is the cross product of the two directions and is zero only for parallel or
        // coincident lines. The check is exact, so nearly parallel lines give a tiny det and
        // far-off points.
        val det = dotComponents(direction.x, other.direction.y, -direction.y, other.direction.x)

        if (det == 0.0) {
            return null
        }

        // Cramer's rule. For example, the x axis (direction (1,0), offset 0) and the vertical line
        // through (2,0) (direction (0,1), offset −2) give det 1, x = 0·0 − 1·(−2) = 2 and y = 0,
        // so they meet at (2, 0).
        val x =
            dotComponents(
                other.direction.x, originOffset,
                -direction.x, other.originOffset,
            ) / det

        val y =
            dotComponents(
                other.direction.y, originOffset,
                -direction.y, other.originOffset,
            ) / det

        return Vector2D(x, y)
    }

    /**
     * Returns the angle of the direction vector
     * @return angle in radians
     */
    fun getDirectionAngle(): Double = direction.angle()

    /**
     * Returns the line with the negated direction and origin offset
     * @return The line running in the opposite direction
     */
    fun perpendicular(): Line = Line(direction.negate(), -originOffset, precision)

    companion object {
        /**
         * Creates a line from two points
         * @param point1 The first point
         * @param point2 The second point
         * @param precision Tolerance for numerical stability
         * @return A new Line object, or null if points are identical
         */
        fun fromTwoPoints(
            point1: Vector2D,
            point2: Vector2D,
            precision: Double = 1e-6,
        ): Line? {
            // The direction runs from point1 to point2, so swapping the arguments reverses it.
            // Identical points give a zero vector and thus null.
            val direction = point2.subtract(point1)
            return fromPointAndDirection(point1, direction, precision)
        }

        /**
         * Creates a line from a point and direction vector
         * @param point A point on the line
         * @param direction The direction vector (non-zero)
         * @param precision Tolerance for numerical stability
         * @return A new Line object, or null if direction is zero vector
         */
        fun fromPointAndDirection(
            point: Vector2D,
            direction: Vector2D,
            precision: Double = 1e-6,
        ): Line? {
            // This is the only path that returns null. The message goes to standard output.
            val normalizedDirection = direction.normalize()
            if (normalizedDirection == null) {
                println("Line direction cannot be zero")
                return null
            }
            // The offset is the cross product of direction and point. For example, direction (1,
            // 0) through (0, 3) gives offset 3.
            val originOffset = dotComponents(normalizedDirection.x, point.y, -normalizedDirection.y, point.x)
            return Line(normalizedDirection, originOffset, precision)
        }

        /**
         * Creates a line from a point and an angle
         * @param point A point on the line
         * @param angle The angle in radians
         * @param precision Tolerance for numerical stability
         * @return A new Line object, or null if angle results in zero direction
         */
        fun fromPointAndAngle(
            point: Vector2D,
            angle: Double,
            precision: Double = 1e-6,
        ): Line? = fromPointAndDirection(point, fromPolar(angle), precision)

        /**
         * Creates the perpendicular bisector of two points
         * @param startPoint The first point
         * @param endPoint The second point
         * @return A new Line representing the perpendicular bisector
         */
        fun perpendicularBisector(
            startPoint: Vector2D,
            endPoint: Vector2D,
        ): Line? {
            // Returns null when the points coincide. For example, (0,0) and (2,0) yield the
            // vertical line through (1,0).
            val line = fromTwoPoints(startPoint, endPoint)
            val midpoint = midpoint(startPoint, endPoint)
            return line?.let { fromPointAndAngle(midpoint, PI / 2 + it.getDirectionAngle()) }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Line) return false

        if (direction != other.direction) return false
        // Double.compareTo treats NaN as equal to itself and 0.0 as unequal to −0.0, matching
        // Double.hashCode. Precision is compared as well, so lines differing only in tolerance are
        // unequal.
        if (originOffset.compareTo(other.originOffset) != 0) return false
        if (precision.compareTo(other.precision) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = direction.hashCode()
        result = 31 * result + originOffset.hashCode()
        result = 31 * result + precision.hashCode()
        return result
    }

    override fun toString(): String = "Line(direction=$direction, originOffset=$originOffset, precision=$precision)"
}
