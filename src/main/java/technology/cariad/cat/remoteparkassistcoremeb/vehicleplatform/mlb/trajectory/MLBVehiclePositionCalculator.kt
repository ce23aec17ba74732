/*
 * Produces one vehicle pose per trajectory point from the given points and segment centers. Each
 * heading comes from the neighbouring point, and when a center is available it is the tangent of
 * the circle through the point around that center. calculatePositions walks the points in driving
 * order and reverses the result for BACKWARD, so the poses end up in point-index order. Points
 * whose pose cannot be computed are dropped, so the list may be shorter than numberOfPoints.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import kotlin.math.PI
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehiclePosition
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.angleBetween
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.isCloseTo
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pointAtOrNull
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.roundToDecimals
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.scaleDirection

class MLBVehiclePositionCalculator(
    private val numberOfPoints: Int,
    private val trajectoryPoints: List<Vector2D>,
    private val drivingDirection: TrajectoryDirectionStatus,
    private val centers: List<Vector2D>,
    private val vehicleDimensions: VehicleDimensions
) {

    fun calculatePositions(): List<VehiclePosition> = buildList {
        // Only FORWARD walks in ascending order. Every other status walks in descending order, but
        // only BACKWARD is reversed afterwards.
        val indices = if (drivingDirection == TrajectoryDirectionStatus.FORWARD) {
            0 until numberOfPoints
        } else {
            numberOfPoints - 1 downTo 0
        }
        indices.forEach { index -> calculatePosition(index)?.let { add(it) } }
        if (drivingDirection == TrajectoryDirectionStatus.BACKWARD) reverse()
    }

    fun calculatePosition(index: Int): VehiclePosition? {
        // The first point looks ahead to its successor, every other point back to its predecessor.
        val previousPointIndex = if (index != 0) index - 1 else index + 1
        // The center index lags the point index by one, so points 0 and 1 both use centers[0]. For
        // example, index 3 pairs with point 2 and uses centers[2].
        val currentPointIndex = if (index != 0) index - 1 else index

        val currentPoint = trajectoryPoints.pointAtOrNull(index) ?: return null
        val neighbourPoint = trajectoryPoints.pointAtOrNull(previousPointIndex) ?: return null
        // A missing center is not an error: the pose then uses the straight segment heading.
        val previousCenter = if (currentPointIndex < centers.size) centers[currentPointIndex] else null

        // The from and to points are ordered so the straight line always points toward the higher
        // index, whichever neighbour is used.
        return if (index == 0) {
            computePosition(from = currentPoint, to = neighbourPoint, position = currentPoint, center = previousCenter)
        } else {
            computePosition(from = neighbourPoint, to = currentPoint, position = currentPoint, center = previousCenter)
        }
    }

    fun computePosition(from: Vector2D, to: Vector2D, position: Vector2D, center: Vector2D?): VehiclePosition? {
        // Coincident points give no direction, so no pose is produced for this point.
        if (from.isCloseTo(to)) return null
        val straightLine = Line.fromTwoPoints(from, to) ?: return null
        if (center == null) return VehiclePosition.create(straightLine.getDirectionAngle(), position, vehicleDimensions)

        val pivotDirection = Line.fromTwoPoints(center, position) ?: return null
        // The tangent at the point is perpendicular to the radius from the center to the point.
        val arc = Line.fromPointAndAngle(position, angle = pivotDirection.getDirectionAngle() + PI / 2) ?: return null

        // When the tangent's scaled direction differs from the segment direction by more than PI /
        // 2, the heading is taken from arc.perpendicular() instead. Either way it is rounded to 10
        // decimals.
        val vehicleAngle = if (straightLine.scaleDirection().angleBetween(arc.scaleDirection()) > PI / 2) {
            arc.perpendicular().getDirectionAngle().roundToDecimals(10)
        } else {
            arc.getDirectionAngle().roundToDecimals(10)
        }

        return VehiclePosition.create(vehicleAngle, position, vehicleDimensions)
    }
}
