/*
 * Identifies the charging profiles capability and lists operation identifiers to read, update,
 * create and delete profiles; Id is the key for VehicleCapabilities.getCapability.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Read, create, update and delete charging profiles of the vehicle
 */
object ChargingProfiles {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "chargingProfiles"
    }

    /**
     * The raw names follow a verb-prefix pattern (get, put, post, delete), and the delete
     * operation name ends in ByID.
     */
    object Operations {
        val profiles = Operation.Identifier.checkRawValue("getChargingProfiles")
        val updateProfiles = Operation.Identifier.checkRawValue("putChargingProfiles")
        val createProfiles = Operation.Identifier.checkRawValue("postChargingProfiles")
        val deleteProfiles = Operation.Identifier.checkRawValue("deleteChargingProfilesByID")
    }
}
