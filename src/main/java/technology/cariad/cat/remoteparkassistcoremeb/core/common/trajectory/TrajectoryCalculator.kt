/*
 * Turns a trajectory message into TrajectoryData: left and right boundary lines swept by the
 * vehicle, a mesh built from them, and an optional last-move marker. Subclasses supply the
 * geometry steps: segment centers, per-point vehicle positions, the relevant slice, direction,
 * turnaround and line endpoints. This class chains those steps and merges the per-segment
 * outlines. Segment centers and vehicle positions are cached in fields, and calculateTrajectory
 * clears them for a new trajectory while calculateTrajectoryUpdate reuses them. Any failed step
 * falls back to a two-point line from the rear bumper to the front bumper.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import kotlin.math.atan2
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus.PARKING
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus.STANDSTILL
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Polygon
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.add
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.addPointIfMissing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.containsNear
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.divide
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.euclideanDistance
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.multiply
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.normalize
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.round
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.roundToDecimals
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.sortedByDistanceFrom
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.subtract
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.union

abstract class TrajectoryCalculator<T : VehicleTrajectory> :
    TrajectoryCalculatorInterface<T> {

    /**
     * Cached per trajectory and filled only while empty, so it survives updates until
     * calculateTrajectory clears it.
     */
    var vehiclePositions: List<VehiclePosition> = emptyList()
    var segmentCenters: List<Vector2D> = emptyList()
    /**
     * Set from the message by calculateTrajectory and possibly overwritten by
     * computeTrajectoryPair; updates read the last value rather than the message's status.
     */
    var drivingDirection: TrajectoryDirectionStatus = PARKING

    override fun calculateTrajectory(trajectoryMessage: T): TrajectoryData {
        segmentCenters = emptyList()
        vehiclePositions = emptyList()
        drivingDirection = trajectoryMessage.directionStatus

        return buildTrajectoryData(trajectoryMessage)
    }

    /**
     * Keeps the cached centers, positions and direction from the preceding calculateTrajectory
     * call.
     */
    override fun calculateTrajectoryUpdate(trajectoryMessage: T): TrajectoryData {
        return buildTrajectoryData(trajectoryMessage)
    }

    /**
     * The pair must be computed before the last-move data, because computeTrajectoryPair may
     * change drivingDirection, which calculateLastMoveData and the result then read.
     */
    fun buildTrajectoryData(trajectoryMessage: T): TrajectoryData {
        val trajectoryStartPosition =
            trajectoryMessage.startPoint
        val vehiclePosition = VehiclePositionImpl(
            trajectoryStartPosition.vector,
            trajectoryStartPosition.angle,
            config.vehicleDimensions
        )

        val trajectoryPair =
            computeTrajectoryPair(trajectoryMessage, vehiclePosition)

        val lastMoveData = calculateLastMoveData(
            isLastMove = trajectoryMessage.isClosed,
            isSniffing = trajectoryMessage.isStraight,
            trajectoryLines = trajectoryPair,
            trajectoryDirection = drivingDirection,
            distance = config.lastMoveOffsetInMeters
        )

        val trajectoryMesh = TrajectoryMesh.create(
            leftTrajectoryLine = trajectoryPair.left,
            rightTrajectoryLine = trajectoryPair.right
        )

        return TrajectoryData(
            rearAxisVehiclePosition = trajectoryStartPosition.vector,
            centerVehiclePosition = vehiclePosition.turningCenter,
            mesh = trajectoryMesh,
            lastMove = lastMoveData,
            direction = drivingDirection,
            vehicleAngleInRad = trajectoryStartPosition.angle,
            trajectoryBorder = trajectoryPair,
            shouldShowBackgroundGrid = true
        )
    }

    /**
     * Returns the bumper-only pair whenever the segment is invalid, the trajectory is straight or
     * parking, or the caches or relevant slices are too small.
     */
    fun computeTrajectoryPair(
        trajectoryMessage: T,
        currentVehiclePosition: VehiclePosition
    ): TrajectoryPair {
        val trajectoryStartPosition =
            trajectoryMessage.startPoint
        val trajectoryRelativeCoordinates =
            trajectoryMessage.points
        val trajectoryCoordinateSize = trajectoryMessage.size
        val trajectoryDirection = trajectoryMessage.directionStatus

        val initialTrajectoryPair =
            createTrajectoryPair(vehiclePosition = currentVehiclePosition)

        val currentSegmentIndex =
            TrajectorySegmentCalculations.findIntersectionIndex(
                trajectoryStartPosition,
                trajectoryRelativeCoordinates,
                trajectoryCoordinateSize
            )

        if (!isValidSegment(currentSegmentIndex) ||
            trajectoryMessage.isStraight ||
            trajectoryMessage.isParking
        ) {
            return initialTrajectoryPair
        }

        // Filled only when empty, so updates reuse it; an empty result from the subclass is
        // recomputed on the next call.
        if (segmentCenters.isEmpty()) {
            segmentCenters = computeSegmentCenters(
                trajectoryMessage = trajectoryMessage,
                currentSegmentIndex = currentSegmentIndex
            )
        }

        if (vehiclePositions.isEmpty()) {
            vehiclePositions =
                computeVehiclePositions(
                    trajectoryMessage = trajectoryMessage,
                    vehicleDimensions = config.vehicleDimensions,
                    segmentCenters = segmentCenters
                )
        }

        // Needs one center per gap between points and one position per point; with size 5 that
        // means at least 4 centers and 5 positions.
        val expectedSize = trajectoryCoordinateSize - 1
        if (segmentCenters.size < expectedSize || vehiclePositions.size < trajectoryCoordinateSize) {
            return initialTrajectoryPair
        }

        val (relevantSegmentCenters, relevantVehiclePositions) = computeRelevantPositions(
            trajectoryMessage = trajectoryMessage,
            segmentCenters = segmentCenters,
            vehiclePositions = vehiclePositions,
            currentSegmentIndex = currentSegmentIndex,
            currentVehiclePosition = currentVehiclePosition
        )

        if (relevantSegmentCenters.isEmpty() || relevantVehiclePositions.isEmpty()) {
            return initialTrajectoryPair
        }

        // Uses the first relevant position and the second if present, passing null when only one
        // exists.
        drivingDirection = computeDirection(
            trajectoryDirection,
            relevantVehiclePositions[0],
            relevantVehiclePositions.getOrNull(1)
        )
        val turnAroundPositions = isTurnAround(drivingDirection)
        val resultTrajectoryPair = buildTrajectoryPair(
            relevantVehiclePositions,
            relevantSegmentCenters,
            turnAroundPositions,
            config.discretizeStepInMeters
        )

        return applyVehicleSidePoints(
            resultTrajectoryPair,
            relevantVehiclePositions.last(),
            turnAroundPositions
        )
    }

    /**
     * Called once per cached trajectory; fewer than size - 1 centers makes computeTrajectoryPair
     * fall back.
     */
    abstract fun computeSegmentCenters(
        trajectoryMessage: T,
        currentSegmentIndex: Int
    ): List<Vector2D>

    abstract fun computeVehiclePositions(
        trajectoryMessage: T,
        vehicleDimensions: VehicleDimensions,
        segmentCenters: List<Vector2D>
    ): List<VehiclePosition>

    /**
     * False makes computeTrajectoryPair return the bumper-only pair before touching the caches.
     */
    abstract fun isValidSegment(currentSegmentIndex: Int): Boolean

    /**
     * Segment center i is paired with positions i and i + 1 in buildTrajectoryPair; if either list
     * is empty the bumper-only pair is used.
     */
    abstract fun computeRelevantPositions(
        trajectoryMessage: T,
        segmentCenters: List<Vector2D>,
        vehiclePositions: List<VehiclePosition>,
        currentSegmentIndex: Int,
        currentVehiclePosition: VehiclePosition
    ): Pair<List<Vector2D>, List<VehiclePosition>>

    abstract fun computeDirection(
        drivingDirection: TrajectoryDirectionStatus,
        currentVehiclePosition: VehiclePosition,
        nextVehiclePosition: VehiclePosition?
    ): TrajectoryDirectionStatus

    /**
     * True swaps rear and front vehicles in each segment and anchors sorting at the front bumper
     * instead of the rear.
     */
    abstract fun isTurnAround(trajectoryDirection: TrajectoryDirectionStatus): Boolean

    /**
     * Merges the outline swept by each segment into one union polygon, then splits its vertices
     * back into left and right using the points each side produced.
     */
    fun buildTrajectoryPair(
        relevantVehiclePositions: List<VehiclePosition>,
        relevantSegmentCenters: List<Vector2D>,
        turnAroundPositions: Boolean,
        discretizeStep: Double
    ): TrajectoryPair {
        val leftPriorityPoints = mutableSetOf<Vector2D>()
        val rightPriorityPoints = mutableSetOf<Vector2D>()

        var unionPolygon = emptyList<Vector2D>()
        for (i in 0 until relevantSegmentCenters.size) {
            // Stops when there is no position i + 1 to pair with, so extra centers are ignored.
            if (i + 1 >= relevantVehiclePositions.size) break

            val (rearVehicle, frontVehicle) = if (turnAroundPositions) {
                relevantVehiclePositions[i + 1] to relevantVehiclePositions[i]
            } else {
                relevantVehiclePositions[i] to relevantVehiclePositions[i + 1]
            }
            val turningPoint = relevantSegmentCenters[i]

            val segmentPair = TrajectorySegmentCalculations.buildTrajectoryPair(
                segmentCenter = turningPoint,
                vehiclePosition = rearVehicle,
                nextVehiclePosition = frontVehicle,
                discretizeStep = discretizeStep
            )

            leftPriorityPoints.addAll(segmentPair.left)
            rightPriorityPoints.addAll(segmentPair.right)

            // Left then right points form one outline for this segment, folded into the running
            // union that starts from an empty list.
            val currentVehiclePolygon = Polygon(segmentPair.left + segmentPair.right)
            unionPolygon = Polygon(unionPolygon).union(currentVehiclePolygon)
        }

        var leftPoints = emptyList<Vector2D>()
        var rightPoints = emptyList<Vector2D>()
        // A vertex near any left point goes left even if also near a right point; one near neither
        // is dropped, and addPointIfMissing keeps each line free of repeats.
        for (nextPoint in unionPolygon) {
            if (nextPoint.containsNear(leftPriorityPoints)) {
                leftPoints = leftPoints.addPointIfMissing(nextPoint)
            } else if (nextPoint.containsNear(rightPriorityPoints)) {
                rightPoints = rightPoints.addPointIfMissing(nextPoint)
            }
        }

        return TrajectoryPair(left = leftPoints, right = rightPoints)

    }

    /**
     * Orders each line by distance from the matching bumper corner of the last relevant position,
     * so lines start at that end of the vehicle.
     */
    fun applyVehicleSidePoints(
        trajectory: TrajectoryPair,
        centroidVehicle: VehiclePosition,
        turnAroundVehiclePositions: Boolean
    ): TrajectoryPair {
        val startingPoints =
            if (turnAroundVehiclePositions) centroidVehicle.frontBumperPoints else centroidVehicle.rearBumperPoints

        return TrajectoryPair(
            trajectory.left.sortedByDistanceFrom(startingPoints.left),
            trajectory.right.sortedByDistanceFrom(startingPoints.right)
        )
    }

    /**
     * Returns null unless the trajectory is closed, not straight and moving; it also returns null
     * when either line yields no endpoints or the center direction can't be normalized.
     */
    fun calculateLastMoveData(
        isLastMove: Boolean, isSniffing: Boolean, trajectoryLines: TrajectoryPair,
        trajectoryDirection: TrajectoryDirectionStatus, distance: Double,
    ): LastMoveData? {
        if (!isLastMove || isSniffing || trajectoryDirection == PARKING || trajectoryDirection == STANDSTILL) {
            return null
        }

        val (leftStart, leftEnd) =
            computeLineEndpoints(
                trajectoryLines = trajectoryLines.left, trajectoryDirection = trajectoryDirection
            ) ?: return null
        val (rightStart, rightEnd) =
            computeLineEndpoints(
                trajectoryLines = trajectoryLines.right, trajectoryDirection = trajectoryDirection
            ) ?: return null

        // The angle is that of the vector from the left start to the right start, and the width is
        // the distance between them.
        val lengthVector = rightStart.subtract(leftStart)
        val angle = atan2(lengthVector.y, lengthVector.x)

        val width = rightStart.euclideanDistance(leftStart)

        // Extends the start midpoint away from the end midpoint by distance. For example, starts
        // (0,0),(2,0) and ends (0,5),(2,5) give width 2, angle 0, direction (0,-1) and, with
        // distance 0.5, center (1,-0.5).
        val centerPointStart = leftStart.add(rightStart).divide(2)
        val centerPointEnd = leftEnd.add(rightEnd).divide(2)

        return centerPointStart
            .subtract(centerPointEnd).normalize()
            ?.let { centerPointStart.add(it.multiply(distance)) }
            ?.let {
                LastMoveData(
                    centerPosition = PointWithAngle(
                        it.round(decimalPrecision = 10), angle.roundToDecimals(decimalPrecision = 10)
                    ),
                    width = width.roundToDecimals(decimalPrecision = 10),
                )
            }
    }

    /**
     * Returns the start and end of a line for the given direction; null skips the last-move
     * marker.
     */
    abstract fun computeLineEndpoints(
        trajectoryLines: List<Vector2D>, trajectoryDirection: TrajectoryDirectionStatus
    ): Pair<Vector2D, Vector2D>?

    companion object {
        // Builds a result without subclass steps or caches: bumper-only lines, no last move, and
        // the rear axle center taken from the given position.
        fun buildTrajectoryData(
            trajectoryMessage: VehicleTrajectory,
            vehiclePosition: VehiclePosition,
        ): TrajectoryData {
            val rawTrajectoryPair =
                createTrajectoryPair(vehiclePosition = vehiclePosition)

            val trajectoryMesh = TrajectoryMesh.create(
                leftTrajectoryLine = rawTrajectoryPair.left, rightTrajectoryLine = rawTrajectoryPair.right
            )

            val trajectoryPair = TrajectoryPair(
                left = rawTrajectoryPair.left, right = rawTrajectoryPair.right
            )

            return TrajectoryData(
                rearAxisVehiclePosition = vehiclePosition.rearAxleCenter,
                centerVehiclePosition = vehiclePosition.turningCenter,
                mesh = trajectoryMesh,
                lastMove = null,
                direction = trajectoryMessage.directionStatus,
                vehicleAngleInRad = vehiclePosition.angle,
                shouldShowBackgroundGrid = true,
                trajectoryBorder = trajectoryPair,
            )
        }

        // Each side is a two-point line from the rear bumper corner to the front bumper corner.
        fun createTrajectoryPair(
            vehiclePosition: VehiclePosition
        ) = TrajectoryPair(
            left = listOf(vehiclePosition.rearBumperPoints.left, vehiclePosition.frontBumperPoints.left),
            right = listOf(vehiclePosition.rearBumperPoints.right, vehiclePosition.frontBumperPoints.right)
        )
    }
}
