/*
 * Declares only the Bluetooth ident capability identifier, with no operations; Id is the key for
 * VehicleCapabilities.getCapability.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object BluetoothIdent {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "bluetoothIdent"
    }
}
