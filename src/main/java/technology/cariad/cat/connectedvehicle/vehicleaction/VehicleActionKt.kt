/*
 * Extensions that split an action list by request id and decide which statuses keep polling going.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import technology.cariad.cat.observing.ObservableValue

fun ObservableValue.Setter<List<VehicleAction>>.splitByFilter(
    value: List<VehicleAction>,
    filter: Set<String?>,
): Set<String?> {
    // Actions whose bffRequestId is in filter are left out of the published value. Their ids are
    // returned as a set instead, and this includes null when filter contains null.
    setValue(value.filter { !filter.contains(it.bffRequestId) })
    return value.filter { filter.contains(it.bffRequestId) }.map { it.bffRequestId }.toSet()
}

/**
 * Checks if the status is either queued, inProgress or delayed.
 */
fun VehicleAction.Status.isInProgressState(): Boolean =
    this == VehicleAction.Status.queued || this == VehicleAction.Status.inProgress || this == VehicleAction.Status.delayed
