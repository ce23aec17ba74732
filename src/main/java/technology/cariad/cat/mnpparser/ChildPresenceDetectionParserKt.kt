/*
 * Turns a child presence detection push Bundle into its details object, keyed by result rather
 * than task.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.childpresencedetection.ChildPresenceDetectionDetails

/**
 * Only "child_locked_in_car" is accepted, and it needs just vin. Any other result throws, and the
 * message does not include the value.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseChildPresenceDetectionPushNotification(): ChildPresenceDetectionDetails =
    when (result) {
        "child_locked_in_car" -> ChildPresenceDetectionDetails.ChildLockedInCar(
            vin = vin,
        )
        else -> throw MNPFormatException("Unknown result for ChildPresenceDetection push notification")
    }
