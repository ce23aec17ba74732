/*
 * Stand-in for the polygon clipper the trajectory maths calls (outside code, not in the tree): only
 * the members called, a union of closed integer paths with the non-zero fill rule. The geometry is
 * done by JTS (org.locationtech.jts); each output path is one ring, without the closing point.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Polygon as JtsPolygon

data class LongPoint(val x: Long, val y: Long)

enum class PolyType { Subject, Clip }

enum class ClipType { Intersection, Union, Difference, Xor }

enum class PolyFillType { EvenOdd, NonZero, Positive, Negative }

fun createPaths(): MutableList<MutableList<LongPoint>> = mutableListOf()

/** initOptions is accepted for the caller's form; it changes nothing here. */
class Clipper(@Suppress("UNUSED_PARAMETER") initOptions: Int = 0) {
    private val factory = GeometryFactory()
    private val subjects = mutableListOf<Geometry>()
    private val clips = mutableListOf<Geometry>()

    fun addPath(path: List<LongPoint>, polyType: PolyType, closed: Boolean): Boolean {
        if (!closed || path.size < 3) return false
        val ring = (path + path.first()).map { Coordinate(it.x.toDouble(), it.y.toDouble()) }
        // buffer(0) turns a self-touching outline into a valid area, as the non-zero rule reads it
        val polygon = factory.createPolygon(ring.toTypedArray()).buffer(0.0)
        (if (polyType == PolyType.Subject) subjects else clips).add(polygon)
        return true
    }

    fun execute(
        clipType: ClipType,
        solution: MutableList<MutableList<LongPoint>>,
        subjFillType: PolyFillType,
        clipFillType: PolyFillType
    ): Boolean {
        solution.clear()
        val subject = factory.buildGeometry(subjects).union()
        val clip = factory.buildGeometry(clips).union()
        val result = when (clipType) {
            ClipType.Intersection -> subject.intersection(clip)
            ClipType.Union -> subject.union(clip)
            ClipType.Difference -> subject.difference(clip)
            ClipType.Xor -> subject.symDifference(clip)
        }
        for (i in 0 until result.numGeometries) {
            val polygon = result.getGeometryN(i) as? JtsPolygon ?: continue
            val rings = listOf(polygon.exteriorRing) + (0 until polygon.numInteriorRing).map { polygon.getInteriorRingN(it) }
            rings.forEach { ring ->
                solution.add(ring.coordinates.dropLast(1).map { LongPoint(it.x.toLong(), it.y.toLong()) }.toMutableList())
            }
        }
        return true
    }
}
