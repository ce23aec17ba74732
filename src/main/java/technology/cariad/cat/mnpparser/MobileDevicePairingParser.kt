/*
 * Turns a mobile device pairing push bundle into a typed detail. The task field picks the variant,
 * and the bundle's VIN, result, type and request id fill it.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.mobiledevicepairing.MobileDevicePairingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Only pairMobileDevice and unpairMobileDevice are accepted. Both variants take the same four
 * fields: type is stored as trustId, and result is passed to VehicleAction.Status.requireRawValue.
 * Any other task throws MNPFormatException.
 */
internal fun parseMobileDevicePairingPushNotification(bundle: Bundle): MobileDevicePairingPushNotificationDetails =
    when (bundle.task) {
        "pairMobileDevice" -> MobileDevicePairingPushNotificationDetails.Action.Pair(
            vin = bundle.vin,
            result = VehicleAction.Status.requireRawValue(bundle.result),
            type = bundle.type,
            requestId = bundle.requestId
        )
        "unpairMobileDevice" -> MobileDevicePairingPushNotificationDetails.Action.Unpair(
            vin = bundle.vin,
            result = VehicleAction.Status.requireRawValue(bundle.result),
            type = bundle.type,
            requestId = bundle.requestId
        )
        else -> throw MNPFormatException("Unexpected result (${bundle.result}) for mobile device pairing push notification.")
    }
