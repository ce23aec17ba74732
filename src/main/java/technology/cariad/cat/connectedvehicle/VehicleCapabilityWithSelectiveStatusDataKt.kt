/*
 * Fetches status for a single job, but first checks that this capability is supported and enabled.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

internal suspend fun VehicleCapabilityWithSelectiveStatusData<*, *>.fetchSelectiveStatus(
    statusJob: CapabilityStatusJob
): Result<SelectiveVehicleStatus, ConnectedVehicle.Error> {
    // checking capability availability before sending the fetchStatus request
    val capabilityError =
        checkCapabilityAvailability(this.id)
    // An unavailable capability returns Failure without calling fetchStatus.
    capabilityError?.let {
        return Failure(capabilityError)
    }
    // The single job is wrapped in a list to match the delegate's list-based signature.
    return dataDelegate.fetchStatus(listOf(statusJob))
}
