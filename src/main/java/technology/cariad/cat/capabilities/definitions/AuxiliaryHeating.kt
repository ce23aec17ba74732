/*
 * Identifies the auxiliary heating capability and groups three operation identifiers under it:
 * starting, stopping, and writing climatisation settings; Id is the lookup key into
 * VehicleCapabilities.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Start and stop the auxiliary heating of the vehicle
 */
object AuxiliaryHeating {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "auxiliaryHeating"
    }

    object Operations {
        val start = Operation.Identifier.checkRawValue("postAuxiliaryheatingStart")
        val stop = Operation.Identifier.checkRawValue("postAuxiliaryheatingStop")
        /**
         * This operation sits under auxiliary heating even though its raw name refers to
         * climatisation settings.
         */
        val climatisationSettings = Operation.Identifier.checkRawValue("putClimatisationSettings")
    }
}
