/*
 * Models the payload of a honk-and-flash push notification, which HonkAndFlash unwraps to update
 * the status of a pending action.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

public sealed class HonkAndFlashPushNotificationDetails(
    override val vin: String,
    public val type: String?,
) : ConnectedVehicle.PushNotificationDetails {
    /**
     * Carries the outcome of one honk-and-flash request, and requestId links it to the matching
     * pending action.
     */
    internal class TriggerHonkFlash(
        vin: String,
        type: String?,
        val result: VehicleAction.Status,
        val requestId: String,
    ) : HonkAndFlashPushNotificationDetails(
        vin,
        type,
    ) {
        override fun toString(): String =
            "HonkAndFlashPushNotificationDetails.Action.${TriggerHonkFlash::class.java.simpleName}" +
                "(vin=$vin, type=$type, result=$result, requestId='$requestId')"
    }
}
