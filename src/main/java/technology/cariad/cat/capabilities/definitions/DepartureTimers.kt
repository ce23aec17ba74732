/*
 * Defines the departureTimers capability identifier and the operation identifiers for departure
 * timers and for two timer families, charging and climatisation, each with get, put, post and
 * delete-by-ID variants.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object DepartureTimers {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "departureTimers"
    }

    object Operations {

        /**
         * Departure timers get only a put operation in this object; there is no get, post or
         * delete entry for them.
         */
        val putDepartureTimersOperation = Operation.Identifier("putDepartureTimers")

        val getChargingTimersOperation = Operation.Identifier("getChargingTimers")

        val putChargingTimersOperation = Operation.Identifier("putChargingTimers")

        val postChargingTimersOperation = Operation.Identifier("postChargingTimers")

        val deleteChargingTimersOperation = Operation.Identifier("deleteChargingTimersByID")

        /**
         * These climatisation timer strings repeat names also declared under
         * ClimatisationTimers.Operations, except postClimatisationTimers, which only this object
         * defines.
         */
        val getClimatisationTimersOperation = Operation.Identifier("getClimatisationTimers")

        val putClimatisationTimersOperation = Operation.Identifier("putClimatisationTimers")

        val postClimatisationTimersOperation = Operation.Identifier("postClimatisationTimers")

        val deleteClimatisationTimersOperation = Operation.Identifier("deleteClimatisationTimersByID")

    }
}
