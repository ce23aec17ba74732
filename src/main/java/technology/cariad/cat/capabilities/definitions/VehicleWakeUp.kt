/*
 * Declares the vehicle wake-up capability identifier, raw value "vehicleWakeUp", serialized
 * through the shared Capability.IdentifierSerializer, and the raw value of its single operation.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object VehicleWakeUp {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "vehicleWakeUp"

    }

    object Operations {
        /**
         * The literal keeps "wakeup" in lower case, unlike the field name, and is used exactly as
         * written.
         */
        internal val vehicleWakeUpOperation = Operation.Identifier("postVehiclewakeup").rawValue
    }
}
