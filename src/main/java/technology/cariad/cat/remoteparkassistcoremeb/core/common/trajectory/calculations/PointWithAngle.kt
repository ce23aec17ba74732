/*
 * Immutable pose made of a position vector and an angle in radians, compared by value. equals uses
 * Double.compareTo and hashCode uses Double.hashCode, so NaN angles match each other while 0.0 and
 * −0.0 do not, and equal objects always share a hash.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

/**
 * Represents a point in 2D space with an associated angle
 *
 * @property vector The position vector of the point
 * @property angle The angle associated with this point in radians
 */
class PointWithAngle(
    val vector: Vector2D,
    val angle: Double,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointWithAngle) return false

        if (vector != other.vector) return false
        if (angle.compareTo(other.angle) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vector.hashCode()
        result = 31 * result + angle.hashCode()
        return result
    }

    override fun toString(): String {
        return "PointWithAngle(vector=$vector, angle=$angle)"
    }
}
