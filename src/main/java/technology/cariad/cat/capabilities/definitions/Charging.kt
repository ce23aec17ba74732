/*
 * Identifies the charging capability and lists its operation identifiers: reading requests,
 * status, settings and mode, writing settings and mode, and starting or stopping charging. Id is
 * the key for VehicleCapabilities.getCapability, and each operation is built from a raw operation
 * name.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Start and stop the charging of the vehicle
 */
object Charging {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * Declared as a getter rather than with an initializer, so no backing field is stored, and
         * every read returns the same literal.
         */
        override val rawValue: String
            get() = "charging"
    }

    /**
     * Settings and mode each come as a pair: a get operation for reading and a put operation for
     * writing.
     */
    object Operations {
        val chargingRequests = Operation.Identifier.checkRawValue("getChargingRequestsByID")
        val chargingStatus = Operation.Identifier.checkRawValue("getChargingStatus")
        val chargingSettings = Operation.Identifier.checkRawValue("getChargingSettings")
        val updateChargingSettings = Operation.Identifier.checkRawValue("putChargingSettings")
        val start = Operation.Identifier.checkRawValue("postChargingStart")
        val stop = Operation.Identifier.checkRawValue("postChargingStop")
        val chargingMode = Operation.Identifier.checkRawValue("getChargingMode")
        val updateChargingMode = Operation.Identifier.checkRawValue("putChargingMode")
    }
}
