/*
 * Contract for trajectory calculators: a full calculation for a new message, a cheaper update for
 * follow-ups, and the config holding vehicle dimensions, step size and last-move offset.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig

interface TrajectoryCalculatorInterface<T : VehicleTrajectory> {
    fun calculateTrajectory(trajectoryMessage: T): TrajectoryData
    fun calculateTrajectoryUpdate(trajectoryMessage: T): TrajectoryData
    val config: TrajectoryConfig
}
