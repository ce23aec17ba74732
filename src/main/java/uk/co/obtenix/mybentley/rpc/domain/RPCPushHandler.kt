/*
 * Turns remote pre-trip climatisation push notifications into user-facing messages for the
 * notification channel configured here. The ServicePushHandler base is typed to that notification.
 * This subclass supplies the channel name resource, the category string, a per-vehicle relevance
 * check and the message builder. createMessage chooses title and text resources from the
 * notification's task and sets the notify or continuous flags. createNavigationEvent attaches the
 * same RPC quick-start target, keyed by the notification's VIN, to every message.
 */
package uk.co.obtenix.mybentley.rpc.domain

import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationPushNotification
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RPC
import uk.co.obtenix.mybentley.common.domain.RPCTarget
import uk.co.obtenix.mybentley.push.ServicePushHandler
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RPCPushHandler : ServicePushHandler<RemotePretripClimatisationPushNotification>() {
    override val notificationId: Int = 362187638

    val channelNameRes: Int = R.string.rpc_notification_channel_name

    override val fallbackMessageResId: Int = R.string.rpc_push_fallback_message

    override val category: String =
        "notification_channel_rpc"

    /**
     * A null services or a null rpcService both fall through the elvis to false, so only a vehicle
     * whose RPC service reports itself available counts as relevant.
     */
    override fun isRelevantTo(vehicle: Vehicle) =
        vehicle.services?.rpcService?.isAvailable ?: false

    override fun createMessage(pushNotification: RemotePretripClimatisationPushNotification):
            UserFacingPushMessage? {
        // ERROR, DELAYED, FAILED and UNFETCHED pass isError = true, while SUCCEEDED and
        // SUCCEEDED_DELAYED leave isError to the constructor default. For example, a FAILED
        // notification for a given VIN yields the failed title and text, isError true, and a
        // navigation target for that VIN. Any task not listed here returns null, so no message is
        // produced.
        when (pushNotification.task) {
            RemotePretripClimatisationPushNotification.Task.ERROR ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_error_title,
                    messageStringResourceId = R.string.rpc_push_error_text,
                    messageFallbackStringResourceId = R.string.rpc_push_error_text,
                    mainIntent = createNavigationEvent(pushNotification.vin),
                    isError = true
                )
            RemotePretripClimatisationPushNotification.Task.SUCCEEDED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_succeeded_title,
                    messageStringResourceId = R.string.rpc_push_succeeded_text,
                    messageFallbackStringResourceId = R.string.rpc_push_succeeded_text,
                    mainIntent = createNavigationEvent(pushNotification.vin)
                )
            RemotePretripClimatisationPushNotification.Task.DELAYED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_delayed_title,
                    messageStringResourceId = R.string.rpc_push_delayed_text,
                    messageFallbackStringResourceId = R.string.rpc_push_delayed_text,
                    mainIntent = createNavigationEvent(pushNotification.vin),
                    isError = true
                )
            RemotePretripClimatisationPushNotification.Task.SUCCEEDED_DELAYED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_succeeded_delayed_title,
                    messageStringResourceId = R.string.rpc_push_succeeded_delayed_text,
                    messageFallbackStringResourceId = R.string.rpc_push_succeeded_delayed_text,
                    mainIntent = createNavigationEvent(pushNotification.vin)
                )
            RemotePretripClimatisationPushNotification.Task.FAILED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_failed_title,
                    messageStringResourceId = R.string.rpc_push_failed_text,
                    messageFallbackStringResourceId = R.string.rpc_push_failed_text,
                    mainIntent = createNavigationEvent(pushNotification.vin),
                    isError = true
                )
            // The finished notice is the only one marked showInForeground, and it does not
            // set isError.
            RemotePretripClimatisationPushNotification.Task.CLIMATISATION_FINISHED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_climatisation_finished_title,
                    messageStringResourceId = R.string.rpc_push_climatisation_finished_text,
                    messageFallbackStringResourceId = R.string.rpc_push_climatisation_finished_text,
                    mainIntent = createNavigationEvent(pushNotification.vin),
                    showInForeground = true
                )
            RemotePretripClimatisationPushNotification.Task.UNFETCHED ->
                return UserFacingPushMessage(
                    titleStringResourceId = R.string.rpc_push_unfetched_title,
                    messageStringResourceId = R.string.rpc_push_unfetched_text,
                    messageFallbackStringResourceId = R.string.rpc_push_unfetched_text,
                    mainIntent = createNavigationEvent(pushNotification.vin),
                    isError = true
                )
            else -> return null
        }
    }

    /**
     * Every task shares this target, nested as LoggedIn, CarRemote, CarRemoteWithVIN and RPC with
     * RPCTarget.QuickStart. The only value that varies between messages is the VIN passed in.
     */
    private fun createNavigationEvent(vin: String?) =
        AppNavigationEvent(
            target = LoggedIn(
                next = CarRemote(
                    next = CarRemoteWithVIN(
                        vin = vin!!,
                        target = RPC(
                            next = RPCTarget.QuickStart()
                        )
                    )
                )
            )
        )

    companion object
}
