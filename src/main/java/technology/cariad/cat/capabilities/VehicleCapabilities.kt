package technology.cariad.cat.capabilities

import kotlinx.serialization.Serializable

/**
 * Contains the [Capability]s of a vehicle
 */
@Serializable
data class VehicleCapabilities(
    /**
     * The vehicle identification number (VIN).
     */
    val vin: String,

    /**
     * All [Capability]s and [Capability.Identifier] of the vehicle
     */
    val capabilities: Map<Capability.Identifier, Capability<Capability.Identifier>>,
) {

    /**
     * Returns the [Capability] of the specified [Capability.Identifier].
     */
    fun getCapability(id: Capability.Identifier): Capability<Capability.Identifier>? = capabilities[id]

}
