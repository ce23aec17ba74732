/*
 * Turns remote battery charge push notifications into user-facing messages for vehicles that have
 * the RBC service. The handler plugs into ServicePushHandler by supplying a fixed notification id,
 * a channel category, a title and a relevance check. createMessage matches the task against
 * the imported Task constants and sends each match to buildMessage or
 * buildChargerNotConnectedMessage. Every message built here carries a navigation event that opens
 * RBC quick start for the notification's VIN.
 */
package uk.co.obtenix.mybentley.rbc.domain

import androidx.annotation.StringRes
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.CHARGING_FINISHED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.DELAYED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.ERROR
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.FAILED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.STATE_OF_CHARGE_LOW_AND_CHARGER_NOT_CONNECTED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.STATE_OF_CHARGE_NOT_REACHABLE
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.STATE_OF_CHARGE_REACHED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.SUCCEEDED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.SUCCEEDED_DELAYED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.UNFETCHED
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargePushNotification.Task.VEHICLE_REPORTED_ERROR
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RBC
import uk.co.obtenix.mybentley.common.domain.RBCTarget
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RBCPushHandler : ServicePushHandler<RemoteBatteryChargePushNotification>() {
    /**
     * getNotificationId always returns this one constant, so every notification from this handler
     * has the same id.
     */
    override val notificationId = 723846723

    override val category = "notification_channel_rbc"

    override val fallbackMessageResId = R.string.rbc_push_title

    /**
     * The `== true` comparison makes a null services or null rbcService count as not relevant,
     * instead of failing.
     */
    override fun isRelevantTo(vehicle: Vehicle) = vehicle.services?.rbcService?.isAvailable == true

    /**
     * Only UNFETCHED, FAILED, DELAYED, ERROR and VEHICLE_REPORTED_ERROR set isError. Only the
     * charging-finished, state-of-charge and vehicle-error cases set showInForeground.
     * VEHICLE_REPORTED_ERROR is the only case that sets both.
     */
    override fun createMessage(pushNotification: RemoteBatteryChargePushNotification) = when (pushNotification.task) {
        UNFETCHED -> buildMessage(R.string.rbc_push_unfetched, R.string.rbc_push_unfetched_fallback, isError = true, pushNotification = pushNotification)
        SUCCEEDED -> buildMessage(R.string.rbc_push_succeeded, R.string.rbc_push_succeeded_fallback, pushNotification = pushNotification)
        FAILED -> buildMessage(R.string.rbc_push_failed, R.string.rbc_push_failed_fallback, isError = true, pushNotification = pushNotification)
        DELAYED -> buildMessage(R.string.rbc_push_delayed, R.string.rbc_push_delayed_fallback, isError = true, pushNotification = pushNotification)
        SUCCEEDED_DELAYED -> buildMessage(R.string.rbc_push_succeeded_delayed, R.string.rbc_push_succeeded_delayed_fallback, pushNotification = pushNotification)
        ERROR -> buildMessage(R.string.rbc_push_error, R.string.rbc_push_error_fallback, isError = true, pushNotification = pushNotification)
        CHARGING_FINISHED -> buildMessage(
            R.string.rbc_push_charging_finished,
            R.string.rbc_push_charging_finished_fallback,
            showInForeground = true,
            pushNotification = pushNotification
        )

        // This is the one branch that passes both flags, so the message is marked as an error and
        // is also shown in the foreground.
        VEHICLE_REPORTED_ERROR -> buildMessage(
            R.string.rbc_push_vehicle_reported_error,
            R.string.rbc_push_vehicle_reported_error_fallback,
            isError = true,
            showInForeground = true,
            pushNotification = pushNotification
        )

        STATE_OF_CHARGE_REACHED -> buildMessage(
            R.string.rbc_push_state_of_charge_reached,
            R.string.rbc_push_state_of_charge_reached_fallback,
            showInForeground = true,
            pushNotification = pushNotification
        )

        STATE_OF_CHARGE_NOT_REACHABLE -> buildMessage(
            R.string.rbc_push_state_of_charge_not_reachable,
            R.string.rbc_push_state_of_charge_not_reachable_fallback,
            showInForeground = true,
            pushNotification = pushNotification
        )

        // This case uses a formatter rather than fixed resource ids, because its text depends on
        // the current and the minimum state of charge the push carries.
        STATE_OF_CHARGE_LOW_AND_CHARGER_NOT_CONNECTED -> buildChargerNotConnectedMessage(pushNotification)

        else -> null
    }

    /**
     * The message text is not fixed here. When the notification is shown, the lambda passes the
     * push's current state of charge to formatMessageText, which builds the string. showInForeground is always
     * true, and isError keeps its default value.
     */
    fun buildChargerNotConnectedMessage(pushNotification: RemoteBatteryChargePushNotification) = UserFacingPushMessage(
        message = { formatMessageText(pushNotification, pushNotification.currentStateOfCharge.orEmpty()) },
        showInForeground = true,
        mainIntent = buildNavigationEvent(pushNotification.vin!!)
    )

    /**
     * Each string resource is paired with a fallback resource. Both flags default to false, so
     * success cases only name the flags they turn on.
     */
    fun buildMessage(
        @StringRes messageResId: Int,
        @StringRes fallbackMessageResId: Int,
        isError: Boolean = false,
        showInForeground: Boolean = false,
        pushNotification: RemoteBatteryChargePushNotification
    ) = UserFacingPushMessage(
        messageStringResourceId = messageResId,
        messageFallbackStringResourceId = fallbackMessageResId,
        showInForeground = showInForeground,
        isError = isError,
        mainIntent = buildNavigationEvent(pushNotification.vin!!)
    )

    /**
     * The VIN is wrapped in LoggedIn, then CarRemote, then CarRemoteWithVIN with an RBC
     * quick-start target, and a new QuickStart is created on every call.
     */
    private fun buildNavigationEvent(vin: String) = AppNavigationEvent(
        LoggedIn(CarRemote(CarRemoteWithVIN(vin, RBC(RBCTarget.QuickStart()))))
    )

    /**
     * formatMessageText is in the companion so it can be called without a handler instance. For
     * example, if minimumStateOfCharge is 20 and the state is "15%", the with-minimum string gets "15%" and
     * "20". If minimumStateOfCharge is null, the plain low string is used with no arguments.
     */
    companion object {
        // Includes the minimum state of charge in the message when the notification carries one
        fun formatMessageText(
            notification: RemoteBatteryChargePushNotification,
            parsedCurrentState: String
        ) = notification.minimumStateOfCharge?.let { minimumState ->
            getStringWithArgs(R.string.rbc_push_state_of_charge_low_with_minimum, parsedCurrentState, minimumState.toString())
        } ?: getStringWithArgs(R.string.rbc_push_state_of_charge_low)
    }
}
