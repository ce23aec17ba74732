/*
 * Handles remote honk-and-flash push notifications for the push system. It declares the
 * notification id, channel category and channel name resource (the fallback message), and applies only to vehicles whose
 * rhf service reports available. Each notification becomes a user-facing message chosen by its task:
 * STARTED gives a plain message, while FAILED and TIMEOUT set isError. Any other value returns
 * null. Every message it produces navigates to the logged-in dashboard for the notification's VIN.
 */
package uk.co.obtenix.mybentley.rhf.domain

import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashPushNotification
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RHFPushHandler : ServicePushHandler<RemoteHonkAndFlashPushNotification>() {

    override val notificationId: Int = 1678672168

    override val category: String = "notification_channel_rhf"

    override val fallbackMessageResId: Int = R.string.rhf_notification_channel_name

    /**
     * A missing services object or rhf service counts as not relevant instead of throwing.
     */
    override fun isRelevantTo(vehicle: Vehicle): Boolean =
        vehicle.services?.rhfService?.isAvailable ?: false

    /**
     * All three handled cases share the same navigation target and differ only in their strings
     * and error flag.
     */
    override fun createMessage(pushNotification: RemoteHonkAndFlashPushNotification): UserFacingPushMessage? =
        when (pushNotification.task) {
            RemoteHonkAndFlashPushNotification.Task.STARTED -> UserFacingPushMessage(
                message = { getStringWithArgs(R.string.rhf_push_started_message) },
                titleStringResourceId = R.string.rhf_push_started_title,
                mainIntent = createNavigationEvent(pushNotification.vin!!)
            )

            RemoteHonkAndFlashPushNotification.Task.FAILED -> UserFacingPushMessage(
                message = { getStringWithArgs(R.string.rhf_push_failed_message) },
                titleStringResourceId = R.string.rhf_push_failed_title,
                isError = true,
                mainIntent = createNavigationEvent(pushNotification.vin!!)
            )

            RemoteHonkAndFlashPushNotification.Task.TIMEOUT -> UserFacingPushMessage(
                message = { getStringWithArgs(R.string.rhf_push_timeout_message) },
                titleStringResourceId = R.string.rhf_push_timeout_title,
                isError = true,
                mainIntent = createNavigationEvent(pushNotification.vin!!)
            )

            else -> null
        }

    /**
     * Nests the destinations from the outside in: logged-in state, then the vehicle dashboard,
     * then the vehicle picked by VIN.
     */
    fun createNavigationEvent(vin: String) = AppNavigationEvent(
        LoggedIn(
            VehicleDashboard(VehicleWithVIN(vin))
        )
    )

    companion object
}
