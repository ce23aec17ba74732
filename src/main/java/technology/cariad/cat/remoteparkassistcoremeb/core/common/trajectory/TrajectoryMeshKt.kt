/*
 * Turns two point sequences, such as the left and right trajectory borders, into a strip of
 * triangles and then gives every triangle the same winding, based on the sign of a 2D cross
 * product.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.euclideanDistance
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.subtract

/**
 * Ensures that a triangle has counter-clockwise vertex order.
 * If currently it's clockwise, vertices B and C are swapped.
 */
internal fun ensureCounterClockwise(triangle: Triple<Vector2D, Vector2D, Vector2D>): Triple<Vector2D, Vector2D, Vector2D> {
    val (a, b, c) = triangle
    val ab = b.subtract(a)
    val ac = c.subtract(a)
    // The cross product is twice the signed area: for a=(0,0), b=(0,1), c=(1,0) it is 0·0 − 1·1 =
    // −1, so the order becomes (a, c, b); collinear vertices give 0 and stay unchanged.
    val cross = (ab.x * ac.y) - (ab.y * ac.x)
    return if (cross < 0) {
        // Clockwise detected — swap B and C to make it counter-clockwise
        Triple(a, c, b)
    } else {
        triangle
    }

}

internal fun triangulate(
    curveA: List<Vector2D>,
    curveB: List<Vector2D>
): List<Triple<Vector2D, Vector2D, Vector2D>> {
    val triangles = mutableListOf<Triple<Vector2D, Vector2D, Vector2D>>()
    var i = 0
    var j = 0
    // Every pass advances exactly one of i or j, so the result holds (curveA.size − 1) +
    // (curveB.size − 1) triangles; if each curve has at most one point, the loop never runs.
    while (i < curveA.size - 1 || j < curveB.size - 1) {
        if (i == curveA.size - 1) {
            // Out of range A - make sure we get all the B points
            triangles.add(Triple(curveA[i], curveB[j], curveB[j + 1]))
            j++
        } else if (j == curveB.size - 1) {
            // Out of range B - make sure we get all the A points
            triangles.add(Triple(curveA[i], curveB[j], curveA[i + 1]))
            i++
        } else {
            // Each step moves along the curve whose next point gives the shorter diagonal. With A
            // of two points and B of three, if |A1B0| < |A0B1| the triangles are (A0,B0,A1), then
            // (A1,B0,B1) and (A1,B1,B2).
            if ((curveA[i + 1]).euclideanDistance(curveB[j]) < (curveA[i]).euclideanDistance(curveB[j + 1]
                )
            ) {
                triangles.add(Triple(curveA[i], curveB[j], curveA[i + 1]))
                i++
            } else {
                triangles.add(Triple(curveA[i], curveB[j], curveB[j + 1]))
                j++
            }
        }
    }
    return triangles.map { ensureCounterClockwise(it) }
}
