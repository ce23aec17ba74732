/*
 * Describes where a vehicle sits in the plane: bumper corners, rear axle sides and centre, a
 * turning centre and a heading angle in radians. Callers build one through create, which hands the
 * rear axle centre, angle and dimensions to VehiclePositionImpl, and every point is derived from
 * those three inputs.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D

interface VehiclePosition {
    /**
     * Left and right part of the front bumper
     */
    val frontBumperPoints: VehicleSidePointsPair
    /**
     * Point to the left or right of [rearAxleCenter] on the axis of the wheels
     */
    val rearAxleSidePoints: VehicleSidePointsPair
    val rearAxleCenter: Vector2D

    /**
     * Left and right part of the rear bumper
     */
    val rearBumperPoints: VehicleSidePointsPair

    /**
     * Theoretical center of the turn, at the middle of the vehicle length
     * on its longitudinal axis.
     */
    val turningCenter: Vector2D

    /**
     * Angle in radians
     */
    val angle: Double

    /**
     * create takes the angle before the position, while the VehiclePositionImpl constructor takes
     * the position first.
     */
    companion object {
        /**
         * @param angle Angle in rad
         * @param position Position of the rearAxleCenter
         */
        fun create(
            angle: Double,
            position: Vector2D,
            dimensions: VehicleDimensions,
        ): VehiclePositionImpl = VehiclePositionImpl(position, angle, dimensions)
    }
}
