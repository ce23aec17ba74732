/*
 * Pairs the anti-theft alert transaction history capability identifier with its single read
 * operation. Deletion of this history lives under a separate capability identifier with its own
 * operations. The operation string uses the lowercase form Antitheftalarm, which is not derived
 * from the capability name.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * Operations holds a non-const val because Operation.Identifier is an object instance created when
 * Operations is first accessed.
 */
@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryAntiTheftAlert {

    /**
     * Identifier for the transaction history anti-theft alert capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "transactionHistoryAntiTheftAlert"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history anti-theft alert capability.
     */
    object Operations {

        /**
         * Read the anti-theft alert transaction history.
         */
        val transactionHistoryAntiTheftAlertRead = Operation.Identifier("getTransactionhistoryAntitheftalarm")
    }
}
