/*
 * Keeps the app's Android notification channels in step with what the user's vehicles support.
 * Construction binds a listener to the vehicle capabilities bindable. Each firing launches a job
 * on the worker handler that debounces, then builds the wanted channel list. That list has one
 * channel per relevant service push handler, a navigation channel that is always present, and an
 * RPA channel only when some vehicle's RPA service is available. The list is diffed by id against
 * the channels already registered: obsolete ones are deleted, except foreground-service channels,
 * and missing ones are created.
 */
package uk.co.obtenix.mybentley.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import de.ixmevex.bindables.bindAndFire
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.navigation.lastmile.data.LastMileService
import uk.co.obtenix.mybentley.rpa.domain.RPAEventReceiver
import uk.co.obtenix.mybentley.util.kotlin.DebounceExtensions
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.getNotificationManager
import uk.co.obtenix.mybentley.vehicle.VehicleManager

/**
 * The manager for Push Notification Channels.
 *
 * @constructor Create new instance of [PushNotificationChannelManager].
 */
internal class PushNotificationChannelManager(context: Context, vehicleManager: VehicleManager) {

    companion object Companion {

        /**
         * Ids listed here are never deleted by syncNotificationChannels, even when absent from the
         * new set, so a running foreground-service notification keeps its channel.
         */
        private val foregroundChannelIds = listOf(
            "channel_rhmi_foreground_service"
            // Add any other foreground channels if needed
        )

        /**
         * Adds a single [NotificationChannel] with the given values unless a channel with [channelId]
         * is already registered.
         */
        @Suppress("UNUSED")
        fun addChannelIfNeeded(context: Context, channelId: String, channelName: String, importance: Int) {
            L.logInfo { "addChannelIfNeeded(): Manually added channel with id=$channelId, channelName='$channelName', importance=$importance" }
            val notificationManager = context.getNotificationManager()
            // The channel is only created when the id is absent, so an existing channel keeps its
            // current name and importance.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
            }
        }
    }

    /**
     * Updates push notification channels (debounced) whenever the bound bindable fires.
     */
    private val operationListWeakObserver: () -> Unit = {
        WorkerHandler.launch {
            // Every firing passes the same key "operationList" and a 2000 ms delay to
            // DebounceExtensions.debounce, which runs the rebuild.
            DebounceExtensions.debounce(
                key = "operationList",
                delayMs = 2000
            ) {
                updateNotificationChannels(context, vehicleManager)
            }
        }
    }

    init {
        // Kotlin runs property initialisers and init blocks in declaration order, so
        // operationListWeakObserver is already set when it is bound here; moving this block above
        // that field would bind null.
        vehicleManager.vehicleCapabilities.bindAndFire(true, operationListWeakObserver)
    }

    /**
     * The default IMPORTANCE_HIGH applies to service and RPA channels, while the navigation
     * channel passes IMPORTANCE_DEFAULT.
     */
    @Suppress("UNUSED")
    fun buildChannel(
        channelId: String,
        channelTitle: String,
        importance: Int = NotificationManager.IMPORTANCE_HIGH,
    ): NotificationChannel =
        NotificationChannel(channelId, channelTitle, importance)

    /**
     * Iterate through all our push notification handlers and update push notification channels as required.
     */
    private fun updateNotificationChannels(context: Context, vehicleManager: VehicleManager) {
        val notificationManager = context.getNotificationManager()
        // This snapshot of the app's registered channels is the old side of the id diff in
        // syncNotificationChannels.
        val oldNotificationChannels: List<NotificationChannel> = notificationManager.notificationChannels

        val servicesNotificationChannels: List<NotificationChannel> =
            ServicePushConfigurations.handlerMap.values.buildServiceChannels(vehicleManager)

        val navigationNotificationChannel: NotificationChannel =
            buildChannel(
                "notification_channel_navigation",
                LastMileService.getLastMileTitle(),
                NotificationManager.IMPORTANCE_DEFAULT
            )

        // A null vehicle list, null services or null rpaService all yield false, so in those cases
        // the RPA channel is treated as obsolete and deleted.
        val isRpaAvailable = vehicleManager.vehicles?.any { it.services?.rpaService?.isAvailable == true } == true

        val rpaNotificationChannel: NotificationChannel? =
            if (isRpaAvailable)
                buildChannel(
                    "notification_channel_rpa",
                    RPAEventReceiver.channelName
                )
            else
                null


        // The order is services, then navigation, then RPA when present.
        val newNotificationChannels: List<NotificationChannel> =
            servicesNotificationChannels + navigationNotificationChannel + listOfNotNull(rpaNotificationChannel)

        syncNotificationChannels(notificationManager, oldNotificationChannels, newNotificationChannels)
    }

    /**
     * Each handler whose isRelevantTo holds for at least one vehicle yields a channel whose id is
     * the handler's category and whose name is its fallback message string. A null vehicle list
     * gives an empty result.
     */
    fun Collection<ServicePushHandler<*>>.buildServiceChannels(vehicleManager: VehicleManager): List<NotificationChannel> {
        return this
            .filter { handler -> vehicleManager.vehicles?.any { handler.isRelevantTo(it) } == true }
            .map { handler ->
                buildChannel(handler.category, handler.fallbackMessageResId.getStringWithArgs())
            }
    }

    /**
     * Synchronise actually registered push notification channels with our set of push notification handlers.
     *
     * - Remove channels from the system that aren't in the new set, excluding the foreground service channel.
     * - Add all channels that don't exist in the system to match the new set.
     */
    fun syncNotificationChannels(
        notificationManager: NotificationManager,
        oldNotificationChannels: List<NotificationChannel>,
        newNotificationChannels: List<NotificationChannel>,
    ) {
        // The foreground service channel is excluded from deletion in order to keep the
        // notification alive. Any future foreground services should also be added to this list.
        val obsoleteNotificationChannels =
            oldNotificationChannels
                .filter { !foregroundChannelIds.contains(it.id) }
                .filter { oldChannel -> newNotificationChannels.map { it.id }.contains(oldChannel.id).not() }
        // Channels already registered under the same id are skipped, so a changed title or
        // importance in the new list is not applied to them. Example: old {a, b,
        // channel_rhmi_foreground_service}, new {b, c} deletes a, adds c and leaves b and the
        // foreground channel as they are.
        val newNotificationChannelsToAdd = newNotificationChannels
            .filter { newChannel -> oldNotificationChannels.map { it.id }.contains(newChannel.id).not() }

        // Deletion runs before creation, each by channel id.
        obsoleteNotificationChannels.forEach {
            @Suppress("unused")
            notificationManager.deleteNotificationChannel(it.id)
        }

        L.logInfo { "updateNotificationChannels(): Starting notification channel update" }
        L.logInfo {
            "updateNotificationChannels(): Deleted [${obsoleteNotificationChannels.joinToString(", ") { "[${it.describeChannel()}]" }}]"
        }

        // Runs even when the list is empty; there is no early return.
        notificationManager.createNotificationChannels(newNotificationChannelsToAdd)

        L.logInfo {
            "updateNotificationChannels(): Added [${newNotificationChannelsToAdd.joinToString(", ") { "[${it.describeChannel()}]" }}]"
        }
    }
}
