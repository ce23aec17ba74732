/*
 * Declares the valet alert capability identifier, with raw value "valetAlert" and serialized
 * through the shared Capability.IdentifierSerializer, together with the raw values of its three
 * operations.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object ValetAlert {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "valetAlert"

    }

    object Operations {
        internal val postAlertsValetOperation = Operation.Identifier("postAlertsValet").rawValue
        /**
         * The value comes from the literal, so its upper-case "ID" stays as written whatever the
         * field is called.
         */
        internal val deleteAlertsValetByIdOperation =
            Operation.Identifier("deleteAlertsValetByID").rawValue
        /**
         * Holds "getAlertsValet", although the field name has no "get".
         */
        internal val alertsValetOperation = Operation.Identifier("getAlertsValet").rawValue
    }
}
