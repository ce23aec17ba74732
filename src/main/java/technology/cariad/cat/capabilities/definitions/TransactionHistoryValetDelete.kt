/*
 * Defines the valet transaction history delete capability with two operations, one clearing the
 * whole history and one removing a single entry by ID. Both reuse the read operation's resource
 * name Valet with a delete prefix, and the single-entry form adds a ByID suffix.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryValetDelete {

    /**
     * Identifier for the transaction history valet delete capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant; rawValue returns the same string, so serializing this Id writes
         * exactly this value.
         */
        const val identifier = "transactionHistoryValetDelete"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history valet delete capability.
     */
    object Operations {

        /**
         * Delete the valet transaction history.
         */
        val transactionHistoryValetRemove = Operation.Identifier("deleteTransactionhistoryValet")

        /**
         * Delete a valet transaction history entry by ID.
         */
        val transactionHistoryValetRemoveById = Operation.Identifier("deleteTransactionhistoryValetByID")
    }
}
