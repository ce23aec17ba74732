/*
 * Details of a geofence push notification: the outcome of an activate or deactivate request,
 * matched to it by requestId, or the vehicle entering or leaving an allowed or a restricted zone.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class GeofencePushNotificationDetails : ConnectedVehicle.PushNotificationDetails {

    data class Action(
        override val vin: String,
        val type: String?,
        val status: VehicleAction.Status,
        val requestId: String,
        val operation: Operation
    ) : GeofencePushNotificationDetails() {
        enum class Operation { ACTIVATE, DEACTIVATE }
    }

    data class VehicleEnteredAllowedZone(override val vin: String) : GeofencePushNotificationDetails()
    data class VehicleLeftAllowedZone(override val vin: String) : GeofencePushNotificationDetails()
    data class VehicleEnteredRestrictedZone(override val vin: String) : GeofencePushNotificationDetails()
    data class VehicleLeftRestrictedZone(override val vin: String) : GeofencePushNotificationDetails()
}
