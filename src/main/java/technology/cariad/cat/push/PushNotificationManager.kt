/*
 * Process-wide singleton that fans each received push notification out to every registered
 * listener. Listeners live in a CopyOnWriteArraySet, so a dispatch iterates over a snapshot even
 * if listeners change meanwhile, and adding the same lambda twice keeps one entry.
 */
package technology.cariad.cat.push

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.rcc.common.log.TAG

/**
 * Allows other modules in the project to receive direct callbacks when a push notification is received.
 */
public object PushNotificationManager {
    private val listeners = CopyOnWriteArraySet<(Context, Bundle) -> Unit>()

    public fun addListener(listener: (Context, Bundle) -> Unit) {
        listeners.add(listener)
    }

    public fun dispatchPushNotification(
        applicationContext: Context,
        pushNotification: Bundle,
    ) {
        Logger.debug(TAG) { "pushNotificationReceived(): Push notification received with extras $pushNotification" }
        listeners.forEach { it(applicationContext, pushNotification) }
    }

    /**
     * Removal matches by equality, so callers must pass the same lambda instance they registered.
     */
    public fun removeListener(listener: (Context, Bundle) -> Unit) {
        listeners.remove(listener)
    }
}
