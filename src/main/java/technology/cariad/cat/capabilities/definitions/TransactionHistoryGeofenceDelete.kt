/*
 * Defines the geofence transaction history delete capability and its two operations: one removes
 * the whole history, the other removes a single entry selected by ID. Both operation strings share
 * the resource name used by the read operation, with a delete prefix and, for the single-entry
 * form, a ByID suffix.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TransactionHistoryGeofenceDelete {

    /**
     * Identifier for the transaction history geofence delete capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A const, inlined at compile time; rawValue returns this same string.
         */
        const val identifier = "transactionHistoryGeofenceDelete"
        override val rawValue = identifier
    }

    /**
     * Operation identifiers for the transaction history geofence delete capability.
     */
    object Operations {

        /**
         * Delete the geofence transaction history.
         */
        val transactionHistoryGeofenceRemove = Operation.Identifier("deleteTransactionhistoryGeofence")

        /**
         * Delete a geofence transaction history entry by ID.
         */
        val transactionHistoryGeofenceRemoveById = Operation.Identifier("deleteTransactionhistoryGeofenceByID")
    }
}
