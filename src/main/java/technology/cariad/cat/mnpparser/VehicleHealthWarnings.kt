/*
 * Maps a vehicle health warnings bundle to a Status detail holding the VIN; status is the only
 * accepted result.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWarningsPushNotificationDetails

/**
 * Any other result, including a differently spelled one, throws MNPFormatException.
 */
internal fun parseVehicleHealthWarningsPushNotification(bundle: Bundle): VehicleHealthWarningsPushNotificationDetails =
    when (bundle.result) {
        "status" -> VehicleHealthWarningsPushNotificationDetails.Status(bundle.vin)
        else -> throw MNPFormatException("Unexpected result (${bundle.result}) for vehicle health warnings push notification.")
    }
