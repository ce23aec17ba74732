/*
 * Handles remote lock and unlock push notifications for the push system. It declares the
 * notification id, channel category and channel name resource (the fallback message), and applies
 * only to vehicles whose rlu service reports available. A finished lock or unlock becomes a
 * user-facing message chosen by the action's type and state: a successful one gives a plain
 * message, a failed one sets isError, and any other state returns null. Every message navigates to
 * the logged-in dashboard for the notification's VIN.
 */
package uk.co.obtenix.mybentley.rlu.domain

import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockPushNotification
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RLUPushHandler : ServicePushHandler<LockUnlockPushNotification>() {

    override val notificationId: Int = 1678672169

    override val category: String = "notification_channel_rlu"

    override val fallbackMessageResId: Int = R.string.rlu_notification_channel_name

    override fun isRelevantTo(vehicle: Vehicle): Boolean =
        vehicle.services?.rluService?.isAvailable ?: false

    override fun createMessage(pushNotification: LockUnlockPushNotification): UserFacingPushMessage? {
        val lock = pushNotification.actionDetails().type == LockUnlockAction.Type.LOCK
        val titleResId = when (pushNotification.statusDetails().status) {
            LockUnlockAction.State.SUCCESSFUL ->
                if (lock) R.string.rlu_banner_lock_success_title else R.string.rlu_banner_unlock_success_title
            LockUnlockAction.State.FAIL ->
                if (lock) R.string.rlu_banner_lock_error_title else R.string.rlu_banner_unlock_error_title
            else -> return null
        }
        return UserFacingPushMessage(
            message = { getStringWithArgs(titleResId) },
            titleStringResourceId = titleResId,
            isError = pushNotification.statusDetails().status == LockUnlockAction.State.FAIL,
            mainIntent = createNavigationEvent(pushNotification.vin!!)
        )
    }

    fun createNavigationEvent(vin: String) = AppNavigationEvent(
        LoggedIn(
            VehicleDashboard(VehicleWithVIN(vin))
        )
    )
}
