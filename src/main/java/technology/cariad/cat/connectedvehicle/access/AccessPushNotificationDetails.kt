/*
 * Details of an access (lock and unlock) push notification: the outcome of a lock or unlock
 * request, matched to its request by requestId.
 */
package technology.cariad.cat.connectedvehicle.access

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class AccessPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {

    sealed class Action : AccessPushNotificationDetails() {
        abstract val type: String?
        abstract val status: VehicleAction.Status
        abstract val requestId: String

        data class Lock(
            override val vin: String,
            override val type: String?,
            override val status: VehicleAction.Status,
            override val requestId: String
        ) : Action()

        data class Unlock(
            override val vin: String,
            override val type: String?,
            override val status: VehicleAction.Status,
            override val requestId: String
        ) : Action()
    }
}
