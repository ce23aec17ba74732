/*
 * Turns valet alert push notifications into user-facing messages and reacts after they are shown.
 * createMessage maps each notification task to title and body resources, plus a
 * navigation event that opens the valet alert screen for the notification's VIN. isRelevantTo
 * decides per vehicle whether the handler applies, based on its aggregated alerts services. After
 * a processed notification is shown, onNotificationShown finds the vehicle and observes its valet
 * alert loadable, then passes the outcome to onReloadResult, which logs only failures.
 */
package uk.co.obtenix.mybentley.alerts.valet.domain

import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.alerts.ValetAlertPushNotification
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

class ValetAlertPushHandler : ServicePushHandler<ValetAlertPushNotification>() {
    override val notificationId = 278178322
    override val fallbackMessageResId: Int = R.string.fc

    override val category get() = "notification_channel_valet_alert"

    /**
     * Any missing link in the services chain yields false.
     */
    override fun isRelevantTo(vehicle: Vehicle): Boolean =
        vehicle.services?.alertsAggregateService?.valetAlertService?.isAvailable ?: false

    override fun onNotificationShown(pushNotification: MBBPushNotification<*>, userFacingPushMessage: UserFacingPushMessage) {
        // The safe cast leaves null for other notification types, and the == true check below
        // treats null as not processed.
        val alertPushNotification = pushNotification as? ValetAlertPushNotification
        if (alertPushNotification?.isProcessed == true) {
            // If no matching vehicle or valet alert service is found, nothing is observed.
            pushNotification.findVehicle()
                ?.services?.alertsAggregateService?.valetAlertService
                ?.observeLoadable { onReloadResult(it) }
        }
    }

    /**
     * Failed activation or deactivation sets isError, the zone exit and speed tasks set
     * showInForeground, and any other task yields null.
     */
    override fun createMessage(pushNotification: ValetAlertPushNotification) =
        when (pushNotification.task) {
            ValetAlertPushNotification.Task.ACTIVATION_OK ->
                UserFacingPushMessage(R.string.Hb, R.string.ia,
                    mainIntent = navigationEventForVin(pushNotification.vin!!))
            ValetAlertPushNotification.Task.ACTIVATION_NOK ->
                UserFacingPushMessage(R.string.Gb, R.string.ha,
                    mainIntent = navigationEventForVin(pushNotification.vin!!),
                    isError = true)
            ValetAlertPushNotification.Task.DEACTIVATION_OK ->
                UserFacingPushMessage(R.string.Jb, R.string.ka,
                    mainIntent = navigationEventForVin(pushNotification.vin!!))
            ValetAlertPushNotification.Task.DEACTIVATION_NOK ->
                UserFacingPushMessage(R.string.Ib, R.string.ja,
                    mainIntent = navigationEventForVin(pushNotification.vin!!),
                    isError = true)
            ValetAlertPushNotification.Task.VEHICLE_EXITS_GREEN_ZONE ->
                UserFacingPushMessage(R.string.Kb, R.string.la,
                    mainIntent = navigationEventForVin(pushNotification.vin!!),
                    showInForeground = true)
            ValetAlertPushNotification.Task.VEHICLE_START_SPEED_EXEED ->
                UserFacingPushMessage(R.string.Lb, R.string.ma,
                    mainIntent = navigationEventForVin(pushNotification.vin!!),
                    showInForeground = true)
            else -> null
        }

    /**
     * Nests the route from the logged-in state, through car remote for this VIN, to the valet
     * alert target inside alerts.
     */
    private fun navigationEventForVin(vin: String): AppNavigationEvent =
        AppNavigationEvent(LoggedIn(CarRemote(CarRemoteWithVIN(vin, Alerts(AlertsTarget.ValetAlert())))))

    /**
     * A success is ignored, and only an error is logged.
     */
    private fun onReloadResult(result: Result<*, SDKError>) {
        result.getErrorOrNull()?.let {
            L.logError(it) { reloadFailureMessage }
        }
    }

    /**
     * This is a getter, so the string is produced on each access rather than stored.
     */
    private val reloadFailureMessage: String
        get() = "onPushReceived(): ValetAlertPushNotification - Failed-> reload violations."

    companion object
}
