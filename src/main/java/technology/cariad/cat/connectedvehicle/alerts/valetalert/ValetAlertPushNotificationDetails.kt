/*
 * Details of a valet alert push notification: the outcome of an activate or deactivate request,
 * matched to it by requestId, or the vehicle entering or leaving the allowed zone or starting or
 * ending to exceed the allowed speed.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class ValetAlertPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {

    data class Action(
        override val vin: String,
        val param: Operation,
        val type: String?,
        val status: VehicleAction.Status,
        val requestId: String
    ) : ValetAlertPushNotificationDetails() {
        enum class Operation { ACTIVATE, DEACTIVATE }
    }

    data class VehicleEnteredAllowedZone(override val vin: String) : ValetAlertPushNotificationDetails()
    data class VehicleLeftAllowedZone(override val vin: String) : ValetAlertPushNotificationDetails()
    data class SpeedExceeded(override val vin: String) : ValetAlertPushNotificationDetails()
    data class SpeedExceedEnded(override val vin: String) : ValetAlertPushNotificationDetails()
}
