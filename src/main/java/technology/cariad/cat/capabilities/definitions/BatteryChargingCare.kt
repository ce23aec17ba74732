/*
 * Identifies the battery charging care capability and holds the single operation identifier for
 * writing its settings; Id is the key for VehicleCapabilities.getCapability.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Battery charging care settings of the vehicle
 */
object BatteryChargingCare {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "batteryChargingCare"
    }

    object Operations {
        /**
         * The only operation defined for this capability.
         */
        val chargingCareSettings = Operation.Identifier.checkRawValue("putChargingCareSettings")
    }
}
