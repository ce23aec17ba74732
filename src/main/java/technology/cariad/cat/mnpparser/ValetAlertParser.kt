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
    when (bundle.task) {
        "activateValetAlert" -> ValetAlertPushNotificationDetails.Action(
            vin = bundle.vin,
            param = ValetAlertPushNotificationDetails.Action.Operation.ACTIVATE,
            type = bundle.type,
            status = VehicleAction.Status.requireRawValue(bundle.result),
            requestId = bundle.requestId
        )

        "deactivateValetAlert" -> ValetAlertPushNotificationDetails.Action(
            vin = bundle.vin,
            param = ValetAlertPushNotificationDetails.Action.Operation.DEACTIVATE,
            type = bundle.type,
            status = VehicleAction.Status.requireRawValue(bundle.result),
            requestId = bundle.requestId
        )

        "vehicleInitiated" -> {
            // Zone entry, zone exit and the two speed events are told apart only by the exact
            // result string; anything else throws MNPFormatException.
            when (bundle.result) {
                "vehicle_enters_allowed_zone" -> ValetAlertPushNotificationDetails.VehicleEnteredAllowedZone(bundle.vin)
                "vehicle_exits_allowed_zone" -> ValetAlertPushNotificationDetails.VehicleLeftAllowedZone(bundle.vin)
                "speed_exceeded" -> ValetAlertPushNotificationDetails.SpeedExceeded(bundle.vin)
                "speed_exceed_ended" -> ValetAlertPushNotificationDetails.SpeedExceedEnded(bundle.vin)
                else -> throw MNPFormatException("Unexpected result ${bundle.result} for valet alert push notification.")
            }
        }
        else -> throw MNPFormatException("Unexpected task ${bundle.task} for valet alert push notification.")
    }
