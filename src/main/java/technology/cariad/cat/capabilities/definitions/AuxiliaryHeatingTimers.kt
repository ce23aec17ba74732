/*
 * Identifies the auxiliary heating timers capability and lists its operation identifiers for
 * creating, updating and deleting timers; each is built from a raw operation name.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Create, update and delete the auxiliary heating timers of the vehicle
 */
object AuxiliaryHeatingTimers {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "auxiliaryHeatingTimers"
    }

    /**
     * Each raw name starts with a post, put or delete prefix, and each is passed through
     * Operation.Identifier.checkRawValue when this object is first accessed.
     */
    object Operations {
        val timers = Operation.Identifier.checkRawValue("postAuxiliaryheatingTimers")
        val updateTimers = Operation.Identifier.checkRawValue("putAuxiliaryheatingTimers")
        val deleteTimers = Operation.Identifier.checkRawValue("deleteClimatisationTimersByID")
        val updateTimersAlt = Operation.Identifier.checkRawValue("putAuxiliaryheatingTimers")
    }
}
