/*
 * Turns park-assist events into system notifications, at most one per VIN. receiveEvent claims any
 * RPAEvent, then dispatches it only when a logged-in user has a vehicle manager and the backend is
 * enabled. The ready event posts a notification that opens remote setup for that VIN, and the
 * no-longer-ready event hides it. The notifications map links the two handlers: a non-null entry
 * blocks reposting until the matching hide clears it.
 */
package uk.co.obtenix.mybentley.rpa.domain

import java.util.UUID
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RPA
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.push.Notification
import uk.co.obtenix.mybentley.push.NotificationInformation
import uk.co.obtenix.mybentley.push.NotificationPresenter
import uk.co.obtenix.mybentley.rpa.data.model.RPAEvent
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vehicle.VehicleManager

class RPAEventReceiver : EventReceiver {
    /**
     * Keyed by VIN. A null value, or a missing key, means nothing is shown, so a ready event will
     * post. Entries are set to null rather than removed.
     */
    private val notifications: MutableMap<String, Notification?> = mutableMapOf()

    /**
     * Returns true for every RPAEvent, even one dropped because the backend is off or no user is
     * logged in. Such events are consumed without effect.
     */
    override suspend fun receiveEvent(event: Event): Boolean {
        if (event !is RPAEvent) {
            return false
        }

        val user = LoginManager.currentUserAccount
        val vehicleManager = user?.vehicleManager

        if (LoginManager.isBackendEnabled() && vehicleManager != null) {
            dispatchRpaEvent(event, vehicleManager)
        }

        return true
    }

    private fun dispatchRpaEvent(rpaEvent: RPAEvent, vehicleManager: VehicleManager) {
        when (rpaEvent) {
            is RPAEvent.VehicleReadyToPark -> handleVehicleReadyToPark(rpaEvent.vin, vehicleManager)
            is RPAEvent.VehicleNoLongerReadyToPark -> handleVehicleNoLongerReadyToPark(rpaEvent.vin)
        }
    }

    private fun handleVehicleReadyToPark(
        vin: String,
        vehicleManager: VehicleManager,
    ) {

        L.logInfo { "handleVehicleReadyToPark(): Vehicle with vin='$vin' is ready to park" }

        // A second ready event for the same VIN, for example two in a row with no hide between
        // them, finds the stored notification and only logs.
        val currentNotification = notifications[vin]

        if (currentNotification == null) {
            val context = ApplicationContextProvider.applicationContext
            val remoteSetup =
                LoggedIn(CarRemote(CarRemoteWithVIN(vin = vin, RPA())))
            val event =
                AppNavigationEvent(target = remoteSetup, deduplicationID = UUID.randomUUID().toString())
            val vehicle = vehicleManager.findVehicle(vin)
            val newNotification =
                NotificationInformation(
                    notificationID = 195502,
                    notificationTitle = localizedString(R.string.rpa_notification_title),
                    notificationMessage = localizedString(R.string.rpa_notification_text, vehicle?.displayName),
                    notificationChannelId = "notification_channel_rpa",
                    showInForeground = true,
                    isError = false,
                    mainIntent = event,
                    actionIntent = UserfacingAppIntent(
                        label = localizedString(R.string.rpa_notification_action),
                        appIntent = event
                    ),
                )
            // Whatever the presenter returns is stored here. If it is null, the next ready event
            // tries to post again.
            notifications[vin] = NotificationPresenter.createNotification(context, newNotification)
        } else {
            if (currentNotification.backgroundNotification != null) {
                L.logVerbose {
                    "handleVehicleReadyToPark(): Notification was already posted as background-notification. Not presenting notification."
                }
            } else {
                L.logVerbose {
                    "handleVehicleReadyToPark(): Notification was already posted as foreground-notification. Not presenting notification."
                }
            }
        }
    }

    private fun handleVehicleNoLongerReadyToPark(vin: String) {
        L.logInfo {
            "handleVehicleNoLongerReadyToPark(): Vehicle with vin='$vin' is no longer ready to park. Hiding notification."
        }
        val context = ApplicationContextProvider.applicationContext
        notifications[vin]?.let { NotificationPresenter.hideNotification(context, it) }
        notifications[vin] = null
    }

    companion object {
        val channelName get() = localizedString(R.string.rpa_notification_channel_name)
    }
}
