/*
 * Decides whether each incoming MLB trajectory message is accepted, keeping the last accepted
 * message in lastValidTrajectory and a flag awaitingStart between calls. filterTrajectory is the
 * entry point: it refuses a message equal to the last accepted one or one that
 * shouldRejectTrajectory refuses, and otherwise stores it. While awaiting a start, a message
 * passes only if it continues the last trajectory or its start point differs. Once started, only
 * turns of 50 degrees or more are refused, until a direction change sets awaitingStart again.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import kotlin.math.acos
import kotlin.math.sqrt
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.isCloseTo
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pointAtOrNull

class MLBVehicleTrajectoryMessageFilter {
    var lastValidTrajectory: MLBVehicleTrajectory? = null
    var awaitingStart: Boolean = true

    /**
     * Calculate the turn angle between the vector between point1 and point2 and the vector between point2 and point3
     */
    fun calculateTurnAngle(point1: Vector2D, point2: Vector2D, point3: Vector2D): Double {
        val vectorOneX = point2.x - point1.x
        val vectorOneY = point2.y - point1.y

        val vectorTwoX = point3.x - point2.x
        val vectorTwoY = point3.y - point2.y

        val dotProduct = (vectorOneX * vectorTwoX + vectorOneY * vectorTwoY)
        val magnitudes = sqrt(vectorOneX * vectorOneX + vectorOneY * vectorOneY) * sqrt(
            vectorTwoX * vectorTwoX + vectorTwoY * vectorTwoY
        )

        // A repeated point gives a zero-length vector, and Double.MAX_VALUE makes hasSharpTurn
        // count it as a sharp turn.
        if (magnitudes == 0.0) return Double.MAX_VALUE // Avoid division by zero

        // The result runs from 0 for straight on to 180 for a reversal; for example (0,0), (1,0),
        // (1,1) gives a dot product of 0 and magnitudes of 1, so acos(0) yields 90.
        return acos(dotProduct / magnitudes) * 180 / Math.PI
    }

    /**
     * Check that the start point of the trajectory (first point forward, last point backward) is close to the
     * start point of the last valid trajectory and that no other point is close to the point at the same index
     * of the last valid trajectory. Without a last valid trajectory, the trajectory must not be empty and must
     * not contain a zero point.
     */
    fun isTrajectoryContinuous(
        trajectory: MLBVehicleTrajectory,
        lastValidTrajectory: MLBVehicleTrajectory?
    ): Boolean {
        if (lastValidTrajectory == null) {
            // hasAngleChanged is also true when no last valid trajectory exists, so
            // shouldRejectTrajectory accepts a first message even when this check fails.
            return trajectory.size != 0 && trajectory.points.all { it != Vector2D(0.0, 0.0) }
        }

        // If only the new trajectory is empty, the loop below never runs and the result is true.
        if (trajectory.size == 0 && lastValidTrajectory.size == 0) {
            return false
        }

        for (index in 0 until trajectory.size) {
            val trajectoryPoint = trajectory.points[index]
            // When pointAtOrNull gives null, the point is compared with a default Vector2D().
            val lastValidTrajectoryPoint = lastValidTrajectory.points.pointAtOrNull(index) ?: Vector2D()
            val point = lastValidTrajectory.startPoint
            // The start index is checked against the last trajectory's startPoint, not against its
            // first point.
            val turningAroundBackward =
                (trajectory.directionStatus == TrajectoryDirectionStatus.FORWARD && index == 0)
                        || (trajectory.directionStatus == TrajectoryDirectionStatus.BACKWARD && index == trajectory.size - 1)

            if (turningAroundBackward) {
                if (!trajectoryPoint.isCloseTo(point.vector)) return false
            } else {
                if (trajectoryPoint.isCloseTo(lastValidTrajectoryPoint)) return false
            }
        }
        return true
    }

    /**
     * Compares the whole start point, vector and angle together; the result is true whenever there
     * is no last valid trajectory.
     */
    fun hasAngleChanged(trajectory: MLBVehicleTrajectory) =
        trajectory.startPoint != lastValidTrajectory?.startPoint

    fun hasSharpTurn(trajectory: MLBVehicleTrajectory): Boolean {
        // With fewer than three points there is no triple to test.
        if ((trajectory.size - 1) <= 1) return false
        for (i in 0 until (trajectory.size - 2)) {
            val point1 = trajectory.points[i]
            val point2 = trajectory.points[i + 1]
            val point3 = trajectory.points[i + 2]

            var angle = calculateTurnAngle(point1, point2, point3)
            angle = kotlin.math.abs(angle)
            if (angle >= 50) {
                return true
            }
        }
        return false
    }

    fun shouldRejectTrajectory(
        trajectory: MLBVehicleTrajectory,
        isDrivingStraightForward: Boolean,
        undoing: Boolean
    ): Boolean {
        // Driving straight forward skips every check and leaves awaitingStart unchanged.
        if (isDrivingStraightForward) {
            return false
        }

        // A direction change after a start, unless undoing, forces the next message to pass the
        // start checks again.
        if (!awaitingStart && trajectory.directionStatus != lastValidTrajectory?.directionStatus && !undoing) {
            awaitingStart = true
        }

        if (awaitingStart) {
            if (isTrajectoryContinuous(trajectory, lastValidTrajectory)
                || hasAngleChanged(trajectory)
            ) {
                awaitingStart = false
                return false
            } else {
                return true
            }
        }

        // After a start, continuity is no longer checked; only the turn angle decides.
        return hasSharpTurn(trajectory)
    }

    fun filterTrajectory(
        newTrajectoryMessage: MLBVehicleTrajectory,
        isDrivingStraightForward: Boolean,
        undoing: Boolean
    ): Pair<Boolean, Boolean> {
        // This is taken before lastValidTrajectory is replaced, so it compares with the previously
        // accepted message; the first value returned tells whether this message was accepted.
        val isSamePointsList =
            lastValidTrajectory?.points == newTrajectoryMessage.points
        if (areTrajectoriesEqual(newTrajectoryMessage, lastValidTrajectory)
            || shouldRejectTrajectory(
                newTrajectoryMessage,
                isDrivingStraightForward,
                undoing
            )
        ) {
            return Pair(false, isSamePointsList)
        }
        lastValidTrajectory = newTrajectoryMessage
        return Pair(true, isSamePointsList)
    }

    companion object
}
