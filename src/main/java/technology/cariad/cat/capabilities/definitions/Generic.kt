/*
 * Wraps an arbitrary raw string as a capability identifier; data-class equality compares two
 * instances by that raw value.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Serializable(Capability.IdentifierSerializer::class)
data class Generic (
    override val rawValue: String
) : Capability.Identifier()
