/*
 * Parses a climatisation push Bundle into one of two shapes. An Action is the outcome of a remote
 * request and carries its requestId and Operation. A VehicleInitiated status has no requestId.
 * Every branch reads vin and the optional type, converts result with
 * VehicleAction.Status.requireRawValue, and lets task alone pick the branch and the operation.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.climatisation.ClimatisationPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * The generic "climaAction" task maps to an Action with a null operation, so readers of
 * Action.operation must handle null. The start, stop, set-timers and set-settings tasks each fill
 * in their matching Operation. For example, task "setClimatisationTimers" with a valid status in
 * result gives Action(operation = SET_TIMERS). Any unlisted task throws MNPFormatException with
 * the task in its message.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseClimatisationPushNotification(): ClimatisationPushNotificationDetails =
    when (task) {
        "climaAction" -> ClimatisationPushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = null,
        )
        "startClimatisation" -> ClimatisationPushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = ClimatisationPushNotificationDetails.Action.Operation.START,
        )
        "stopClimatisation" -> ClimatisationPushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = ClimatisationPushNotificationDetails.Action.Operation.STOP,
        )
        "setClimatisationTimers" -> ClimatisationPushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = ClimatisationPushNotificationDetails.Action.Operation.SET_TIMERS,
        )
        "setClimatisationSettings" -> ClimatisationPushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = ClimatisationPushNotificationDetails.Action.Operation.SET_SETTINGS,
        )
        "vehicleInitiated" -> ClimatisationPushNotificationDetails.VehicleInitiated(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
        )
        else -> throw MNPFormatException(
            "Unexpected task [${task}] for climatisation push notification"
        )
    }
