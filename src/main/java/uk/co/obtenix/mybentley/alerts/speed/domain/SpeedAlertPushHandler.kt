/*
 * Turns MBB speed alert push notifications into user-facing messages and reacts when one is shown.
 * The handler is relevant to a vehicle only when that vehicle's speed alert service is available.
 * createMessage maps the notification's task to title and link strings, plus a navigation event
 * that opens the speed alert screen of the notifying vehicle. After a processed speed alert
 * notification is shown, the handler finds its vehicle and observes the speed alert service's
 * loadable, logging any error.
 */
package uk.co.obtenix.mybentley.alerts.speed.domain

import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.alerts.SpeedAlertPushNotification
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.Alerts
import uk.co.obtenix.mybentley.common.domain.AlertsTarget
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.push.findVehicle
import uk.co.obtenix.mybentley.vehicle.Vehicle

class SpeedAlertPushHandler : ServicePushHandler<SpeedAlertPushNotification>() {
    override val notificationId = 623179323

    /**
     * A missing link anywhere in the services chain, or an unavailable service, makes this false.
     */
    override fun isRelevantTo(vehicle: Vehicle) = vehicle.services
        ?.alertsAggregateService
        ?.speedAlertService
        ?.isAvailable == true

    /**
     * Does nothing unless the notification is a speed alert notification already marked processed.
     * A vehicle or service that cannot be found also ends it silently, and only error results are
     * logged.
     */
    override fun onNotificationShown(
        pushNotification: MBBPushNotification<*>,
        userFacingPushMessage: UserFacingPushMessage
    ) {
        if ((pushNotification as? SpeedAlertPushNotification)?.isProcessed == true) {
            pushNotification.findVehicle()
                ?.services
                ?.alertsAggregateService
                ?.speedAlertService
                ?.observeLoadable { result ->
                    result.getErrorOrNull()?.let { error ->
                        L.logError(error) {
                            "onPushReceived(): SpeedAlertPushNotification - Failed-> reload violations."
                        }
                    }
                }
        }
    }

    /**
     * Builds the nested route logged-in, then car remote for the given VIN, then alerts, then
     * speed alert. Every message below uses this route as its main intent.
     */
    private fun buildNavigationEvent(vin: String) =
        AppNavigationEvent(
            LoggedIn(
                next = CarRemote(
                    CarRemoteWithVIN(
                        vin = vin,
                        target = Alerts(
                            next = AlertsTarget.SpeedAlert()
                        )
                    )
                )
            )
        )

    override val fallbackMessageResId = R.string.stringResLowerCc

    override val category get() = "notification_channel_speed_alert"

    /**
     * Each task gets its own title and link strings. The failed activation and deactivation
     * messages are errors, and the speed exceed message is also shown in the foreground.
     * Any other task returns null, so no message is built for it.
     */
    override fun createMessage(pushNotification: SpeedAlertPushNotification) = when (pushNotification.task) {
        SpeedAlertPushNotification.Task.ACTIVATION_OK ->
            UserFacingPushMessage(
                titleStringResourceId = R.string.stringResLowerSb,
                messageStringResourceId = R.string.stringResT9,
                messageFallbackStringResourceId = R.string.stringResT9,
                mainIntent = buildNavigationEvent(pushNotification.vin!!)
            )

        SpeedAlertPushNotification.Task.ACTIVATION_NOK ->
            UserFacingPushMessage(
                titleStringResourceId = R.string.stringResLowerRb,
                messageStringResourceId = R.string.stringResS9,
                messageFallbackStringResourceId = R.string.stringResS9,
                isError = true,
                mainIntent = buildNavigationEvent(pushNotification.vin!!)
            )

        SpeedAlertPushNotification.Task.DEACTIVATION_OK ->
            UserFacingPushMessage(
                titleStringResourceId = R.string.stringResLowerUb,
                messageStringResourceId = R.string.stringResV9,
                messageFallbackStringResourceId = R.string.stringResV9,
                mainIntent = buildNavigationEvent(pushNotification.vin!!)
            )

        SpeedAlertPushNotification.Task.DEACTIVATION_NOK ->
            UserFacingPushMessage(
                titleStringResourceId = R.string.stringResLowerTb,
                messageStringResourceId = R.string.stringResU9,
                messageFallbackStringResourceId = R.string.stringResU9,
                isError = true,
                mainIntent = buildNavigationEvent(pushNotification.vin!!)
            )

        SpeedAlertPushNotification.Task.VEHICLE_START_SPEED_EXEED ->
            UserFacingPushMessage(
                titleStringResourceId = R.string.stringResLowerVb,
                messageStringResourceId = R.string.stringResW9,
                messageFallbackStringResourceId = R.string.stringResW9,
                showInForeground = true,
                mainIntent = buildNavigationEvent(pushNotification.vin!!)
            )

        else -> null
    }
}
