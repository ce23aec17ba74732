/*
 * Declares the vehicle wake-up trigger capability identifier, raw value "vehicleWakeUpTrigger",
 * serialized through the shared Capability.IdentifierSerializer, and the raw value of its single
 * operation.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object VehicleWakeUpTrigger {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "vehicleWakeUpTrigger"

    }

    object Operations {
        /**
         * Built from "postVehiclewakeupUpdate", whose casing differs from the field name.
         * Operation.Identifier receives the literal, not the field name.
         */
        internal val vehicleWakeUpTriggerOperation =
            Operation.Identifier("postVehiclewakeupUpdate").rawValue
    }
}
