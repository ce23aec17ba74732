/*
 * Declares the high-voltage battery residual capacity capability identifier, raw value "residualCapacityHVBattery", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object ResidualCapacityHVBattery {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "residualCapacityHVBattery"
    }
}
