/*
 * Sealed payloads for pairing push notifications; Pair and Unpair each carry the VIN, the
 * resulting action status, the request ID used to match a pending action, and an optional type
 * string.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

sealed class MobileDevicePairingPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {
    sealed class Action : MobileDevicePairingPushNotificationDetails() {
        abstract val requestId: String
        abstract val result: VehicleAction.Status

        /**
         * Constructors are module-internal, so only this library creates these values.
         */
        data class Pair internal constructor(
            override val vin: String,
            override val result: VehicleAction.Status,
            val type: String?,
            override val requestId: String,
        ) : Action()

        data class Unpair internal constructor(
            override val vin: String,
            override val result: VehicleAction.Status,
            val type: String?,
            override val requestId: String,
        ) : Action()
    }
}
