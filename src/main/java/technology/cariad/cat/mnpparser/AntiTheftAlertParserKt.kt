/*
 * Builds an anti-theft alert from a push Bundle by turning its result string into an
 * AntiTheftAlertReason, after trimming a leading "theft" from "theftalarm_" values.
 */
package technology.cariad.cat.mnpparser

import android.os.Bundle
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlertPushNotificationDetails
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlertReason

/**
 * No task is checked here; only vin and result are required.
 */
@Throws(MNPFormatException::class)
fun Bundle.parseAntiTheftAlertPushNotification(): AntiTheftAlertPushNotificationDetails =
    AntiTheftAlertPushNotificationDetails(
        vin = vin,
        reason = result
            .dropTheftPrefix()
            .run { AntiTheftAlertReason(this) }
    )

/**
 * Drops the leading "theft" of a "theftalarm_" result, keeping the "alarm_" part.
 */
fun String.dropTheftPrefix() = when {
    // substring(5) drops the five letters of "theft", so "theftalarm_x" becomes "alarm_x".
    startsWith("theftalarm_") -> substring(5)
    else -> this
}
