/*
 * Pairs a capability id with a connected-vehicle operation id, checks that pair against a
 * vehicle's capabilities, and renders it as a key or dotted name. validate first runs
 * validateCapability, which looks the capability up through the supplied finder; only when that
 * yields no error does it check the operation. Equality and hash follow both ids, so instances can
 * serve as map keys.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleOperationId
import technology.cariad.cat.connectedvehicle.real

class OperationIdentifier(
    val capabilityId: Capability.Identifier,
    val cvOperationId: ConnectedVehicleOperationId,
) {
    /**
     * Lets callers pass a plain Operation.Identifier, which real converts.
     */
    constructor(capabilityId: Capability.Identifier, operationId: Operation.Identifier) :
        this(capabilityId, operationId.real())

    fun validate(
        vin: String,
        capabilityFinder: (Capability.Identifier) -> Capability<*>?,
    ): ConnectedVehicle.Error? =
        validateCapability(capabilityId, vin, capabilityFinder) ?: run {
            // Fake operation ids skip the operation check entirely. For Real ones the finder is
            // called again, and only a true isOperationEmpty result means no error. A missing
            // capability or operation gives OperationNotSupported with an empty status list.
            when (val operationId = cvOperationId) {
                is ConnectedVehicleOperationId.Real -> {
                    val capability = capabilityFinder(capabilityId)
                    if (capability?.isOperationEmpty(operationId.id) == true) {
                        null
                    } else {
                        ConnectedVehicle.Error.CapabilityError.OperationNotSupported(
                            capabilityId,
                            vin,
                            operationId.rawValue,
                            capability?.operations?.get(
                                operationId.id,
                            )?.status ?: emptyList(),
                        )
                    }
                }

                is ConnectedVehicleOperationId.Fake -> null
            }
        }

    internal fun toKey(): String {
        return "ConnectedVehicle:${capabilityId.rawValue}:${cvOperationId.rawValue}"
    }

    fun toDottedName(): String {
        return "ConnectedVehicle.${capabilityId.rawValue}.${cvOperationId.rawValue}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperationIdentifier) return false

        if (capabilityId != other.capabilityId) return false
        if (cvOperationId != other.cvOperationId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = capabilityId.hashCode()
        result = 31 * result + cvOperationId.hashCode()
        return result
    }

    override fun toString(): String {
        return "OperationIdentifier(capabilityId=$capabilityId, cvOperationId=$cvOperationId)"
    }
}

internal fun validateCapability(
    capabilityId: Capability.Identifier,
    vin: String,
    capabilityFinder: (Capability.Identifier) -> Capability<*>?,
): ConnectedVehicle.Error? {
    // Checks run in order: an unknown capability yields CapabilityNotSupported, a disabled one
    // yields CapabilityDisabled with its status, and null means both checks passed.
    val capability = capabilityFinder(capabilityId)
        ?: return ConnectedVehicle.Error.CapabilityError.CapabilityNotSupported(capabilityId, vin)

    if (!capability.enabled) {
        return ConnectedVehicle.Error.CapabilityError.CapabilityDisabled(
            capabilityId,
            vin,
            capability.status,
        )
    }

    return null
}
