/*
 * Pipes every result from this capability's shared data source flow to the vehicle, suspending
 * while the flow is collected.
 */
package technology.cariad.cat.connectedvehicle

/**
 * Collects the shared data results of this capability and forwards each of them to the vehicle.
 * @param vehicle The vehicle.
 */
internal suspend fun VehicleCapabilityWithData<*, *>.observeCapabilityData(vehicle: Vehicle) {
    data.resultFlow.collect(ResultForwarder(vehicle))
}
