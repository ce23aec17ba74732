/*
 * Defines the push-notification payloads for online remote software updates: one subclass per
 * update stage, each carrying only the vehicle's VIN, which the base class exposes through
 * ConnectedVehicle.PushNotificationDetails.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

/**
 * Sealed, so a when over these five stages can be exhaustive without an else branch.
 */
sealed class OnlineRemoteUpdatePushNotificationDetails(
    override val vin: String
) : ConnectedVehicle.PushNotificationDetails {
    class SoftwareUpdateAvailable(
        vin: String
    ) : OnlineRemoteUpdatePushNotificationDetails(vin)

    class SoftwarePreUpdateAvailable(
        vin: String
    ) : OnlineRemoteUpdatePushNotificationDetails(vin)

    class SoftwareUpdateInProgress(
        vin: String,
    ) : OnlineRemoteUpdatePushNotificationDetails(vin)

    class SoftwareUpdateSuccessful(
        vin: String
    ) : OnlineRemoteUpdatePushNotificationDetails(vin)

    class SoftwareUpdateFailed(
        vin: String,
    ) : OnlineRemoteUpdatePushNotificationDetails(vin)
}
