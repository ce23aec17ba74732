/*
 * Names the climatisation capability and the operation identifiers callers use to read, start,
 * stop and configure it, including window heating requests. The Id object is serialized through
 * Capability.IdentifierSerializer, while each operation is a plain Operation.Identifier built from
 * a fixed string.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object Climatisation {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "climatisation"
    }

    /**
     * Each value is created once, when this object is first accessed, and is then shared by every
     * caller.
     */
    object Operations {

        val requestsByIdOperation = Operation.Identifier("getClimatisationRequestsByID")

        val settingsOperation = Operation.Identifier("getClimatisationSettings")

        val statusOperation = Operation.Identifier("getClimatisationStatus")

        val startOperation = Operation.Identifier("postClimatisationStart")

        val stopOperation = Operation.Identifier("postClimatisationStop")

        val putSettingsOperation = Operation.Identifier("putClimatisationSettings")

        val windowheatingStartOperation = Operation.Identifier("postWindowheatingStart")

        val windowheatingStopOperation = Operation.Identifier("postWindowheatingStop")

        val windowheatingRequestsByIdOperation = Operation.Identifier("getWindowheatingRequestsByID")

    }
}
