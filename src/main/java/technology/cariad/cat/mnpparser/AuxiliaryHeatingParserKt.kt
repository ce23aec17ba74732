/*
 * Maps an auxiliary heating push Bundle to its details type. The task value picks the variant:
 * either a vehicle-initiated event without requestId, or an Action whose Operation tells which
 * remote request the result belongs to (start, stop, set timers or set settings). Every branch
 * turns result into a VehicleAction.Status.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeatingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Keys are read only while the chosen branch builds its arguments, so a vehicleInitiated bundle
 * without requestID still parses. For example, task "stopAuxiliaryHeating" yields an Action with
 * operation STOP. The settings task is spelled "setSettings" without the AuxiliaryHeating part. An
 * unknown task throws MNPFormatException naming it.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseAuxiliaryHeatingPushNotification():
    AuxiliaryHeatingPushNotificationDetails = when (task) {
    "vehicleInitiated" -> AuxiliaryHeatingPushNotificationDetails.VehicleInitiated(
        vin = vin,
        type = type,
        status = VehicleAction.Status.requireRawValue(result)
    )
    "startAuxiliaryHeating" -> AuxiliaryHeatingPushNotificationDetails.Action(
        vin = vin,
        type = type,
        status = VehicleAction.Status.requireRawValue(result),
        requestId = requestId,
        operation = AuxiliaryHeatingPushNotificationDetails.Action.Operation.START,
    )
    "stopAuxiliaryHeating" -> AuxiliaryHeatingPushNotificationDetails.Action(
        vin = vin,
        type = type,
        status = VehicleAction.Status.requireRawValue(result),
        requestId = requestId,
        operation = AuxiliaryHeatingPushNotificationDetails.Action.Operation.STOP,
    )
    "setAuxiliaryHeatingTimers" -> AuxiliaryHeatingPushNotificationDetails.Action(
        vin = vin,
        type = type,
        status = VehicleAction.Status.requireRawValue(result),
        requestId = requestId,
        operation = AuxiliaryHeatingPushNotificationDetails.Action.Operation.SET_TIMERS,
    )
    "setSettings" -> AuxiliaryHeatingPushNotificationDetails.Action(
        vin = vin,
        type = type,
        status = VehicleAction.Status.requireRawValue(result),
        requestId = requestId,
        operation = AuxiliaryHeatingPushNotificationDetails.Action.Operation.SET_SETTINGS,
    )
    else -> throw MNPFormatException(
        "Unexpected task [${task}] for auxiliary heating push notification"
    )
}
