/*
 * Pairs the speed alert transaction history capability identifier with its one read operation.
 * Deleting that history is a separate capability with its own identifier and operations. The
 * operation string uses the lowercase resource form Speedalert rather than the capability's camel
 * case.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistorySpeedAlert {

    /**
     * Identifier for the transaction history speed alert capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A const string; rawValue returns it, so serializing this Id writes exactly this value.
         */
        const val identifier = "transactionHistorySpeedAlert"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history speed alert capability.
     */
    object Operations {

        /**
         * Read the speed alert transaction history.
         */
        val transactionHistorySpeedAlertRead = Operation.Identifier("getTransactionhistorySpeedalert")
    }
}
