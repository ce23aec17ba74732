/*
 * Turns remote departure time push notifications into user-facing messages, but only for vehicles
 * whose RDT service is available. isRelevantTo filters by vehicle, and createMessage
 * maps the notification's task to title, link and optional alert or expandable resources. Every
 * message carries a navigation event from buildNavigationEvent that opens the car remote screen
 * for the notification's VIN. The companion predicates test the task of any MBBPushNotification
 * and also decide which screen that event targets.
 */
package uk.co.obtenix.mybentley.rdt.domain

import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimePushNotification
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RBC
import uk.co.obtenix.mybentley.common.domain.RBCTarget
import uk.co.obtenix.mybentley.common.domain.RPC
import uk.co.obtenix.mybentley.common.domain.RPCTarget
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RDTPushHandler : ServicePushHandler<RemoteDepartureTimePushNotification>() {
    /**
     * A constant, so every notification from this handler carries the same id and the same channel
     * category.
     */
    override val notificationId = 826478263
    override val fallbackMessageResId = R.string.rdt_push_fallback_message
    override val category = "notification_channel_rdt"

    companion object {
        /**
         * Both predicates accept the general MBBPushNotification type rather than only the RDT
         * subclass, and buildNavigationEvent relies on them to pick the target page.
         */
        fun isChargingFinished(pushNotification: MBBPushNotification<*>): Boolean =
            pushNotification.task == RemoteDepartureTimePushNotification.Task.CHARGING_FINISHED

        fun isClimatisationFinished(pushNotification: MBBPushNotification<*>): Boolean =
            pushNotification.task == RemoteDepartureTimePushNotification.Task.CLIMATISATION_FINISHED
    }

    /**
     * A null services object, a missing rdtService and an rdtService that reports itself
     * unavailable all yield false.
     */
    override fun isRelevantTo(vehicle: Vehicle): Boolean =
        vehicle.services?.rdtService?.isAvailable == true

    /**
     * Each task maps to one message. UNFETCHED, FAILED, DELAYED and ERROR are flagged as alerts,
     * SUCCEEDED and SUCCEEDED_DELAYED are plain, and the two finished tasks are expandable with an
     * extra message. Any other task value returns null, so no message is built for it.
     */
    override fun createMessage(
        pushNotification: RemoteDepartureTimePushNotification
    ): UserFacingPushMessage? = when (pushNotification.task) {
        RemoteDepartureTimePushNotification.Task.UNFETCHED -> rdtPushMessage(
            titleResId = R.string.rdt_push_unfetched_title,
            functionLinkTitleResId = R.string.rdt_push_unfetched_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            isAlert = true,
        )
        RemoteDepartureTimePushNotification.Task.SUCCEEDED -> rdtPushMessage(
            titleResId = R.string.rdt_push_succeeded_title,
            functionLinkTitleResId = R.string.rdt_push_succeeded_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
        )
        RemoteDepartureTimePushNotification.Task.FAILED -> rdtPushMessage(
            titleResId = R.string.rdt_push_failed_title,
            functionLinkTitleResId = R.string.rdt_push_failed_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            isAlert = true,
        )
        RemoteDepartureTimePushNotification.Task.DELAYED -> rdtPushMessage(
            titleResId = R.string.rdt_push_delayed_title,
            functionLinkTitleResId = R.string.rdt_push_delayed_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            isAlert = true,
        )
        RemoteDepartureTimePushNotification.Task.SUCCEEDED_DELAYED -> rdtPushMessage(
            titleResId = R.string.rdt_push_succeeded_delayed_title,
            functionLinkTitleResId = R.string.rdt_push_succeeded_delayed_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
        )
        RemoteDepartureTimePushNotification.Task.ERROR -> rdtPushMessage(
            titleResId = R.string.rdt_push_error_title,
            functionLinkTitleResId = R.string.rdt_push_error_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            isAlert = true,
        )
        // Only the two finished tasks set an expanded message, and only they get a Timers target
        // page from buildNavigationEvent.
        RemoteDepartureTimePushNotification.Task.CHARGING_FINISHED -> rdtPushMessage(
            titleResId = R.string.rdt_push_charging_finished_title,
            functionLinkTitleResId = R.string.rdt_push_charging_finished_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            expandableMessageResId = R.string.rdt_push_charging_finished_expanded_message,
            isExpandable = true,
        )
        RemoteDepartureTimePushNotification.Task.CLIMATISATION_FINISHED -> rdtPushMessage(
            titleResId = R.string.rdt_push_climatisation_finished_title,
            functionLinkTitleResId = R.string.rdt_push_climatisation_finished_link_title,
            functionLinkEvent = buildNavigationEvent(pushNotification),
            expandableMessageResId = R.string.rdt_push_climatisation_finished_expanded_message,
            isExpandable = true,
        )
        else -> null
    }

    /**
     * Picks the screen by task: climatisation finished opens the RPC timers page, charging
     * finished opens the RBC timers page, and every other task opens the RBC page with its default
     * target. The target is always wrapped in LoggedIn, CarRemote and CarRemoteWithVIN with the
     * notification's VIN.
     */
    fun buildNavigationEvent(pushNotification: RemoteDepartureTimePushNotification): AppNavigationEvent =
        when {
            (isClimatisationFinished(pushNotification)) -> {
                AppNavigationEvent(
                    LoggedIn(
                        CarRemote(
                            CarRemoteWithVIN(
                                vin = pushNotification.vin!!,
                                target = RPC(
                                    RPCTarget.Timers()
                                )
                            )
                        )
                    )
                )
            }
            (isChargingFinished(pushNotification)) -> {
                AppNavigationEvent(
                    LoggedIn(
                        next = CarRemote(
                            CarRemoteWithVIN(
                                vin = pushNotification.vin!!,
                                target = RBC(
                                    RBCTarget.Timers()
                                )
                            )
                        )
                    )
                )
            }
            else -> {
                AppNavigationEvent(
                    LoggedIn(
                        next = CarRemote(
                            CarRemoteWithVIN(
                                vin = pushNotification.vin!!,
                                target = RBC()
                            )
                        )
                    )
                )
            }
        }

    /**
     * A message whose title and link title come from the given resources and whose main intent is
     * the navigation event; an alert is shown as an error. The notification text is the expanded
     * message when the message is expandable, else the title.
     */
    private fun rdtPushMessage(
        titleResId: Int,
        functionLinkTitleResId: Int,
        functionLinkEvent: AppNavigationEvent,
        isAlert: Boolean = false,
        expandableMessageResId: Int = 0,
        isExpandable: Boolean = false,
    ): UserFacingPushMessage = UserFacingPushMessage(
        message = { getStringWithArgs(if (isExpandable) expandableMessageResId else titleResId) },
        titleStringResourceId = titleResId,
        functionLinkStringResourceId = functionLinkTitleResId,
        mainIntent = functionLinkEvent,
        isError = isAlert,
    )

}
