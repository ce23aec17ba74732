/*
 * Turns a speed alert bundle into a typed detail, deciding first by task and then, for
 * vehicle-initiated events, by result. Activate and deactivate give an Action with VIN, type,
 * status and request id, and vehicle events give SpeedExceeded or SpeedExceedEnded with only the
 * VIN.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.alerts.speedalert.SpeedAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * In both Action tasks the result is a status passed to VehicleAction.Status.requireRawValue; only
 * the Operation constant differs.
 */
internal fun parseSpeedAlertPushNotification(bundle: Bundle): SpeedAlertPushNotificationDetails =
    when (bundle.task) {
        "activateSpeedAlert" -> SpeedAlertPushNotificationDetails.Action(
            vin = bundle.vin,
            action = SpeedAlertPushNotificationDetails.Action.Operation.ACTIVATE,
            type = bundle.type,
            status = VehicleAction.Status.requireRawValue(bundle.result),
            requestId = bundle.requestId
        )

        "deactivateSpeedAlert" -> SpeedAlertPushNotificationDetails.Action(
            vin = bundle.vin,
            action = SpeedAlertPushNotificationDetails.Action.Operation.DEACTIVATE,
            type = bundle.type,
            status = VehicleAction.Status.requireRawValue(bundle.result),
            requestId = bundle.requestId
        )

        "vehicleInitiated" -> {
            // Here the result names the event rather than a status, so it is matched directly and
            // no request id is read.
            when (bundle.result) {
                "speed_exceeded" -> SpeedAlertPushNotificationDetails.SpeedExceeded(bundle.vin)
                "speed_exceed_ended" -> SpeedAlertPushNotificationDetails.SpeedExceedEnded(bundle.vin)
                else -> throw MNPFormatException(
                    "Unexpected result ${bundle.result} for speed alert push notification."
                )
            }
        }

        else -> throw MNPFormatException("Unexpected task ${bundle.task} for speed alert push notification")
    }
