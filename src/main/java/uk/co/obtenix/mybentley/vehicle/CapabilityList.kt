/*
 * Holds capability data in one of two forms: MBB, with an operation list and optional vehicle
 * capabilities, or VCF, whose vehicle capabilities are never null.
 */
package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.mbb.rolesandrights.OperationList

sealed class CapabilityList(open val vehicleCapabilities: VehicleCapabilities?) {

    data class MBB(
        val operationList: OperationList,
        override val vehicleCapabilities: VehicleCapabilities?
    ) : CapabilityList(vehicleCapabilities)

    data class VCF(
        override val vehicleCapabilities: VehicleCapabilities
    ) : CapabilityList(vehicleCapabilities)
}
