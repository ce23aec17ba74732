/*
 * Helpers for running capability operations. The three perform functions nest:
 * performEnsuredWithDeviceId runs inside performEnsured, which runs inside performTraced. Every
 * call therefore opens a span named by the operation key, then validates the operation, then looks
 * up the device id, and only then runs the caller's function. Any failed step returns a Failure
 * straight away and the caller's function is never invoked.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

/**
 * A new error is built on every read, from this capability's id and vin.
 */
internal val VehicleCapability<*>.dataCouldNotBeLoadedError: ConnectedVehicle.Error.CapabilityError.DataCouldNotBeLoaded
    get() = ConnectedVehicle.Error.CapabilityError.DataCouldNotBeLoaded(
        capabilityId = id,
        vin = vin
    )

/**
 * Returns null only when the resolver finds the capability and it is enabled. Otherwise it returns
 * the reason: CapabilityNotSupported when the resolver returns null, or CapabilityDisabled
 * carrying the current status. The null check comes first because the disabled check reads the
 * capability's fields.
 */
internal fun VehicleCapability<*>.checkCapabilityAvailability(
    capabilityId: Capability.Identifier
): ConnectedVehicle.Error? {
    val capability = this.capabilityResolver(capabilityId)

    if (capability == null) {
        return ConnectedVehicle.Error.CapabilityError.CapabilityNotSupported(
            capabilityId = capabilityId,
            vin = this.vin,
        )
    }

    if (!capability.enabled) {
        return ConnectedVehicle.Error.CapabilityError.CapabilityDisabled(
            capabilityId = capabilityId,
            vin = this.vin,
            status = capability.status
        )
    }

    return null
}

internal suspend fun <T> VehicleCapability<*>.performTraced(
    operationIdentifier: OperationIdentifier,
    function: suspend () -> Result<T, ConnectedVehicle.Error>
): Result<T, ConnectedVehicle.Error> {
    return ConnectedVehicle.tracer.inSuspendingSpanWithResult(
        spanName = operationIdentifier.toKey()
    ) { _ ->
        function()
    }
}

internal suspend fun <T> VehicleCapability<*>.performEnsured(
    operationIdentifier: OperationIdentifier,
    function: suspend () -> Result<T, ConnectedVehicle.Error>
): Result<T, ConnectedVehicle.Error> {
    // Validation runs inside the span, so rejected operations are traced as well.
    return performTraced(operationIdentifier) {
        val validationError = operationIdentifier.validate(
            vin = vin,
            capabilityFinder = capabilityResolver
        )
        if (validationError != null) {
            return@performTraced Failure(validationError)
        }

        function()
    }
}

internal suspend fun <T> VehicleCapability<*>.performEnsuredWithDeviceId(
    operationIdentifier: OperationIdentifier,
    function: suspend (deviceId: String) -> Result<T, ConnectedVehicle.Error>
): Result<T, ConnectedVehicle.Error> {
    return performEnsured(operationIdentifier) {
        val deviceId = connector.deviceId
        // A missing device id becomes an InvalidConfiguration failure and function is not called.
        if (deviceId == null) {
            return@performEnsured Failure(
                ConnectedVehicle.Error.InvalidConfiguration(
                    errorDetails = "Missing deviceId parameter. Please set it in Connector of ConnectedVehicle."
                )
            )
        }

        function(deviceId)
    }
}
