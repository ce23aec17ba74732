/*
 * Decodes a C2PNormalPrioTrajectoryInfoMLB message into a trajectory: its points, last-move flag,
 * driving direction and vehicle pose. fromMessage reads up to nine raw point fields and converts
 * each raw integer with the linear scalings in rawToCoordinate and rawToAngle. The vehicle angle
 * is converted to radians, while the points stay in the converted coordinate unit. equals compares
 * the point lists with pointsEqual instead of plain list equality, and hashCode and toString are
 * written out by hand.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pointsEqual
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.toRadians
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.TrajectoryLastMoveMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toTrajectoryDirectionStatus

data class MLBVehicleTrajectory(
    val numberPoints: Int,
    val isLastMove: Boolean,
    val drivingDirection: TrajectoryDirectionStatus,
    val vehiclePosition: PointWithAngle,
    val trajectoryPoints: List<Vector2D>,
) : VehicleTrajectory {

    // The message's values under the interface names.
    override val size: Int get() = numberPoints
    override val isClosed: Boolean get() = isLastMove
    override val directionStatus: TrajectoryDirectionStatus get() = drivingDirection
    override val startPoint: PointWithAngle get() = vehiclePosition
    override val points: List<Vector2D> get() = trajectoryPoints

    /**
     * All five properties take part, but the point lists are compared through pointsEqual.
     */
    override fun equals(other: Any?): Boolean = (
        other is MLBVehicleTrajectory &&
            other.numberPoints == numberPoints &&
            other.drivingDirection == drivingDirection &&
            other.vehiclePosition == vehiclePosition &&
            other.trajectoryPoints.pointsEqual(trajectoryPoints) &&
            other.isLastMove == isLastMove
        )

    override fun hashCode(): Int {
        // The hash starts from the class's hash and folds in each property with the usual
        // multiplier of 31.
        var result = MLBVehicleTrajectory::class.hashCode()
        result = 31 * result + numberPoints.hashCode()
        result = 31 * result + isLastMove.hashCode()
        result = 31 * result + drivingDirection.hashCode()
        result = 31 * result + vehiclePosition.hashCode()
        result = 31 * result + trajectoryPoints.hashCode()
        return result
    }

    override fun toString(): String {
        val vehiclePositionPart = "vehiclePosition: $vehiclePosition, "
        // isLastMove is printed under the label latestMove, and the closing parenthesis is carried
        // by the trajectoryPoints part.
        val latestMovePart = "latestMove: $isLastMove, "
        val drivingDirectionPart = "drivingDirection: $drivingDirection, "
        val numberPointsPart = "numberPoints: $numberPoints, "
        val trajectoryPointsPart = "trajectoryPoints: $trajectoryPoints)"
        return "MLBVehicleTrajectory($vehiclePositionPart$latestMovePart$drivingDirectionPart" +
            "$numberPointsPart$trajectoryPointsPart"
    }

    companion object {

        /**
         * Returns null when the message equals a default-constructed one.
         */
        fun fromMessage(messageMLB: C2PNormalPrioTrajectoryInfoMLB): MLBVehicleTrajectory? {
            // A message with only default values carries no trajectory.
            if (messageMLB == C2PNormalPrioTrajectoryInfoMLB()) return null

            val trajectoryPoints = buildList {
                // Points are read from index 1 upward. A count of 0 or less gives an empty list.
                // Indices above 9 decode the raw pair (0, 0), which gives -20.475 for both
                // coordinates.
                for (i in 1..messageMLB.parkingTrajNumberPoints) add(pointFromMessage(messageMLB, i))
            }
            // Only TARGET_POINT counts as the last move; every other value gives false.
            val latestMove = messageMLB.parkingTrajLatestMove == TrajectoryLastMoveMLB.TARGET_POINT
            val trajectoryDirection = messageMLB.parkingTrajDrivingDirection.toTrajectoryDirectionStatus()
            val vehiclePosition = PointWithAngle(
                vector = Vector2D(
                    x = rawToCoordinate(messageMLB.parkingTrajVehiclePosX),
                    y = rawToCoordinate(messageMLB.parkingTrajVehiclePosY),
                ),
                angle = rawToAngle(messageMLB.parkingTrajVehicleAngle).toRadians(),
            )

            return MLBVehicleTrajectory(
                numberPoints = messageMLB.parkingTrajNumberPoints,
                isLastMove = latestMove,
                drivingDirection = trajectoryDirection,
                vehiclePosition = vehiclePosition,
                trajectoryPoints = trajectoryPoints,
            )
        }

        fun rawToCoordinate(rawValue: Int): Double {
            val meterConversionFactor = 100.0
            val offset: Double = -2047.5
            val denominatorFactor = 2.0

            // The raw value is halved, offset and scaled down. For example, raw 4095 gives (2047.5
            // - 2047.5) / 100 = 0.0, raw 4195 gives 50 / 100 = 0.5, and raw 0 gives -20.475.
            return ((rawValue.toDouble() / denominatorFactor) + offset) / meterConversionFactor
        }

        fun rawToAngle(rawValue: Int): Double {
            val angleFactor = 359.6484375
            val denominator = 1023.0

            // Each raw step adds 0.3515625 degrees (359.6484375 / 1023), so raw 512 gives 180.0
            // and raw 1023 gives 359.6484375.
            return (rawValue * angleFactor) / denominator
        }

        fun pointFromMessage(
            message: C2PNormalPrioTrajectoryInfoMLB,
            pointIndex: Int
        ): Vector2D {
            // Indices outside 1 to 9 fall back to the raw pair (0, 0) instead of failing.
            val (rawX, rawY) = when (pointIndex) {
                1 -> message.parkingTrajP1PosX to message.parkingTrajP1PosY
                2 -> message.parkingTrajP2PosX to message.parkingTrajP2PosY
                3 -> message.parkingTrajP3PosX to message.parkingTrajP3PosY
                4 -> message.parkingTrajP4PosX to message.parkingTrajP4PosY
                5 -> message.parkingTrajP5PosX to message.parkingTrajP5PosY
                6 -> message.parkingTrajP6PosX to message.parkingTrajP6PosY
                7 -> message.parkingTrajP7PosX to message.parkingTrajP7PosY
                8 -> message.parkingTrajP8PosX to message.parkingTrajP8PosY
                9 -> message.parkingTrajP9PosX to message.parkingTrajP9PosY
                else -> 0 to 0
            }

            return Vector2D(rawToCoordinate(rawX), rawToCoordinate(rawY))
        }
    }
}
