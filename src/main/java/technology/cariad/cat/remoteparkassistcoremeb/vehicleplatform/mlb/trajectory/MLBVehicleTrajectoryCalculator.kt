/*
 * Turns an MLB trajectory message into drawable data: MLBSegmentCentersCalculator builds segment
 * centers from the message's start point and points, MLBVehiclePositionCalculator builds vehicle
 * positions from those centers, and splitTrajectory keeps only the part still to be driven. The
 * message's driving direction is taken as final, so no turnaround is ever reported and the
 * positions passed to computeDirection are ignored. The only shared state is the injected
 * TrajectoryConfig.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryCalculator
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehiclePosition
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pairWithNext
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pairWithPrevious

/**
 * This class implements the vehicle trajectory calculator used to create
 * the trajectory for the MLB.
 */
class MLBVehicleTrajectoryCalculator(
    override val config: TrajectoryConfig
) : TrajectoryCalculator<MLBVehicleTrajectory>() {
    /**
     * BACKWARD takes the pair at the first index and every other direction takes it at the last
     * index, matching the end of the lists that splitByDirection keeps.
     */
    override fun computeLineEndpoints(trajectoryLines: List<Vector2D>, trajectoryDirection: TrajectoryDirectionStatus): Pair<Vector2D, Vector2D>? =
        if (trajectoryDirection == TrajectoryDirectionStatus.BACKWARD) {
            trajectoryLines.pairWithNext(0)
        } else {
            trajectoryLines.pairWithPrevious(trajectoryLines.lastIndex)
        }

    // -2 marks an invalid segment index
    override fun isValidSegment(currentSegmentIndex: Int): Boolean =
        currentSegmentIndex != -2

    override fun computeDirection(
        drivingDirection: TrajectoryDirectionStatus,
        currentVehiclePosition: VehiclePosition,
        nextVehiclePosition: VehiclePosition?
    ): TrajectoryDirectionStatus = drivingDirection

    override fun isTurnAround(trajectoryDirection: TrajectoryDirectionStatus): Boolean = false

    override fun computeSegmentCenters(
        trajectoryMessage: MLBVehicleTrajectory,
        currentSegmentIndex: Int
    ): List<Vector2D> {
        // The start point's vector is used as the rear axle position and its angle as the heading,
        // so the centers are laid out from the message's start pose.
        return MLBSegmentCentersCalculator(
            numberOfPoints = trajectoryMessage.size,
            trajectoryPoints = trajectoryMessage.points,
            vehicleBasedSegmentIndex = currentSegmentIndex,
            rearAxisVehiclePosition = trajectoryMessage.startPoint.vector,
            vehicleAngleArc = trajectoryMessage.startPoint.angle
        ).calculateCenters()
    }

    override fun computeVehiclePositions(
        trajectoryMessage: MLBVehicleTrajectory,
        vehicleDimensions: VehicleDimensions,
        segmentCenters: List<Vector2D>
    ): List<VehiclePosition> {
        // The positions are built from the centers that calculateSegmentCenters returned for the
        // same message, so that call has to come first.
        return MLBVehiclePositionCalculator(
            numberOfPoints = trajectoryMessage.size,
            trajectoryPoints = trajectoryMessage.points,
            drivingDirection = trajectoryMessage.directionStatus,
            centers = segmentCenters,
            vehicleDimensions = vehicleDimensions
        ).calculatePositions()
    }

    /**
     * The split uses the direction stored in the message rather than computeDirection's result;
     * the two agree because computeDirection returns its input.
     */
    override fun computeRelevantPositions(
        trajectoryMessage: MLBVehicleTrajectory,
        segmentCenters: List<Vector2D>,
        vehiclePositions: List<VehiclePosition>,
        currentSegmentIndex: Int,
        currentVehiclePosition: VehiclePosition
    ): Pair<List<Vector2D>, List<VehiclePosition>> =
        splitByDirection(
            segmentCenters = segmentCenters,
            vehiclePositions = vehiclePositions,
            currentSegmentIndex = currentSegmentIndex,
            currentVehiclePosition = currentVehiclePosition,
            drivingDirection = trajectoryMessage.directionStatus
        )

    fun splitByDirection(
        segmentCenters: List<Vector2D>,
        vehiclePositions: List<VehiclePosition>,
        currentSegmentIndex: Int,
        currentVehiclePosition: VehiclePosition,
        drivingDirection: TrajectoryDirectionStatus
    ): Pair<List<Vector2D>, List<VehiclePosition>> {
        // An index past the centers list, or one with no position at that index, gives two empty
        // lists, the same as an unsupported direction.
        if (currentSegmentIndex > segmentCenters.size || currentSegmentIndex + 1 > vehiclePositions.size) {
            return Pair(listOf(), listOf())
        }
        return when (drivingDirection) {
            TrajectoryDirectionStatus.FORWARD -> {
                // Example: with five centers, five positions and index 2, the centers become [c2,
                // c3, c4] and the positions [current, p3, p4], so the current position replaces p2
                // at the head.
                val remainingCenters: MutableList<Vector2D> = mutableListOf()
                remainingCenters.addAll(segmentCenters.subList(currentSegmentIndex, segmentCenters.size))

                val remainingVehiclePositions: MutableList<VehiclePosition> = mutableListOf()
                remainingVehiclePositions.add(currentVehiclePosition)
                remainingVehiclePositions.addAll(
                    vehiclePositions.subList(
                        currentSegmentIndex + 1,
                        vehiclePositions.size
                    )
                )
                Pair(remainingCenters, remainingVehiclePositions)
            }

            TrajectoryDirectionStatus.BACKWARD -> {
                // Example: with the same inputs and index 2, the centers become [c0, c1, c2] and
                // the positions [p0, p1, p2, current], so the current position is appended at the
                // end nearest the vehicle.
                val remainingCenters: MutableList<Vector2D> = mutableListOf()
                remainingCenters.addAll(segmentCenters.subList(0, currentSegmentIndex + 1))

                val remainingVehiclePositions: MutableList<VehiclePosition> = mutableListOf()
                remainingVehiclePositions.addAll(vehiclePositions.subList(0, currentSegmentIndex + 1))
                remainingVehiclePositions.add(currentVehiclePosition)

                Pair(remainingCenters, remainingVehiclePositions)
            }

            else -> {
                Pair(listOf(), listOf())
            }
        }
    }
}
