/*
 * Holds one PPE trajectory decoded from a matching pair of trajectory info and metadata messages,
 * and exposes it through VehicleTrajectory. fromMessages checks that both messages carry the same
 * transId. parseTrajectoryPoints then reads up to twenty point slots from the info message, while
 * the metadata supplies vehicle position, heading and driving direction. Raw integer positions and
 * angles pass through toPositionMeters and toHeadingDegrees, and headings are then converted to
 * radians. The class compares and hashes by all six constructor values, so two decodings of the
 * same messages are equal.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.toRadians
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.TrajectoryLastMovePPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toTrajectoryDirectionStatus

/**
 * Represents PPE trajectory
 * */
class PPEVehicleTrajectory(
    private val numberPoints: Int,
    private val isLastMove: Boolean,
    private val drivingDirection: TrajectoryDirectionStatus,
    private val vehiclePosition: PointWithAngle,
    val transId: Int,
    val trajectoryPointsInMetersWithAngles: List<PointWithAngle>,
) : VehicleTrajectory {
    /**
     * The overrides expose the private constructor values under the interface names. points drops
     * the headings and keeps only the vectors.
     */
    override val directionStatus: TrajectoryDirectionStatus
        get() = drivingDirection
    override val isClosed: Boolean
        get() = isLastMove
    override val startPoint: PointWithAngle
        get() = vehiclePosition
    override val points: List<Vector2D>
        get() = trajectoryPointsInMetersWithAngles.map { it.vector }
    override val size: Int
        get() = numberPoints

    companion object {
        /**
         * Non-negative raws are shifted down by 32767 and negative ones up by 32768 before
         * dividing by 100. For example, 32767 gives 0.0, 42767 gives 100.0, 0 gives -327.67 and -1
         * gives 327.67.
         */
        private fun Int.toPositionMeters(): Double {
            val offset = if (this >= 0) -32767.0 else 32768.0
            return (this + offset) / 100
        }

        /**
         * Scales the raw value by a fixed step and lifts results from negative raws by 360. For
         * example, 16384 gives 90.0, and -16384 gives -90.0 + 360.0 = 270.0.
         */
        private fun Int.toHeadingDegrees(): Double {
            var heading = this * 0.0054931640625
            heading = if (this >= 0) heading else heading + 360.0

            return heading
        }

        /**
         * Returns null when the metadata message is missing or its transId differs from the info
         * message's, so a trajectory is only built from a matching pair.
         */
        fun fromMessages(
            normalPrioTrajectoryInfoMessage: C2PNormalPrioTrajectoryInfoPPE,
            normalPrioTrajectoryMetadataMessage: C2PNormalPrioTrajectoryMetadataPPE?,
        ): PPEVehicleTrajectory? {
            val infoTransId = normalPrioTrajectoryInfoMessage.parkingTrajTransId
            val metadataTransId = normalPrioTrajectoryMetadataMessage?.parkingTrajTransId

            return if (normalPrioTrajectoryMetadataMessage != null && infoTransId == metadataTransId) {
                val trajectoryPointsInMetersWithAngles = parseTrajectoryPoints(normalPrioTrajectoryInfoMessage)
                // numberPoints takes the parsed list size, not the message field, so it always
                // matches the point list. isLastMove is true only for TARGET_POINT.
                PPEVehicleTrajectory(
                    transId = normalPrioTrajectoryInfoMessage.parkingTrajTransId,
                    numberPoints = trajectoryPointsInMetersWithAngles.size,
                    isLastMove = normalPrioTrajectoryInfoMessage.parkingTrajLatestMove == TrajectoryLastMovePPE.TARGET_POINT,
                    drivingDirection = normalPrioTrajectoryMetadataMessage.parkingTrajDrivingDirection.toTrajectoryDirectionStatus(),
                    vehiclePosition = PointWithAngle(
                        Vector2D(
                            normalPrioTrajectoryMetadataMessage.parkingTrajVehiclePosX.toPositionMeters(),
                            normalPrioTrajectoryMetadataMessage.parkingTrajVehiclePosY.toPositionMeters(),
                        ),
                        normalPrioTrajectoryMetadataMessage.parkingTrajVehicleAngle.toHeadingDegrees().toRadians(),
                    ),
                    trajectoryPointsInMetersWithAngles = trajectoryPointsInMetersWithAngles,
                )
            } else {
                null
            }
        }

        private fun parseTrajectoryPoints(message: C2PNormalPrioTrajectoryInfoPPE): List<PointWithAngle> {
            val result: MutableList<PointWithAngle> = mutableListOf()
            // Runs from 0 to parkingTrajNumberPoints - 1, so a count of zero or less gives an
            // empty list. Indexes above 19 have no slot and fall to Triple(0, 0, 0), which decodes
            // to (-327.67, -327.67) with heading 0.0.
            for (i in 0..message.parkingTrajNumberPoints - 1) {
                val (x, y, angle) = when (i) {
                    0 -> Triple(message.parkingTrajP0PosX, message.parkingTrajP0PosY, message.parkingTrajP0Tan)
                    1 -> Triple(message.parkingTrajP1PosX, message.parkingTrajP1PosY, message.parkingTrajP1Tan)
                    2 -> Triple(message.parkingTrajP2PosX, message.parkingTrajP2PosY, message.parkingTrajP2Tan)
                    3 -> Triple(message.parkingTrajP3PosX, message.parkingTrajP3PosY, message.parkingTrajP3Tan)
                    4 -> Triple(message.parkingTrajP4PosX, message.parkingTrajP4PosY, message.parkingTrajP4Tan)
                    5 -> Triple(message.parkingTrajP5PosX, message.parkingTrajP5PosY, message.parkingTrajP5Tan)
                    6 -> Triple(message.parkingTrajP6PosX, message.parkingTrajP6PosY, message.parkingTrajP6Tan)
                    7 -> Triple(message.parkingTrajP7PosX, message.parkingTrajP7PosY, message.parkingTrajP7Tan)
                    8 -> Triple(message.parkingTrajP8PosX, message.parkingTrajP8PosY, message.parkingTrajP8Tan)
                    9 -> Triple(message.parkingTrajP9PosX, message.parkingTrajP9PosY, message.parkingTrajP9Tan)
                    10 -> Triple(message.parkingTrajP10PosX, message.parkingTrajP10PosY, message.parkingTrajP10Tan)
                    11 -> Triple(message.parkingTrajP11PosX, message.parkingTrajP11PosY, message.parkingTrajP11Tan)
                    12 -> Triple(message.parkingTrajP12PosX, message.parkingTrajP12PosY, message.parkingTrajP12Tan)
                    13 -> Triple(message.parkingTrajP13PosX, message.parkingTrajP13PosY, message.parkingTrajP13Tan)
                    14 -> Triple(message.parkingTrajP14PosX, message.parkingTrajP14PosY, message.parkingTrajP14Tan)
                    15 -> Triple(message.parkingTrajP15PosX, message.parkingTrajP15PosY, message.parkingTrajP15Tan)
                    16 -> Triple(message.parkingTrajP16PosX, message.parkingTrajP16PosY, message.parkingTrajP16Tan)
                    17 -> Triple(message.parkingTrajP17PosX, message.parkingTrajP17PosY, message.parkingTrajP17Tan)
                    18 -> Triple(message.parkingTrajP18PosX, message.parkingTrajP18PosY, message.parkingTrajP18Tan)
                    19 -> Triple(message.parkingTrajP19PosX, message.parkingTrajP19PosY, message.parkingTrajP19Tan)
                    else -> Triple(0, 0, 0)
                }

                // Both coordinates pass through toPositionMeters, so this vector holds the values
                // already divided by 100; for example, raw 32867 becomes 1.0.
                val centimeters = Vector2D(x.toPositionMeters(), y.toPositionMeters())
                // The heading is decoded to degrees first and then converted, so raw 16384 ends as
                // 90 degrees expressed in radians.
                val radians = angle.toHeadingDegrees().toRadians()

                result.add(PointWithAngle(centimeters, radians))
            }

            return result
        }
    }

    /**
     * Lists every constructor value, including the private ones, so logs show the full decoded
     * state.
     */
    override fun toString(): String =
        "PPEVehicleTrajectory(" +
            "numberPoints=$numberPoints, " +
            "isLastMove=$isLastMove, " +
            "drivingDirection=$drivingDirection, " +
            "vehiclePosition=$vehiclePosition, " +
            "transId=$transId, " +
            "trajectoryPointsInMetersWithAngles=$trajectoryPointsInMetersWithAngles)"

    /**
     * Compares all six constructor values, and compares the point list by list equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PPEVehicleTrajectory) return false

        if (numberPoints != other.numberPoints) return false
        if (isLastMove != other.isLastMove) return false
        if (drivingDirection != other.drivingDirection) return false
        if (vehiclePosition != other.vehiclePosition) return false
        if (transId != other.transId) return false
        if (trajectoryPointsInMetersWithAngles != other.trajectoryPointsInMetersWithAngles) return false

        return true
    }

    /**
     * Combines the same six values as equals with the usual 31 multiplier, so equal trajectories
     * have equal hash codes.
     */
    override fun hashCode(): Int {
        var result = numberPoints.hashCode()
        result = 31 * result + isLastMove.hashCode()
        result = 31 * result + drivingDirection.hashCode()
        result = 31 * result + vehiclePosition.hashCode()
        result = 31 * result + transId.hashCode()
        result = 31 * result + trajectoryPointsInMetersWithAngles.hashCode()
        return result
    }
}
