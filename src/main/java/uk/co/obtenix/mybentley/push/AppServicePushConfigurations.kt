/*
 * Keeps a process-wide list of handlers, each tied to one service id, and forwards every push
 * Bundle that reaches pushReceiver to the handlers whose service id matches. Handlers are held
 * through weak references, so a handler keeps receiving pushes only while something else still
 * references it. The same pushReceiver object is passed to PushNotificationManager by
 * registerReceiver and by unregisterReceiver.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.push.PushNotificationManager

/**
 * Dispatches received service push notifications to the registered handlers.
 */
object AppServicePushConfigurations {

    /**
     * Stored once as a val, so registerReceiver and unregisterReceiver both pass the identical
     * function object.
     */
    val pushReceiver: (Context, Bundle) -> Unit =
        { context, data ->
            dispatchPushNotification(context = context, data = data)
        }

    /**
     * Replaced by a new list on every add rather than mutated, so a dispatch already iterating the
     * old list is not disturbed. Entries are only ever added here and are never removed, even
     * after their handler is collected.
     */
    var wrappers: List<Wrapper> = emptyList()
        private set

    fun addHandler(
        serviceId: ServiceId,
        pushNotificationHandler: AppPushNotificationHandler
    ) {

        wrappers = wrappers + Wrapper(
            serviceId = serviceId,
            appPushNotificationHandler = pushNotificationHandler
        )
    }

    private fun dispatchPushNotification(context: Context, data: Bundle) {

        // A Bundle missing either the serviceId or the task string converts to null and is dropped
        // without notifying anyone.
        val pushNotification = data.toPushNotification() ?: return

        wrappers.filter {
            it.predicate(pushNotification)
        }.forEach {
            // A handler that has been garbage collected yields null from get() and is skipped.
            // Registering the same handler twice for one service id makes it receive each
            // notification twice.
            it.appPushNotificationHandler.get()?.onPushNotification(pushNotification = pushNotification)
        }
    }

    /**
     * Register the push receiver.
     */
    fun registerReceiver() {
        PushNotificationManager.addListener(pushReceiver)
    }

    /**
     * Unregister the push receiver.
     */
    fun unregisterReceiver() {
        PushNotificationManager.removeListener(pushReceiver)
    }

    data class Wrapper(
        val appPushNotificationHandler: WeakReference<AppPushNotificationHandler>,
        val predicate: (PushNotification) -> Boolean
    ) {

        /**
         * Wraps the handler weakly and builds a predicate that matches only notifications whose
         * serviceId equals the given one.
         */
        constructor(
            serviceId: ServiceId,
            appPushNotificationHandler: AppPushNotificationHandler
        ) : this(appPushNotificationHandler = WeakReference(appPushNotificationHandler),
            predicate = { it.serviceId == serviceId })
    }
}
