/*
 * Turns vehicle status report push notifications into user-facing messages. The handler applies
 * only to vehicles whose vsr service is available, and it uses a fixed notification id and
 * channel. It picks the title and text from the notification's task. A positive result only opens
 * the vehicle's dashboard, while a negative one also offers a titled Reload action for the same
 * VIN and is flagged as an error.
 */
package uk.co.obtenix.mybentley.vsr.domain

import technology.cariad.cat.mbb.status.VehicleStatusReportPushNotification

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vsr.data.model.VSRViewDependentAction

class VSRPushHandler : ServicePushHandler<VehicleStatusReportPushNotification>() {
    companion object {}

    private fun createNavigationEvent(vin: String) = AppNavigationEvent(LoggedIn(VehicleDashboard(VehicleWithVIN(vin))))

    override val notificationId = 362822202
    override val fallbackMessageResId: Int = R.string.vsr_push_fallback_message
    override val category: String
        get() = "notification_channel_vsr"

    /**
     * A null services or vsrService makes the comparison false, so such vehicles are treated as
     * not relevant.
     */
    override fun isRelevantTo(vehicle: Vehicle) = vehicle.services?.vsrService?.isAvailable == true

    /**
     * The Reload action targets the same dashboard destination that createNavigationEvent builds,
     * so the tap and the action button both lead to the vehicle named in the notification.
     */
    fun createReloadIntent(notification: VehicleStatusReportPushNotification): UserfacingAppIntent =
        createTitledIntentFor(
            R.string.vsr_push_reload_action,
            VSRViewDependentAction.Reload(notification.vin!!)
        )

    override fun createMessage(pushNotification: VehicleStatusReportPushNotification) =
        when (pushNotification.task) {
            VehicleStatusReportPushNotification.Task.VEHICLE_DATA_OK -> UserFacingPushMessage(
                message = { getStringWithArgs(R.string.vsr_push_data_ok_message) },
                titleStringResourceId = R.string.vsr_push_data_ok_title,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
            )

            VehicleStatusReportPushNotification.Task.VEHICLE_DATA_NOK -> UserFacingPushMessage(
                message = { getStringWithArgs(R.string.vsr_push_data_nok_message) },
                titleStringResourceId = R.string.vsr_push_data_nok_title,
                mainIntent = createNavigationEvent(pushNotification.vin!!),
                actionIntent = createReloadIntent(pushNotification),
                isError = true,
            )
            else -> null
        }
}
