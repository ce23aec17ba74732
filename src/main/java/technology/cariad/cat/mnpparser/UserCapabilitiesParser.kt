/*
 * Turns a user capabilities bundle with task setUserCapabilities into a Set detail; any other task
 * throws MNPFormatException.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilitiesPushNotificationDetails

/**
 * capabilityId uses Bundle.getString("type"), which returns null when the key is absent, so the
 * Set detail can hold a null id.
 */
internal fun parseUserCapabilitiesPushNotification(bundle: Bundle): UserCapabilitiesPushNotificationDetails =
    when (val task = bundle.task) {
        "setUserCapabilities" -> UserCapabilitiesPushNotificationDetails.Set(
            vin = bundle.vin,
            result = bundle.result,
            type = bundle.getString("type")
        )
        else -> throw MNPFormatException("Unexpected task ($task) for charging push notification.")
    }
