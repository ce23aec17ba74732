/*
 * Declares the web radio identifier, a singleton with raw value "webRadio" that is encoded and
 * decoded through the shared Capability.IdentifierSerializer, with no operations.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object WebRadio {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "webRadio"

    }
}
