/*
 * Push-notification details for vehicle health warnings; Status is the only case and carries just
 * the VIN it concerns.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

sealed class VehicleHealthWarningsPushNotificationDetails : ConnectedVehicle.PushNotificationDetails {
    data class Status(
        override val vin: String
    ) : VehicleHealthWarningsPushNotificationDetails()
}
