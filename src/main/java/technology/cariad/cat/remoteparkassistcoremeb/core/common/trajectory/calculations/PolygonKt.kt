/*
 * Merges two polygons into one outline. Their vertices are converted to scaled integer points, the
 * clipper runs a union with the non-zero fill rule on both, and the output points are mapped back
 * to vectors, so accuracy is limited by the scaling in toLongPoint.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.ClipType
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.Clipper
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.createPaths
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.PolyFillType
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.PolyType

fun Polygon.union(other: Polygon): List<Vector2D> {
    val thisPath = vertices.map { it.toLongPoint() }.toMutableList()
    val otherPath = other.vertices.map { it.toLongPoint() }.toMutableList()

    val clipper = Clipper(4)

    clipper.addPath(thisPath, PolyType.Subject, true)
    clipper.addPath(otherPath, PolyType.Clip, true)

    val results = createPaths()
    clipper.execute(ClipType.Union, results, PolyFillType.NonZero, PolyFillType.NonZero)

    // Vertices of every resulting path are joined in order into one list, so disjoint outlines or
    // holes come back unseparated.
    return results.flatten().map { it.toVector2D() }
}
