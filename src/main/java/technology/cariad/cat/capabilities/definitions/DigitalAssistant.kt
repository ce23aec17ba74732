/*
 * Declares the digitalAssistant capability identifier as a singleton, encoded and decoded through
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object DigitalAssistant {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "digitalAssistant"
    }
}
