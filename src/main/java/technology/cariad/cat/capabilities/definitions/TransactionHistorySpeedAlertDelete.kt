/*
 * Defines the speed alert transaction history delete capability with two operations: one clears
 * the whole history, the other removes one entry chosen by ID. Both reuse the read operation's
 * resource name Speedalert with a delete prefix, and the single-entry form adds the ByID suffix.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistorySpeedAlertDelete {

    /**
     * Identifier for the transaction history speed alert delete capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant; rawValue returns it, keeping the raw value and the constant
         * identical.
         */
        const val identifier = "transactionHistorySpeedAlertDelete"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history speed alert delete capability.
     */
    object Operations {

        /**
         * Delete the speed alert transaction history.
         */
        val transactionHistorySpeedAlertRemove = Operation.Identifier("deleteTransactionhistorySpeedalert")

        /**
         * Delete a speed alert transaction history entry by ID.
         */
        val transactionHistorySpeedAlertRemoveById = Operation.Identifier("deleteTransactionhistorySpeedalertByID")
    }
}
