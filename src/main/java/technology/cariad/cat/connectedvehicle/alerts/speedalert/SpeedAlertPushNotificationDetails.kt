/*
 * Details of a speed alert push notification: the outcome of an activate or deactivate request,
 * matched to it by requestId, or the vehicle starting or ending to exceed the alert's speed.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class SpeedAlertPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {

    data class Action(
        override val vin: String,
        val action: Operation,
        val type: String?,
        val status: VehicleAction.Status,
        val requestId: String
    ) : SpeedAlertPushNotificationDetails() {
        enum class Operation { ACTIVATE, DEACTIVATE }
    }

    data class SpeedExceeded(override val vin: String) : SpeedAlertPushNotificationDetails()
    data class SpeedExceedEnded(override val vin: String) : SpeedAlertPushNotificationDetails()
}
