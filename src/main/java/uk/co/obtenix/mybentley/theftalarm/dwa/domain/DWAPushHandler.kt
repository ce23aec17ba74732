/*
 * Turns theft alarm push notifications into visible alarm notifications, but only for vehicles
 * whose DWA service is available. createMessage returns a message with a factory that formats the
 * text later, once an optional name is known. Tapping the notification sends the logged-in app to
 * the theft alarm remote of the VIN the push carries. The notification is not silent, is shown in
 * the foreground too, and uses the alarm category.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.domain

import technology.cariad.cat.mbb.theftalarm.TheftAlarmPushNotification
import technology.cariad.cat.mbb.theftalarm.TheftAlarmReason
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.TheftAlarm
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString
import uk.co.obtenix.mybentley.vehicle.Vehicle

class DWAPushHandler : ServicePushHandler<TheftAlarmPushNotification>() {
    override val notificationId: Int = 1236512872

    override val fallbackMessageResId: Int = R.string.dwa_push_fallback_message

    override val category: String
        get() = "notification_channel_dwa"

    /**
     * A vehicle with no services or no dwaService counts as not relevant.
     */
    override fun isRelevantTo(vehicle: Vehicle): Boolean =
        vehicle.services?.dwaService?.isAvailable ?: false

    /**
     * V_DT is the only task handled here, so every accepted push becomes the same kind of alarm
     * message.
     */
    override fun createMessage(pushNotification: TheftAlarmPushNotification): UserFacingPushMessage? =
        when (pushNotification.task) {
            TheftAlarmPushNotification.Task.V_DT -> UserFacingPushMessage(
                message = { nameOrNull ->
                    val reason = when (pushNotification.reason) {
                        TheftAlarmReason.EXTERIOR -> R.string.dwa_alarm_reason_exterior
                        TheftAlarmReason.INTERIOR -> R.string.dwa_alarm_reason_interior
                        TheftAlarmReason.MOVEMENT -> R.string.dwa_alarm_reason_movement
                        TheftAlarmReason.TRAILER -> R.string.dwa_alarm_reason_trailer
                        TheftAlarmReason.UNKNOWN -> R.string.dwa_alarm_reason_unknown
                    }
                    if (nameOrNull != null) {
                        // With a name, the message includes both the name and the localized
                        // reason, for example the name plus the interior-alarm text.
                        getFormattedString(R.string.dwa_push_message_with_name, nameOrNull, getFormattedString(reason))
                    } else {
                        // Without a name, the generic message is used and the reason resolved
                        // above goes unused.
                        getFormattedString(R.string.dwa_push_message)
                    }
                },
                mainIntent = AppNavigationEvent(
                    LoggedIn(
                        next = CarRemote(
                            next = CarRemoteWithVIN(
                                vin = pushNotification.vin.orEmpty(),
                                target = TheftAlarm()
                            )
                        )
                    )
                ),
                showInForeground = true,
                notificationCategory = "alarm"
            )
            null -> null
        }

    companion object
}
