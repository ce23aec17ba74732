/*
 * Parses an engine control push Bundle into a start or stop Action, or into a VehicleInitiated
 * status, switching on task.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.engine.EngineControlPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * Start and Stop need requestID, while vehicleInitiated does not. type stays nullable, and every
 * branch converts result into a VehicleAction status. A missing vin, task or result, or any other
 * task, throws MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseEngineControlPushNotification(): EngineControlPushNotificationDetails =
    when (task) {
        "startEngine" -> EngineControlPushNotificationDetails.Action.Start(
            vin = vin,
            type = type,
            result = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
        )
        "stopEngine" -> EngineControlPushNotificationDetails.Action.Stop(
            vin = vin,
            type = type,
            result = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
        )
        "vehicleInitiated" -> EngineControlPushNotificationDetails.VehicleInitiated(
            vin = vin,
            type = type,
            result = VehicleAction.Status.requireRawValue(result),
        )
        else -> throw MNPFormatException(
            "Unexpected result ($result) for engine control push notification."
        )
    }
