/*
 * Details of an auxiliary heating push notification: either the outcome of a remote request, matched to it by
 * requestId and naming the operation it answered (null when the backend only reports a generic
 * action), or a status change the vehicle started itself.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheating

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class AuxiliaryHeatingPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {

    data class Action(
        override val vin: String,
        val type: String?,
        val status: VehicleAction.Status,
        val requestId: String,
        val operation: Operation?
    ) : AuxiliaryHeatingPushNotificationDetails() {
        enum class Operation { START, STOP, SET_TIMERS, SET_SETTINGS }
    }

    data class VehicleInitiated(
        override val vin: String,
        val type: String?,
        val status: VehicleAction.Status
    ) : AuxiliaryHeatingPushNotificationDetails()
}
