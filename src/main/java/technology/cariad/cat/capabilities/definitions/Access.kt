/*
 * Identifies the vehicle access capability by its raw key and holds the operation identifiers for
 * locking and unlocking; Id serves as a key for VehicleCapabilities.getCapability lookups.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Lock and unlock the vehicle
 */
object Access {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "access"
    }

    object Operations {
        val lock = Operation.Identifier.checkRawValue("postAccessLock")
        val unlock = Operation.Identifier.checkRawValue("postAccessUnlock")
    }
}
