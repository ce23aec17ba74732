/*
 * Pairs the lock-unlock transaction history capability identifier with its read operation. The
 * operation string is getTransactionhistoryAccess, whose resource name differs from the capability
 * name. It has to be matched as written, not built from the identifier.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryLockUnlock {

    /**
     * Identifier for the transaction history lock-unlock capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant; rawValue returns it unchanged.
         */
        const val identifier = "transactionHistoryLockUnlock"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history capability.
     */
    object Operations {

        /**
         * Read current transaction history.
         */
        val transactionHistoryLockUnlockRead = Operation.Identifier("getTransactionhistoryAccess")
    }
}
