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
    when (getTask(bundle)) {
        "activateSpeedAlert" -> SpeedAlertPushNotificationDetails.Action(
            vin = getVin(bundle),
            action = SpeedAlertPushNotificationDetails.Action.Operation.ACTIVATE,
            type = getType(bundle),
            status = VehicleAction.Status.requireRawValue(getResult(bundle)),
            requestId = getRequestId(bundle)
        )

        "deactivateSpeedAlert" -> SpeedAlertPushNotificationDetails.Action(
            vin = getVin(bundle),
            action = SpeedAlertPushNotificationDetails.Action.Operation.DEACTIVATE,
            type = getType(bundle),
            status = VehicleAction.Status.requireRawValue(getResult(bundle)),
            requestId = getRequestId(bundle)
        )

        "vehicleInitiated" -> {
            // Here the result names the event rather than a status, so it is matched directly and
            // no request id is read.
            when (getResult(bundle)) {
                "speed_exceeded" -> SpeedAlertPushNotificationDetails.SpeedExceeded(getVin(bundle))
                "speed_exceed_ended" -> SpeedAlertPushNotificationDetails.SpeedExceedEnded(getVin(bundle))
                else -> throw MNPFormatException(
                    "Unexpected result ${getResult(bundle)} for speed alert push notification."
                )
            }
        }

        else -> throw MNPFormatException("Unexpected task ${getTask(bundle)} for speed alert push notification")
    }
