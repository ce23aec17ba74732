/*
 * Pairs the geofence transaction history capability identifier with its one read operation.
 * Removal of this history is a separate capability with its own identifier. The identifier
 * serializes through the serializer shared by all capability identifiers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

/**
 * The Operations entry is a plain val holding an Operation.Identifier instance, created once when
 * Operations is first used.
 */
@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryGeofence {

    /**
     * Identifier for the transaction history geofence capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "transactionHistoryGeofence"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history geofence capability.
     */
    object Operations {

        /**
         * Read the geofence transaction history.
         */
        val transactionHistoryGeofenceRead = Operation.Identifier("getTransactionhistoryGeofence")
    }
}
