/*
 * Defines the climatisationTimers capability identifier together with operation identifiers for
 * reading, replacing and deleting climatisation timers by ID.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object ClimatisationTimers {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "climatisationTimers"
    }

    /**
     * The delete, get and put strings here match those of the same names under
     * DepartureTimers.Operations.
     */
    object Operations {

        val deleteClimatisationTimersOperation = Operation.Identifier("deleteClimatisationTimersByID")

        val getClimatisationTimersOperation = Operation.Identifier("getClimatisationTimers")

        val putClimatisationTimersOperation = Operation.Identifier("putClimatisationTimers")

        val putClimatisationTimersAltOperation = Operation.Identifier("putClimatisationTimers")

    }
}
