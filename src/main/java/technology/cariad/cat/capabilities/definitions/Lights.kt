/*
 * Supplies this capability's singleton identifier; its serialized raw value is "vehicleLights",
 * which differs from the class name.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class Lights {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "vehicleLights"
    }
}
