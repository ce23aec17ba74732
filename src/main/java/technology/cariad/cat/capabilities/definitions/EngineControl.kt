/*
 * Defines the engineControl capability identifier and operation identifiers for reading engine
 * status and history and for posting engine start and stop requests.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object EngineControl {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "engineControl"
    }

    /**
     * Reading operations carry a get prefix and commands a post prefix, as in the other capability
     * definitions.
     */
    object Operations {

        val engineStatusOperation = Operation.Identifier("getEngineStatus")

        val engineHistoryOperation = Operation.Identifier("getEngineHistory")

        val engineStartOperation = Operation.Identifier("postEngineStart")

        val engineStopOperation = Operation.Identifier("postEngineStop")

    }
}
