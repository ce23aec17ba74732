/*
 * Defines the honk and flash transaction history capability identifier as a singleton serialized
 * by the shared capability identifier serializer, with no operation identifiers of its own.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryHonkFlash {

    /**
     * Identifier for the transaction history honk flash capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant used as rawValue, so the two always match.
         */
        const val identifier = "transactionHistoryHonkFlash"
        override val rawValue = identifier
    }
}
