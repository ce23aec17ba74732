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
    when (getResult(bundle)) {
        "status" -> OnlineCarCarePushNotificationDetails.Status(getVin(bundle))
        "critical_event" -> OnlineCarCarePushNotificationDetails.CriticalEvent(getVin(bundle))
        else -> throw MNPFormatException("Unexpected result (${getResult(bundle)}) for online car care push notification.")
    }
