/*
 * Converts a PPE trajectory message into the inputs the shared TrajectoryCalculator base class
 * expects. Vehicle poses sit directly on each trajectory point, segment centers come from
 * PPESegmentCentersCalculator, and line endpoints are paired in order. Several hooks ignore some
 * of their inputs. The remaining path always starts at the vehicle's current pose, and a negative
 * segment index adds a lead-in segment before the first trajectory point.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory

import kotlin.math.PI
import kotlin.math.abs
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryCalculator
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehiclePosition
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pairWithNext

class PPEVehicleTrajectoryCalculator(
    private val trajectoryConfig: TrajectoryConfig
) : TrajectoryCalculator<PPEVehicleTrajectory>() {

    override val config: TrajectoryConfig get() = trajectoryConfig

    /**
     * The driving direction is not used, so forward and backward travel give the same endpoints.
     */
    override fun computeLineEndpoints(
        trajectoryLines: List<Vector2D>,
        trajectoryDirection: TrajectoryDirectionStatus
    ): Pair<Vector2D, Vector2D>? =
        trajectoryLines.pairWithNext(trajectoryLines.lastIndex)

    /**
     * Always true, so no segment index is rejected here.
     */
    override fun isValidSegment(currentSegmentIndex: Int): Boolean = true

    override fun computeDirection(
        drivingDirection: TrajectoryDirectionStatus,
        currentVehiclePosition: VehiclePosition,
        nextVehiclePosition: VehiclePosition?
    ): TrajectoryDirectionStatus =
        nextVehiclePosition?.let { next ->
            if (drivingDirection == TrajectoryDirectionStatus.STANDSTILL) {
                directionBetween(currentVehiclePosition, next)
            } else null
        } ?: drivingDirection

    /**
     * Only BACKWARD counts as a turnaround, never FORWARD or STANDSTILL.
     */
    override fun isTurnAround(trajectoryDirection: TrajectoryDirectionStatus): Boolean =
        trajectoryDirection == TrajectoryDirectionStatus.BACKWARD

    /**
     * currentSegmentIndex is ignored, and centers always cover the whole message.
     */
    override fun computeSegmentCenters(
        trajectoryMessage: PPEVehicleTrajectory,
        currentSegmentIndex: Int
    ): List<Vector2D> = PPESegmentCentersCalculator.calculateSegmentCenters(
        numberOfPoints = trajectoryMessage.size,
        trajectoryPoints = trajectoryMessage.trajectoryPointsInMetersWithAngles
    )

    /**
     * Makes one pose per trajectory point in message order, so the list is as long as
     * trajectoryPoints. segmentCenters is not used.
     */
    override fun computeVehiclePositions(
        trajectoryMessage: PPEVehicleTrajectory,
        vehicleDimensions: VehicleDimensions,
        segmentCenters: List<Vector2D>
    ): List<VehiclePosition> =
        trajectoryMessage.trajectoryPointsInMetersWithAngles.map {
            VehiclePosition.create(
                angle = it.angle,
                position = it.vector,
                dimensions = vehicleDimensions
            )
        }

    /**
     * Needs at least one trajectory point, because first() throws on an empty list.
     */
    override fun computeRelevantPositions(
        trajectoryMessage: PPEVehicleTrajectory,
        segmentCenters: List<Vector2D>,
        vehiclePositions: List<VehiclePosition>,
        currentSegmentIndex: Int,
        currentVehiclePosition: VehiclePosition
    ): Pair<List<Vector2D>, List<VehiclePosition>> =
        remainingSegmentsAndPositions(
            segmentCenters = segmentCenters,
            vehiclePositions = vehiclePositions,
            currentSegmentIndex = currentSegmentIndex,
            currentVehiclePosition = currentVehiclePosition,
            firstTrajectoryPoint = trajectoryMessage.trajectoryPointsInMetersWithAngles.first()
        )

    fun remainingSegmentsAndPositions(
        segmentCenters: List<Vector2D>,
        vehiclePositions: List<VehiclePosition>,
        currentSegmentIndex: Int,
        currentVehiclePosition: VehiclePosition,
        firstTrajectoryPoint: PointWithAngle
    ): Pair<List<Vector2D>, List<VehiclePosition>> {
        var segmentIdx = currentSegmentIndex
        // A negative index is clamped to 0, and a lead-in center between the current pose and the
        // first trajectory point is prepended.
        val firstSegment = if (segmentIdx < 0) {
            segmentIdx = 0
            val currPPEPoint = PointWithAngle(
                vector = currentVehiclePosition.rearAxleCenter,
                angle = currentVehiclePosition.angle
            )
            PPESegmentCentersCalculator.calculateSegmentCenter(
                p1 = currPPEPoint,
                p2 = firstTrajectoryPoint
            )
        } else null
        val nextSegmentIdx = segmentIdx + 1
        // An index equal to the list size still passes, because subList(size, size) is an empty
        // tail. A larger index returns two empty lists.
        if (segmentIdx > segmentCenters.size || nextSegmentIdx > vehiclePositions.size) {
            return Pair(emptyList(), emptyList())
        }
        val segments: MutableList<Vector2D> = mutableListOf<Vector2D>().apply {
            firstSegment?.let { f -> add(f) }
            addAll(segmentCenters.subList(segmentIdx, segmentCenters.size))
        }
        val positions: MutableList<VehiclePosition> = mutableListOf<VehiclePosition>().apply {
            add(currentVehiclePosition)
            // The current pose replaces positions up to the current index, and with a lead-in
            // segment nothing is skipped. Example: index 2 with 5 centers and 6 positions keeps
            // centers 2..4 and gives current plus positions 3..5. Index -1 gives lead-in plus 5
            // centers and current plus 6 positions.
            val idx = if (firstSegment == null) nextSegmentIdx else segmentIdx
            addAll(vehiclePositions.subList(idx, vehiclePositions.size))
        }
        return Pair(segments, positions)
    }

    private fun directionBetween(
        currentVehiclePosition: VehiclePosition,
        nextVehiclePosition: VehiclePosition
    ): TrajectoryDirectionStatus? =
        Line.fromTwoPoints(
            point1 = currentVehiclePosition.rearAxleCenter,
            point2 = nextVehiclePosition.rearAxleCenter
        )?.let {
            val currAngle = currentVehiclePosition.angle
            val lineAngle = it.getDirectionAngle()
            // The difference is not wrapped, so values near 2*PI fall above 3*PI/2 and count as
            // FORWARD. Example: heading 0 and line angle PI give BACKWARD. Heading 3.0 and line
            // angle -3.0 give 6.0, which is FORWARD.
            val angleDiff = abs(currAngle - lineAngle)
            // Heading pointing away from the line towards the next position means driving backward.
            if (angleDiff > PI / 2 && angleDiff < (PI + PI / 2)) TrajectoryDirectionStatus.BACKWARD
            else TrajectoryDirectionStatus.FORWARD
        }
}
