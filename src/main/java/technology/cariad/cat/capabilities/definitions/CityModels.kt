/*
 * Declares the cityModels capability identifier as a singleton, serialized through
 * Capability.IdentifierSerializer rather than a generated serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object CityModels {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "cityModels"
    }

}
