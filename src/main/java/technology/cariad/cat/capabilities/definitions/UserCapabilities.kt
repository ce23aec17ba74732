/*
 * Declares the user capabilities identifier, a singleton with raw value "userCapabilities" that is
 * encoded and decoded through the shared Capability.IdentifierSerializer and has no operations.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object UserCapabilities {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "userCapabilities"

    }
}
