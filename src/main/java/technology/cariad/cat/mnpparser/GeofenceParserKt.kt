/*
 * Parses a geofence push Bundle in two levels. task first separates remote activate or deactivate
 * requests, which become an Action with status and requestId, from vehicle-initiated events. For
 * those events, result then names the zone crossing, and the event carries only vin.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.alerts.geofence.GeofencePushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * In the vehicleInitiated branch, result names a zone event rather than a VehicleAction status, so
 * it is matched as plain text. The forbidden-zone values map to the Restricted variants. For
 * example, task "vehicleInitiated" with result "vehicle_exits_forbidden_zone" gives
 * VehicleLeftRestrictedZone. An unknown result or an unknown task each throws its own
 * MNPFormatException.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseGeofencePushNotification(): GeofencePushNotificationDetails =
    when (task) {
        "activateGeofence" -> GeofencePushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = GeofencePushNotificationDetails.Action.Operation.ACTIVATE,
        )
        "deactivateGeofence" -> GeofencePushNotificationDetails.Action(
            vin = vin,
            type = type,
            status = VehicleAction.Status.requireRawValue(result),
            requestId = requestId,
            operation = GeofencePushNotificationDetails.Action.Operation.DEACTIVATE,
        )
        "vehicleInitiated" -> when (result) {
            "vehicle_enters_allowed_zone" ->
                GeofencePushNotificationDetails.VehicleEnteredAllowedZone(
                    vin = vin
                )
            "vehicle_exits_allowed_zone" -> GeofencePushNotificationDetails.VehicleLeftAllowedZone(
                vin = vin
            )
            "vehicle_enters_forbidden_zone" ->
                GeofencePushNotificationDetails.VehicleEnteredRestrictedZone(
                    vin = vin
                )
            "vehicle_exits_forbidden_zone" ->
                GeofencePushNotificationDetails.VehicleLeftRestrictedZone(
                    vin = vin
                )
            else -> throw MNPFormatException(
                "Unexpected result $result for geofence push notification."
            )
        }
        else -> throw MNPFormatException("Unexpected task $task for geofence push notification.")
    }
