/*
 * Identifies the charging timers capability and lists operation identifiers to read and update
 * timers; Id is the key for VehicleCapabilities.getCapability.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Read and update the charging timers of the vehicle
 */
object ChargingTimers {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "chargingTimers"
    }

    /**
     * Each value comes from Operation.Identifier.checkRawValue when this object is first accessed.
     */
    object Operations {
        val timers = Operation.Identifier.checkRawValue("getChargingTimers")
        val updateTimers = Operation.Identifier.checkRawValue("putChargingTimers")
        val updateTimersAlt = Operation.Identifier.checkRawValue("putChargingTimers")
    }
}
