/*
 * Declares the remote park assist capability identifier, raw value "remoteParkAssist", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object RemoteParkAssist {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "remoteParkAssist"
    }
}
