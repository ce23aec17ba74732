/*
 * Names an operation either by an Operation.Identifier or by a free-form string. Both cases expose
 * the same rawValue string.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Operation

/**
 * Identifier of an Operation to be invoked on a vehicle.
 */
sealed class ConnectedVehicleOperationId {
    abstract val rawValue: String

    internal data class Fake(override val rawValue: String): ConnectedVehicleOperationId()
    internal data class Real(val id: Operation.Identifier): ConnectedVehicleOperationId() {
        override val rawValue: String
            get() = id.rawValue
    }
}
