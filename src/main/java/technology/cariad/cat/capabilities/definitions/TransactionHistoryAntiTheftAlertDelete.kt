/*
 * Defines the capability for deleting the anti-theft alert transaction history, kept separate from
 * the read capability, and its one delete operation. The identifier serializes through the shared
 * serializer, and the operation string matches the read operation's resource name with a delete
 * prefix in place of get.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryAntiTheftAlertDelete {

    /**
     * Identifier for the transaction history anti-theft alert delete capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant; rawValue returns it, so both forms of the identifier are the
         * same string.
         */
        const val identifier = "transactionHistoryAntiTheftAlertDelete"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history anti-theft alert delete capability.
     */
    object Operations {

        /**
         * Delete the anti-theft alert transaction history.
         */
        val transactionHistoryAntiTheftAlertRemove = Operation.Identifier("deleteTransactionhistoryAntitheftalarm")
    }
}
