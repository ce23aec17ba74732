/*
 * Pairs the singleton geofence capability identifier with the raw identifiers of its four alert
 * operations, each built once through Operation.Identifier.checkRawValue when Operations is first
 * accessed.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

@Suppress("PropertyName")
class Geofence {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "geofence"
    }
    object Operations {
        val getAlertsGeofenceOperation = Operation.Identifier.checkRawValue("getAlertsGeofence")
        val postAlertsGeofenceOperation = Operation.Identifier.checkRawValue("postAlertsGeofence")
        val putAlertsGeofenceOperation = Operation.Identifier.checkRawValue("putAlertsGeofence")
        /**
         * The raw string ends in "ByID" while the property name ends in "ById", so lookups must
         * use the string exactly as written.
         */
        val deleteAlertsGeofenceByIdOperation =
            Operation.Identifier.checkRawValue("deleteAlertsGeofenceByID")
    }
}
