/*
 * Pairs the honkAndFlash capability identifier with its single operation identifier, built by
 * Operation.Identifier.checkRawValue when Operations is first used.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("PropertyName")
class HonkAndFlash {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "honkAndFlash"
    }

    object Operations {
        /**
         * The raw value is spelled "postHonkandflash", in a different case from the capability's
         * raw value.
         */
        val postHonkAndFlashOperation = Operation.Identifier.checkRawValue("postHonkandflash")
    }
}
