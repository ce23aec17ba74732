/*
 * Declares the vehicle health wake-up capability identifier, raw value "vehicleHealthWakeUp",
 * serialized through the shared Capability.IdentifierSerializer, and the raw value of its single
 * operation.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object VehicleHealthWakeUp {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "vehicleHealthWakeUp"

    }

    object Operations {
        /**
         * Holds the rawValue of an Operation.Identifier built from the literal, computed once when
         * Operations is first accessed.
         */
        internal val getWarninglightsLastOperation =
            Operation.Identifier("getWarninglightsLast").rawValue
    }
}
