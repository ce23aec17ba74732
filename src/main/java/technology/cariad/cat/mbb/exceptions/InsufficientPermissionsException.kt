/*
 * Exception raised when a vehicle lacks rights for a service operation; toMBBError builds an
 * InsufficientPermissions error whose context carries the VIN twice (through
 * contextWithVehicleIdentifier and withVin) plus the operation and service ids.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin

data class InsufficientPermissionsException(
    val vin: String,
    val serviceId: ServiceId,
    val operationId: OperationId
) : MBBException() {

    override fun toMBBError(): MBBError =
        MBBError.InsufficientPermissions(
            ContextualizedErrorContext
                .contextWithVehicleIdentifier(vin)
                .withVin(vin)
                .withOperationId(operationId)
                .withServiceId(serviceId)
        )
}
