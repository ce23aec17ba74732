/*
 * Models charging push-notification details, each carrying the VIN and an optional type. Action
 * adds a result and request id for requested starts and stops. VehicleInitiated carries only a
 * result.
 */
package technology.cariad.cat.connectedvehicle.charging

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

abstract class ChargingPushNotificationDetails(
    override val vin: String,
    val type: String?
) : ConnectedVehicle.PushNotificationDetails {

    /**
     * Start and Stop add no fields of their own, so consumers can tell them apart only by checking
     * the subclass type.
     */
    abstract class Action(
        vin: String,
        type: String?,
        val result: String,
        val requestId: String
    ) : ChargingPushNotificationDetails(vin, type)  {
        class Start(
            vin: String,
            type: String?,
            result: String,
            requestId: String
        ) : Action(vin, type, result, requestId)

        class Stop(
            vin: String,
            type: String?,
            result: String,
            requestId: String
        ) : Action(vin, type, result, requestId)
    }

    class VehicleInitiated(
        vin: String,
        type: String?,
        val result: String
    ) : ChargingPushNotificationDetails(vin, type)
}
