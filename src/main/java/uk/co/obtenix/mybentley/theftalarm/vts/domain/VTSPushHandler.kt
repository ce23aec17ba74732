/*
 * Turns vehicle tracking push notifications into user-facing messages and refreshes the vehicle's
 * capabilities whenever such a push arrives. isRelevantTo limits the handler to vehicles whose VTS
 * service is available. onNotificationShown starts a coroutine on the handler's own IO scope that finds
 * the vehicle named by the push and fetches its capabilities again. createMessage maps each
 * task to text resources, and every message carries a navigation event that opens the theft alarm
 * screen for the push's VIN.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.domain

import androidx.annotation.StringRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.vehicletracking.SystemState
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingPushNotification

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.TheftAlarm
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.push.findVehicle
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.vehicle.Vehicle

class VTSPushHandler : ServicePushHandler<VehicleTrackingPushNotification>() {
    /**
     * Runs the capability refresh from onNotificationShown; the IO dispatcher keeps that fetch off the
     * calling thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    override val notificationId = 936578496

    @get:StringRes
    override val fallbackMessageResId = R.string.vts_push_title
    override val category = "notification_channel_vts"

    companion object {}

    override fun isRelevantTo(vehicle: Vehicle): Boolean {
        // A missing services object or VTS service gives false, so such vehicles count as not
        // relevant.
        return vehicle.services?.vtsService?.isAvailable ?: false
    }

    override fun onNotificationShown(
        pushNotification: MBBPushNotification<*>,
        userFacingPushMessage: UserFacingPushMessage
    ) {
        // Refresh the vehicle's capabilities in the background
        scope.launch {
            // If no vehicle matches the push or it has no capabilities, the coroutine ends without
            // refreshing anything.
            val vehicle = pushNotification.findVehicle() ?: return@launch
            (vehicle.capabilities ?: return@launch).fetchCapabilities()
        }
    }

    /**
     * Nests LoggedIn, CarRemote, CarRemoteWithVIN and TheftAlarm, so acting on the notification
     * leads to the theft alarm screen of the vehicle with this VIN.
     */
    fun createNavigationEvent(vin: String) = AppNavigationEvent(
        target = LoggedIn(
            CarRemote(
                CarRemoteWithVIN(
                    vin, TheftAlarm()
                )
            )
        )
    )

    /**
     * Tasks not listed fall to the else branch and return null, so they produce no user-facing
     * message; every listed task is marked isError = true.
     */
    override fun createMessage(pushNotification: VehicleTrackingPushNotification) = with(pushNotification) { when (task) {
        VehicleTrackingPushNotification.Task.VTS_ACTIVATED -> UserFacingPushMessage(
            messageStringResourceId = R.string.vts_push_activated,
            messageFallbackStringResourceId = R.string.vts_push_activated_generic,
            mainIntent = createNavigationEvent(vin.orEmpty()),
            isError = true
        )

        VehicleTrackingPushNotification.Task.VTS_DEACTIVATED -> UserFacingPushMessage(
            messageStringResourceId = R.string.vts_push_deactivated,
            messageFallbackStringResourceId = R.string.vts_push_deactivated_generic,
            mainIntent = createNavigationEvent(vin.orEmpty()),
            isError = true
        )

        VehicleTrackingPushNotification.Task.COMMAND_FINISHED -> UserFacingPushMessage(
            messageStringResourceId = R.string.vts_push_command_finished,
            messageFallbackStringResourceId = R.string.vts_push_command_finished_generic,
            mainIntent = createNavigationEvent(vin.orEmpty()),
            isError = true
        )

        // The message is a lambda, so the text is built later from the vehicle name: a null name
        // gives the generic text, otherwise systemState picks the string, e.g. THEFT with name "My
        // car" gives vts_push_state_theft formatted with "My car", and any other state gives
        // vts_push_state_changed.
        VehicleTrackingPushNotification.Task.STATE_CHANGED -> UserFacingPushMessage(
            message = { vehicleName ->
                when (vehicleName) {
                    null -> getAppString(R.string.vts_push_state_changed_generic)
                    else -> when (systemState) {
                        SystemState.ALARM -> getAppString(R.string.vts_push_state_alarm, vehicleName)
                        SystemState.THEFT -> getAppString(R.string.vts_push_state_theft, vehicleName)
                        SystemState.ATTENDANCE -> getAppString(R.string.vts_push_state_attendance, vehicleName)
                        else -> getAppString(R.string.vts_push_state_changed, vehicleName)
                    }
                }
            },
            mainIntent = createNavigationEvent(vin.orEmpty()),
            isError = true
        )

        else -> null
    } }
}
