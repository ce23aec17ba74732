/*
 * Computes every VehiclePosition point eagerly at construction from the rear axle centre, heading
 * angle and VehicleDimensions. First it builds a heading vector and two sideways vectors of half
 * the total width. Then it finds the bumper centres by moving along the heading, and each corner
 * adds a sideways vector to a centre. The init block sets the turning centre last, from a line
 * through the rear axle. Property initializers run top to bottom, so heading and the side
 * directions must stay declared above the bumper values that read them.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.add
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.fromPolar
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.multiply
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.round
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.scaleDirection
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.subtract
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class VehiclePositionImpl(
    rearAxisCenterPoint: Vector2D,
    override val angle: Double,
    val vehicleDimensions: VehicleDimensions,
) : VehiclePosition {
    override val rearAxleCenter: Vector2D = rearAxisCenterPoint

    /**
     * Direction vector of the vehicle for its [angle]
     */
    private val heading = fromPolar(angle)
    /**
     * With angle 0 and the default dimensions, left is about (0, 1.2015) and right about (0,
     * −1.2015), so corner points lie at the mirror tips.
     */
    private val leftSideDirection = getSideDirection(angle, left = true)
    private val rightSideDirection = getSideDirection(angle, left = false)
    /**
     * The heading is scaled by the negated rear overhang, so the rear bumper centre lies behind
     * the axle. The front centre lies wheelbase plus front overhang ahead.
     */
    private val rearBumper = rearAxleCenter.add(heading.multiply(-vehicleDimensions.rearOverhangInMeter))
    private val frontBumper = rearAxleCenter.add(heading.multiply(vehicleDimensions.wheelbaseInMeter + vehicleDimensions.frontOverhangInMeter))

    override val frontBumperPoints =
        VehicleSidePointsPair(
            (frontBumper.add(leftSideDirection)).round(decimalPrecision = 10),
            (frontBumper.add(rightSideDirection)).round(decimalPrecision = 10),
        )

    override val rearBumperPoints =
        VehicleSidePointsPair(
            (rearBumper.add(leftSideDirection)).round(10),
            (rearBumper.add(rightSideDirection)).round(10),
        )

    override val rearAxleSidePoints =
        VehicleSidePointsPair(
            (rearAxleCenter.add(leftSideDirection)).round(10),
            (rearAxleCenter.add(rightSideDirection)).round(10),
        )

    override val turningCenter: Vector2D

    /**
     * The defaults give 4.921 / 2 − 0.940 = 1.5205. abs keeps the distance positive even when the
     * rear overhang exceeds half the length.
     */
    init {
        /**
         * Distance between the center of the rear axle and the middle of the vehicle length
         */
        val turningCenterDistance =
            abs(
                (vehicleDimensions.lengthInMeter / 2) - vehicleDimensions.rearOverhangInMeter,
            )

        /**
         * Offset from the rear axle center to the turning point along the steering line
         */
        val turningCenterOffset =
            getSteeringLine()?.scaleDirection(turningCenterDistance)
                ?: getLocalPoint(turningCenterDistance)

        // The steering line runs from a point ahead back to the axle, so its scaled direction
        // points backward and subtracting it moves forward. With the defaults the centre lies
        // 1.5205 m ahead of the axle. Without a line, the offset lies on the x axis whatever the
        // angle.
        turningCenter = rearAxleCenter.subtract(turningCenterOffset).round(decimalPrecision = 10)
    }

    /**
     * Turns the heading angle by ±90°, left counterclockwise, and scales the unit cos/sin vector
     * to half of totalWidthInMeter.
     */
    private fun getSideDirection(
        angle: Double,
        left: Boolean,
    ): Vector2D {
        val offset = if (left) PI / 2.0 else -PI / 2.0
        val sideAngle = angle + offset
        return (Vector2D(cos(sideAngle), sin(sideAngle))).multiply(vehicleDimensions.totalWidthInMeter / 2)
    }

    private fun getLocalPoint(magnitude: Double): Vector2D = Vector2D(magnitude, 0.0)

    /**
     * Line through the rear axle center along the vehicle's angle
     */
    private fun getSteeringLine(): Line? {
        // The 150 only places a helper point along the heading. The line normalizes its direction,
        // so any non-zero length yields the same line.
        val maxSteeringAngle = fromPolar(angle, 150.0)
        val directionPoint = rearAxleCenter.add(maxSteeringAngle)
        return Line.fromTwoPoints(directionPoint, rearAxleCenter)
    }

    /**
     * Lists the pairs from rear to front: rear bumper, rear axle sides, front bumper.
     */
    override fun toString(): String {
        val rearBumper = rearBumperPoints
        val rearAxleSidePoints = rearAxleSidePoints
        val frontBumper = frontBumperPoints
        return "[$rearBumper, $rearAxleSidePoints, $frontBumper]"
    }
}
