/*
 * Maps an online car care bundle to a Status or CriticalEvent detail, chosen only by the result
 * field; both carry just the VIN.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.onlinecarcare.OnlineCarCarePushNotificationDetails

/**
 * Matching is exact, and any other result throws MNPFormatException.
 */
internal fun parseOnlineCarCarePushNotification(bundle: Bundle): OnlineCarCarePushNotificationDetails =
    when (bundle.result) {
        "status" -> OnlineCarCarePushNotificationDetails.Status(bundle.vin)
        "critical_event" -> OnlineCarCarePushNotificationDetails.CriticalEvent(bundle.vin)
        else -> throw MNPFormatException("Unexpected result (${bundle.result}) for online car care push notification.")
    }
