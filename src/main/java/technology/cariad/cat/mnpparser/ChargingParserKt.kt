/*
 * Parses a charging push Bundle into a start or stop request outcome, or into a vehicle-initiated
 * charging status, keyed by task.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.charging.ChargingPushNotificationDetails

/**
 * Only the Start and Stop branches read requestID, so a vehicleInitiated bundle may omit it, and
 * type is optional everywhere. A missing vin, task or result, or an unlisted task, ends in
 * MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseChargingPushNotification(): ChargingPushNotificationDetails =
    when (task) {
        "startCharging" -> ChargingPushNotificationDetails.Action.Start(
            vin = vin,
            type = type,
            result = result,
            requestId = requestId,
        )
        "stopCharging" -> ChargingPushNotificationDetails.Action.Stop(
            vin = vin,
            type = type,
            result = result,
            requestId = requestId,
        )
        "vehicleInitiated" -> ChargingPushNotificationDetails.VehicleInitiated(
            vin = vin,
            type = type,
            result = result,
        )
        else -> throw MNPFormatException("Unexpected task [${task}] for charging push notification")
    }
