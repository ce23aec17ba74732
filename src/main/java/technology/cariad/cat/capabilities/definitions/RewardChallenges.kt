/*
 * Declares the reward challenges capability identifier, raw value "rewardChallenges", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object RewardChallenges {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "rewardChallenges"
    }
}
