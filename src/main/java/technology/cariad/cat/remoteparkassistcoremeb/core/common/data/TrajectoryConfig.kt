/*
 * Holds trajectory settings: a discretization step and a final-move offset in meters, plus vehicle
 * dimensions.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

data class TrajectoryConfig(
    val discretizeStepInMeters: Double,
    val vehicleDimensions: VehicleDimensions,
    val lastMoveOffsetInMeters: Double
) {
    companion object {
        /**
         * Builds a new config on each call with a 0.3 m step, default dimensions and a 0.1 m
         * offset.
         */
        fun createDefault(): TrajectoryConfig =
            TrajectoryConfig(
                discretizeStepInMeters = 0.3,
                vehicleDimensions = VehicleDimensions.getDefault(),
                lastMoveOffsetInMeters = 0.1
            )
    }
}
