/*
 * Helpers the coordinator uses to decide whether to keep polling and which kinds of failure to
 * retry; a null status counts as not in progress.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

fun List<VehicleAction>.hasProgressActions() = this.any { it.status?.isInProgressState() == true }

fun VehicleActionCoordinator.retryOnNetworkErrors(): Boolean {
    return this.retryOptions.contains(VehicleActionCoordinatorRetryOption.networkErrors)
}

fun VehicleActionCoordinator.retryOnServerErrors(): Boolean {
    return this.retryOptions.contains(VehicleActionCoordinatorRetryOption.serverErrors)
}
