/*
 * Pairs the valet transaction history capability identifier with its one read operation. Removal
 * of the same history sits under a separate delete capability. The identifier serializes through
 * the shared capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Operations holds a plain val because Operation.Identifier is an instance, created when
 * Operations is first accessed.
 */
@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryValet {

    /**
     * Identifier for the transaction history valet capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "transactionHistoryValet"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history valet capability.
     */
    object Operations {

        /**
         * Read the valet transaction history.
         */
        val transactionHistoryValetRead = Operation.Identifier("getTransactionhistoryValet")
    }
}
