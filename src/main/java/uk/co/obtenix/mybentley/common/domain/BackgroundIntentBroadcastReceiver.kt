/*
 * Handles broadcasts built by BackgroundIntent. It replays the carried AppIntent on the app event
 * queues, then dismisses the notification whose id came with it.
 */
package uk.co.obtenix.mybentley.common.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.util.kotlin.getNotificationManager

internal class BackgroundIntentBroadcastReceiver : BroadcastReceiver() {
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context?, intent: Intent?) {
        L.logDebug { "onReceive() Handling background push $intent" }

        // Handle the app action
        val receivedAppIntent: AppIntent? = intent?.let {
            // The typed getSerializableExtra exists only from API 33; older versions use the
            // deprecated call with a safe cast, which yields null for anything that is not an
            // AppIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializableExtra("extra_key_app_intent", AppIntent::class.java)
            } else {
                it.getSerializableExtra("extra_key_app_intent") as? AppIntent
            }
        }
        receivedAppIntent?.also { appIntent: AppIntent ->
            AppEventQueues.performEvent(appIntent)
        }

        // Cancel the notification
        val notificationId: Int? = intent?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // javaObjectType requests the boxed Integer that putExtra stored for the nullable
                // id.
                it.getSerializableExtra("extra_key_id", Int::class.javaObjectType)
            } else {
                it.getSerializableExtra("extra_key_id") as? Int
            }
        }
        // Without an id or a context nothing is cancelled, but the event has already been
        // performed above.
        if (notificationId != null && context != null) {
            context.getNotificationManager()?.cancel(notificationId)
        }
    }

    companion object
}
