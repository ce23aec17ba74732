/*
 * Point-list helpers built on Euclidean distance: tolerant membership and equality, neighbour
 * lookups by index, and sorting by distance from a centre. None of them changes the receiver; each
 * returns either the same list or a new one.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.sqrt

/**
 * Returns the Euclidean distance between two points in 2D.
 */
fun pointsDistance(
    point1: Vector2D,
    point2: Vector2D,
): Double = point1.euclideanDistance(point2)

/**
 * Adds [point] to the list unless [containsNear] finds it in the list
 * within [tolerance].
 *
 * @param point The point to add to the list.
 * @param tolerance Distance within which two points are considered identical.
 * @return The list with the new point appended if needed.
 */
fun List<Vector2D>.addPointIfMissing(
    point: Vector2D,
    tolerance: Double = 0.1,
): List<Vector2D> =
    if (point.containsNear(this,
            tolerance,
        )
    ) {
        // Returns the receiver itself when a near point exists, otherwise a new list with the
        // point appended.
        this
    } else {
        this + point
    }

/**
 * Returns a Pair of the vector at this index
 * and the vector at the index following it.
 */
fun List<Vector2D>.pairWithNext(index: Int): Pair<Vector2D, Vector2D>? {
    // Returns null when either index lies outside the list, so the last index and any negative
    // index give null.
    val a = getOrNull(index)
    val b = getOrNull(index + 1)
    return if (a != null && b != null) Pair(a, b) else null
}

/**
 * Returns a Pair of the vector at this index
 * and the vector at the index prior to it.
 */
fun List<Vector2D>.pairWithPrevious(index: Int): Pair<Vector2D, Vector2D>? {
    // Index 0 gives null because there is no previous element. The pair is ordered (current,
    // previous).
    val a = getOrNull(index)
    val b = getOrNull(index - 1)
    return if (a != null && b != null) Pair(a, b) else null
}

/**
 * Returns the point at the list on the index, if it exists, null otherwise
 */
fun List<Vector2D?>.pointAtOrNull(index: Int): Vector2D? = this.getOrNull(index)

/**
 * Compares two lists of Vector2D points for equality using a tolerance.
 *
 * @param other The other list of points to compare.
 * @param tolerance The maximum allowed distance between corresponding points.
 * @return True if both lists have the same size and corresponding points are
 * within tolerance.
 */
fun List<Vector2D>.pointsEqual(
    other: List<Vector2D>,
    tolerance: Double = 1e-6,
): Boolean =
    this.size == other.size &&
        this.zip(other).all { (a, b) ->
            a.isCloseTo(b, tolerance)
        }

/**
 * Sorts a list of 2D points by their Euclidean distance from a given centroid.
 *
 * @param centroid The reference point to measure distance from.
 * @return A new list of points sorted by distance (ascending).
 */
fun List<Vector2D>.sortedByDistanceFrom(centroid: Vector2D): List<Vector2D> =
    this.sortedBy { point ->
        pointsDistance(point, centroid)
    }

/**
 * Calculates the Euclidean distance between two 2D vectors using the formula:
 * √[(x₁ - x₂)² + (y₁ - y₂)²]
 *
 * @param other The target vector to calculate distance to.
 *              Receiver [Vector2D] is considered the source.
 *
 * @return The distance as non-negative Double.
 */
fun Vector2D.euclideanDistance(other: Vector2D): Double {
    // (0, 0) to (3, 4) gives √(9 + 16) = 5, and swapping the two points gives the same distance.
    val dx = x - other.x
    val dy = y - other.y
    return sqrt((dx * dx) + (dy * dy))
}
