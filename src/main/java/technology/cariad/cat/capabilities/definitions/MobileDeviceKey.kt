/*
 * Exposes the singleton identifier carrying raw value "mobileDeviceKey", read and written by
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class MobileDeviceKey {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "mobileDeviceKey"
    }
}
