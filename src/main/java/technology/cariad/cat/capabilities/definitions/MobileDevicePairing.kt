/*
 * Declares the mobile device pairing capability identifier, raw value "mobileDevicePairing", serialized through the shared
 * Capability.IdentifierSerializer, and the identifiers of the operations it offers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object MobileDevicePairing {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "mobileDevicePairing"
    }

    object Operations {
        val startOperation = Operation.Identifier.checkRawValue("postMobiledevicepairingStart")
        val pairOperation = Operation.Identifier.checkRawValue("postMobiledevicepairingPair")
        val unpairOperation = Operation.Identifier.checkRawValue("deleteMobiledevicepairingPair")
    }
}
