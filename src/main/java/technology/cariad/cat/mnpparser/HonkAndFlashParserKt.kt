/*
 * Parses a honk and flash push Bundle, which has a single accepted task, into its details object.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.honkandflash.HonkAndFlashPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Only "triggerHonkFlash" is accepted, and it requires vin, result as a VehicleAction status, and
 * requestID. Any other task throws MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseHonkAndFlashPushNotification(): HonkAndFlashPushNotificationDetails =
    when (task) {
        "triggerHonkFlash" -> HonkAndFlashPushNotificationDetails.TriggerHonkFlash(
            vin = vin,
            type = type,
            result = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
        )
        else -> throw MNPFormatException(
            "Unexpected task [${task}] for honk and flash push notification"
        )
    }
