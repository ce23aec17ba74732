/*
 * Turns a push-notification Bundle for a lock or unlock request into an access details object,
 * reading vin, type, result and requestID through the shared Bundle accessors.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.access.AccessPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Switches on task, and result becomes a VehicleAction status. A missing key or any other task
 * throws MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseAccessPushNotification(): AccessPushNotificationDetails =
    when (task) {
        "lock" -> AccessPushNotificationDetails.Action.Lock(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId
        )
        "unlock" -> AccessPushNotificationDetails.Action.Unlock(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId
        )
        else -> throw MNPFormatException("Unexpected task [${task}] for access push notification")
    }
