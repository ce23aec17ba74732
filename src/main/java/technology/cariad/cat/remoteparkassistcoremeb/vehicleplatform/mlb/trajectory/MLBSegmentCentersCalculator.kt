/*
 * Computes one turning-circle center per trajectory segment, starting at the segment the vehicle
 * is on and chaining outward in both directions. calculateCenters first derives a center for the
 * vehicle's segment from the rear-axis position and heading. collectCenters then walks backward
 * and forward, deriving each new center from the previous one through the endpoint the two
 * segments share. The result lists the reversed backward centers, then the vehicle's center if one
 * exists, then the forward centers, so it runs in ascending segment order. Degenerate segments add
 * nothing, so the list can be shorter than the number of segments.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import kotlin.math.PI
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.add
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.distance
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.fromPolar
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.isCloseTo
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pairWithNext
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.round

class MLBSegmentCentersCalculator(
    private val numberOfPoints: Int,
    private val trajectoryPoints: List<Vector2D>,
    private val vehicleBasedSegmentIndex: Int,
    private val rearAxisVehiclePosition: Vector2D,
    private val vehicleAngleArc: Double
) {

    fun calculateCenters(): List<Vector2D> = buildList {
        // A negative index means no segment was matched to the vehicle, and the result is then
        // empty.
        if (vehicleBasedSegmentIndex < 0) return@buildList
        // When pairWithNext yields null for the vehicle's segment index, no centers are produced
        // at all.
        val (segmentStart, segmentEnd) = trajectoryPoints.pairWithNext(vehicleBasedSegmentIndex) ?: return@buildList
        val centerPoint =
            findCenterPoint(rearAxisVehiclePosition, vehicleAngleArc, segmentStart, segmentEnd)?.round()
        val startEndLine = Line.fromTwoPoints(segmentStart, segmentEnd) ?: return@buildList
        val centersBackward =
            collectCentersBackward(vehicleBasedSegmentIndex, centerPoint, startEndLine.getDirectionAngle())
        val centersForward =
            collectCentersForward(vehicleBasedSegmentIndex, centerPoint, startEndLine.getDirectionAngle())
        // Backward centers are collected in descending index order, so they are reversed here to
        // keep the whole list in ascending order.
        centersBackward.asReversed().forEach { add(it) }
        if (centerPoint != null) add(centerPoint)
        addAll(centersForward)
    }

    // Center is where the line perpendicular to the vehicle at the rear axis meets the
    // perpendicular bisector between the rear axis and the farther segment point.
    fun findCenterPoint(
        rearAxisVehiclePosition: Vector2D,
        vehicleOrientation: Double,
        startPoint: Vector2D,
        endPoint: Vector2D
    ): Vector2D? {
        // The farther of the two segment endpoints is paired with the rear axis for the bisector;
        // if both are equally far, endPoint is used.
        val startEndCode = if (rearAxisVehiclePosition.distance(startPoint) >
            rearAxisVehiclePosition.distance(endPoint
                    )
        ) startPoint
        else endPoint

        // Only the direction of this offset matters: adding PI / 2 to the orientation makes the
        // line through the rear axis perpendicular to the heading, and the length just has to be
        // non-zero.
        val rearAdjOoADpoint = fromPolar(vehicleOrientation + PI / 2, 150.0)
        val rearAdjOoADline = Line.fromTwoPoints(
            rearAxisVehiclePosition,
            rearAxisVehiclePosition.add(rearAdjOoADpoint)
        )
        val perpendicularBisector = Line.perpendicularBisector(rearAxisVehiclePosition, startEndCode)
        // If either line cannot be built, there is no center for the vehicle's segment.
        if (perpendicularBisector == null || rearAdjOoADline == null) return null
        return rearAdjOoADline.intersect(perpendicularBisector)
    }

    fun collectCenters(
        startIndex: Int,
        initialCenterPoint: Vector2D?,
        initialAngle: Double,
        direction: Int
    ): List<Vector2D> {
        val centers = mutableListOf<Vector2D>()
        // Forward, the range stops one short of numberOfPoints - 1, because each index is paired
        // with its successor; backward, it reaches index 0. For example, with 5 points and
        // startIndex 2, forward visits index 3 (points 3 and 4) and backward visits indices 1 and
        // 0.
        val lastIndex = if (direction > 0) numberOfPoints - 1 else 0
        var currentCenterPoint = initialCenterPoint
        var angle = initialAngle
        val range = if (direction > 0) (startIndex + 1) until lastIndex else (startIndex - 1) downTo lastIndex

        for (index in range) {
            val (startPoint, endPoint) = trajectoryPoints.pairWithNext(index) ?: continue
            // Near-coincident points are skipped without updating the center or the angle, so the
            // next segment chains from the last usable one.
            if (startPoint.isCloseTo(endPoint)) continue
            val startEndLine = Line.fromTwoPoints(startPoint, endPoint) ?: continue
            val perpendicularBisector = Line.perpendicularBisector(startPoint, endPoint) ?: continue
            // The reference point is the endpoint shared with the previously visited segment: the
            // start when walking forward, the end when walking backward.
            val referencePoint = if (direction > 0) startPoint else endPoint
            // The connection line runs from the previous center through the shared point. With no
            // center, the fallback is a line through that point perpendicular to the previous
            // direction. Intersecting it with this segment's bisector gives a point equidistant
            // from both ends of the segment.
            val connectionLine = if (currentCenterPoint != null) {
                Line.fromTwoPoints(currentCenterPoint, referencePoint)
            } else {
                null
            }
                ?: Line.fromPointAndAngle(referencePoint, angle + PI / 2)
                ?: continue

            // A null intersection adds no center, and the next segment then uses the angle-based
            // fallback line.
            currentCenterPoint = perpendicularBisector.intersect(connectionLine)
            currentCenterPoint?.let { centers += it.round() }
            // The angle advances on every processed segment, even when no center was found.
            angle = startEndLine.getDirectionAngle()
        }

        return centers
    }

    fun collectCentersBackward(
        startIndex: Int,
        initialCenterPoint: Vector2D?,
        initialAngle: Double
    ): List<Vector2D> = collectCenters(startIndex, initialCenterPoint, initialAngle, direction = -1)

    fun collectCentersForward(
        startIndex: Int,
        initialCenterPoint: Vector2D?,
        initialAngle: Double
    ): List<Vector2D> = collectCenters(startIndex, initialCenterPoint, initialAngle, direction = 1)
}
