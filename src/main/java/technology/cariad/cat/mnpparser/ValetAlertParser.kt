/*
 * Turns a valet alert bundle into a typed detail in two steps: the task chooses between
 * user-triggered actions and vehicle-initiated events, and for events the result chooses which
 * one. Actions carry VIN, type, status, request id and an ACTIVATE or DEACTIVATE param; events
 * carry only the VIN.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.alerts.valetalert.ValetAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Activate and deactivate build the same Action shape and differ only in param. The result string
 * is passed to VehicleAction.Status.requireRawValue to obtain the status.
 */
internal fun parseValetAlertPushNotification(bundle: Bundle): ValetAlertPushNotificationDetails =
    when (getTask(bundle)) {
        "activateValetAlert" -> ValetAlertPushNotificationDetails.Action(
            vin = getVin(bundle),
            param = ValetAlertPushNotificationDetails.Action.Operation.ACTIVATE,
            type = getType(bundle),
            status = VehicleAction.Status.requireRawValue(getResult(bundle)),
            requestId = getRequestId(bundle)
        )

        "deactivateValetAlert" -> ValetAlertPushNotificationDetails.Action(
            vin = getVin(bundle),
            param = ValetAlertPushNotificationDetails.Action.Operation.DEACTIVATE,
            type = getType(bundle),
            status = VehicleAction.Status.requireRawValue(getResult(bundle)),
            requestId = getRequestId(bundle)
        )

        "vehicleInitiated" -> {
            // Zone entry, zone exit and the two speed events are told apart only by the exact
            // result string; anything else throws MNPFormatException.
            when (getResult(bundle)) {
                "vehicle_enters_allowed_zone" -> ValetAlertPushNotificationDetails.VehicleEnteredAllowedZone(getVin(bundle))
                "vehicle_exits_allowed_zone" -> ValetAlertPushNotificationDetails.VehicleLeftAllowedZone(getVin(bundle))
                "speed_exceeded" -> ValetAlertPushNotificationDetails.SpeedExceeded(getVin(bundle))
                "speed_exceed_ended" -> ValetAlertPushNotificationDetails.SpeedExceedEnded(getVin(bundle))
                else -> throw MNPFormatException("Unexpected result ${getResult(bundle)} for valet alert push notification.")
            }
        }
        else -> throw MNPFormatException("Unexpected task ${getTask(bundle)} for valet alert push notification.")
    }
