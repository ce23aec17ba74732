/*
 * Turns a user capabilities bundle with task setUserCapabilities into a Set detail; any other task
 * throws MNPFormatException.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilitiesPushNotificationDetails
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * capabilityId uses Bundle.getString("type"), which returns null when the key is absent, so the
 * Set detail can hold a null id.
 */
internal fun parseUserCapabilitiesPushNotification(bundle: Bundle): UserCapabilitiesPushNotificationDetails =
    when (val task = getTask(bundle)) {
        "setUserCapabilities" -> UserCapabilitiesPushNotificationDetails.Set(
            vin = getVin(bundle),
            status = VehicleAction.Status.requireRawValue(getResult(bundle)),
            capabilityId = bundle.getString("type")
        )
        else -> throw MNPFormatException("Unexpected task ($task) for charging push notification.")
    }
