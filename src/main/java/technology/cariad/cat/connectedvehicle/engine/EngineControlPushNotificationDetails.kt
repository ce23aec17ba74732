/*
 * Models engine-control push notifications as a sealed hierarchy. Each one is either a status that
 * the vehicle reports on its own, or the outcome of a start or stop action.
 */
package technology.cariad.cat.connectedvehicle.engine

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class EngineControlPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {
    data class VehicleInitiated(
        override val vin: String,
        val type: String?,
        val result: VehicleAction.Status
    ) : EngineControlPushNotificationDetails()

    /**
     * Start and Stop expose requestId and result through the abstract members below, so a reply
     * can be matched to its request without checking which action it was.
     */
    sealed class Action : EngineControlPushNotificationDetails() {
        data class Start(
            override val vin: String,
            val type: String?,
            override val result: VehicleAction.Status,
            override val requestId: String
        ) : Action()

        data class Stop(
            override val vin: String,
            val type: String?,
            override val result: VehicleAction.Status,
            override val requestId: String
        ) : Action()

        abstract val requestId: String
        abstract val result: VehicleAction.Status
    }
}
