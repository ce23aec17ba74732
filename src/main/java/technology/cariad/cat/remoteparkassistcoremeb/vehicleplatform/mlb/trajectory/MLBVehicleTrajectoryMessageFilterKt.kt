/*
 * Compares two MLB trajectories by plain equality, where a null second trajectory never matches;
 * filterTrajectory uses this to drop repeats.
 */
@file:JvmName("MLBVehicleTrajectoryMessageFilterKt")

package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

fun areTrajectoriesEqual(
    trajectory1: MLBVehicleTrajectory,
    trajectory2: MLBVehicleTrajectory?
): Boolean {
    return trajectory1.isSameTrajectory(trajectory2)
}

fun MLBVehicleTrajectory.isSameTrajectory(otherTrajectory: MLBVehicleTrajectory?): Boolean {
    return this == otherTrajectory
}
