/*
 * Turns geofencing push notifications into user-facing messages and, once one is shown, starts a
 * reload of that vehicle's geofencing data. createMessage maps each notification task to title
 * and message strings plus a navigation event from createNavigationEvent, which opens the
 * geofencing alerts for the notification's VIN. onNotificationShown acts only on processed
 * geofencing notifications: it looks up the vehicle and observes its geofencing service, passing
 * each result to logRefreshError. isRelevantTo limits the handler to vehicles whose geofencing
 * service reports itself available, and the companion members keep no state.
 */
package uk.co.obtenix.mybentley.alerts.geofence.domain

import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.alerts.GeofencingPushNotification
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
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

class GeofencingPushHandler : ServicePushHandler<GeofencingPushNotification>() {

    /**
     * The same string resource serves as the fallback message below.
     */
    private val titleResId = R.string.geofencing_push_fallback_message

    /**
     * Fixed id for notifications from this handler, kept as a constant so every geofencing
     * notification uses the same value.
     */
    override val notificationId = 472384778

    /**
     * The getter returns titleResId on every read, so the fallback message always equals that
     * resource.
     */
    override val fallbackMessageResId: Int get() = titleResId

    override val category: String
        get() = "notification_channel_geofencing"

    override fun isRelevantTo(vehicle: Vehicle): Boolean {
        // A null at any step of the chain yields false, so a vehicle with no services, aggregate
        // or geofencing service counts as not relevant.
        return vehicle.services?.alertsAggregateService?.geofencingService?.isAvailable ?: false
    }

    override fun onNotificationShown(
        pushNotification: MBBPushNotification<*>,
        userFacingPushMessage: ServicePushHandler.UserFacingPushMessage
    ) {
        // Only geofencing notifications are handled; any other notification type falls to the Unit
        // branch and does nothing.
        when (pushNotification) {
            is GeofencingPushNotification -> {
                // Unprocessed notifications are shown without starting a reload.
                if (pushNotification.isProcessed) {
                    // If no vehicle matches the notification, nothing is observed; otherwise every
                    // result the observer delivers goes to logRefreshError.
                    pushNotification.findVehicle()?.also { vehicle ->
                        vehicle.services
                            ?.alertsAggregateService
                            ?.geofencingService
                            ?.observeLoadable { result ->
                                logRefreshError(result)
                            }
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * Builds the nested destination logged-in → car remote → that VIN → alerts with the Geofencing
     * target; for example, vin "ABC" opens the geofencing alerts of vehicle "ABC".
     */
    fun createNavigationEvent(vin: String) =
        AppNavigationEvent(
            LoggedIn(
                CarRemote(
                    CarRemoteWithVIN(
                        vin = vin,
                        target = Alerts(next = AlertsTarget.Geofencing())
                    )
                )
            )
        )

    /**
     * The result is nullable: tasks not listed below give null, so there is no user-facing message
     * for them.
     */
    override fun createMessage(pushNotification: GeofencingPushNotification) =
        when (pushNotification.task) {
            GeofencingPushNotification.Task.ACTIVATION_OK -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_activation_ok_title,
                messageStringResourceId = R.string.geofencing_activation_ok_message,
                messageFallbackStringResourceId = R.string.geofencing_activation_ok_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!)
            )

            // Failed activation and deactivation set isError, while the two zone events set
            // showInForeground; plain successes set neither flag.
            GeofencingPushNotification.Task.ACTIVATION_NOK -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_activation_failed_title,
                messageStringResourceId = R.string.geofencing_activation_failed_message,
                messageFallbackStringResourceId = R.string.geofencing_activation_failed_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
                isError = true
            )

            GeofencingPushNotification.Task.DEACTIVATION_OK -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_deactivation_ok_title,
                messageStringResourceId = R.string.geofencing_deactivation_ok_message,
                messageFallbackStringResourceId = R.string.geofencing_deactivation_ok_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!)
            )

            GeofencingPushNotification.Task.DEACTIVATION_NOK -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_deactivation_failed_title,
                messageStringResourceId = R.string.geofencing_deactivation_failed_message,
                messageFallbackStringResourceId = R.string.geofencing_deactivation_failed_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
                isError = true
            )

            GeofencingPushNotification.Task.VEHICLE_EXITS_GREEN_ZONE -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_exits_green_zone_title,
                messageStringResourceId = R.string.geofencing_exits_green_zone_message,
                messageFallbackStringResourceId = R.string.geofencing_exits_green_zone_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
                showInForeground = true
            )

            GeofencingPushNotification.Task.VEHICLE_ENTERS_RED_ZONE -> ServicePushHandler.UserFacingPushMessage(
                titleStringResourceId = R.string.geofencing_enters_red_zone_title,
                messageStringResourceId = R.string.geofencing_enters_red_zone_message,
                messageFallbackStringResourceId = R.string.geofencing_enters_red_zone_message,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
                showInForeground = true
            )

            // Any other task produces no user-facing message
            else -> null
        }

    companion object {
        /**
         * Successful results have no error, so only failures are logged, with L as the logger and
         * refreshFailureMessage as the text.
         */
        fun logRefreshError(result: Result<*, *>) {
            (result.getErrorOrNull() as SDKError?)?.also { error ->
                L.logError(error) { refreshFailureMessage() }
            }
        }

        /**
         * Fixed log text, built lazily inside the logError lambda.
         */
        fun refreshFailureMessage() =
            "onPushReceived(): GeofencingPushNotification - Failed -> reload violations."
    }
}
