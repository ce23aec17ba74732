/*
 * Push notification details for child presence detection; the only case reports a child locked in
 * the vehicle with this VIN.
 */
package technology.cariad.cat.connectedvehicle.childpresencedetection

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

sealed class ChildPresenceDetectionDetails(override val vin: String) :
    ConnectedVehicle.PushNotificationDetails {
    class ChildLockedInCar(override val vin: String) :
        ChildPresenceDetectionDetails(vin)
}
