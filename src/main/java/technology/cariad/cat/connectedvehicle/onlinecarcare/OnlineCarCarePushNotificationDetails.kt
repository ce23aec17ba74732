/*
 * Defines the push notification details for online car care, either a critical event or a status
 * update, each tied to a VIN.
 */
package technology.cariad.cat.connectedvehicle.onlinecarcare

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

sealed class OnlineCarCarePushNotificationDetails : ConnectedVehicle.PushNotificationDetails {
    data class CriticalEvent(
        override val vin: String
    ) : OnlineCarCarePushNotificationDetails()

    data class Status(
        override val vin: String
    ) : OnlineCarCarePushNotificationDetails()
}
