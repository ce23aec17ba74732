/*
 * Converts pending requests into a flat list of vehicle actions for the given capabilities,
 * unrolling nested queued operations. The caller's bodyBuilder supplies each action's decoded
 * body, and requiresRefresh is copied onto every action.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import technology.cariad.cat.capabilities.Capability

internal fun List<PendingRequest>.toVehicleActions(
    capabilityIds: kotlin.Array<out Capability.Identifier>,
    requiresRefresh: Boolean,
    bodyBuilder: (pendingRequest: PendingRequest) -> Any?
): List<VehicleAction> =
    this
        .filter { capabilityIds.contains(it.capability) }
        .flatMap { it.toVehicleActionChain(requiresRefresh, bodyBuilder) }

// Queued operations come first, followed by the request itself
internal fun PendingRequest.toVehicleActionChain(
    requiresRefresh: Boolean,
    bodyBuilder: (pendingRequest: PendingRequest) -> Any?
): List<VehicleAction> {
    // Recursion puts the deepest queued request first: if A queues B and B queues C, the result is
    // [C, B, A], with bodyBuilder called once per element.
    return (queuedOperation?.toVehicleActionChain(requiresRefresh, bodyBuilder)
        ?: emptyList()) +
            VehicleAction(
                capabilityId = capability,
                bffRequestId = id,
                vehicleRequestId = vcfRequestId,
                status = status,
                operation = toOperation(),
                path = path,
                parameters = bodyBuilder(this),
                requiresRefresh = requiresRefresh,
                timestamp = timestamp,
            )
}
