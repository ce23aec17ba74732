/*
 * Wraps this identifier as the Real operation id.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Operation

internal fun Operation.Identifier.real(): ConnectedVehicleOperationId =
    ConnectedVehicleOperationId.Real(this)
