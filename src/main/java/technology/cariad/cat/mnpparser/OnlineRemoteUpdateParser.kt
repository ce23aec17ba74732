/*
 * Maps an online remote update bundle to one of five software update detail types, chosen by the
 * result string, each holding only the VIN.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.onlineremoteupdate.OnlineRemoteUpdatePushNotificationDetails

internal fun parseOnlineRemoteUpdatePushNotification(bundle: Bundle): OnlineRemoteUpdatePushNotificationDetails {
    // The VIN is read once, before the result is inspected, so every branch reuses the same value.
    val vin = bundle.vin
    // Matching is exact and case-sensitive; an unknown result throws MNPFormatException naming the
    // value received.
    return bundle.result.let { result ->
        when (result) {
            "updateSuccessful" -> OnlineRemoteUpdatePushNotificationDetails.SoftwareUpdateSuccessful(vin)

            "updateFailed" -> OnlineRemoteUpdatePushNotificationDetails.SoftwareUpdateFailed(vin)

            "preUpdateAvailable" -> OnlineRemoteUpdatePushNotificationDetails.SoftwarePreUpdateAvailable(vin)

            "updateAvailable" -> OnlineRemoteUpdatePushNotificationDetails.SoftwareUpdateAvailable(vin)

            "updateInProgress" -> OnlineRemoteUpdatePushNotificationDetails.SoftwareUpdateInProgress(vin)

            else -> throw MNPFormatException("Unspecified result received when parsing with $result")
        }
    }
}
