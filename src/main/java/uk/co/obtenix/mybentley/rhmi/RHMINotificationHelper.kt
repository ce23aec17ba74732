/*
 * Builds the notification shown while the in-car connection runs in the foreground. Each call
 * first makes sure the channel exists, then registers a `StopRHMIBroadcastReceiver` for the stop
 * action. It returns a notification whose stop button broadcasts that action inside this app's
 * package and whose tap brings `MainActivity` forward. The three strings are read once, when the
 * object is first used.
 */
package uk.co.obtenix.mybentley.rhmi

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.push.PushNotificationChannelManager
import uk.co.obtenix.mybentley.util.kotlin.resourceString

object RHMINotificationHelper {
    val contentTitle = resourceString(R.string.rhmi_foreground_service_description)
    val contentText = resourceString(R.string.rhmi_foreground_service_details)
    val channelName = resourceString(R.string.rhmi_foreground_service_channel_name)

    @SuppressLint("WrongConstant")
    fun createForegroundNotification(): Notification {
        val context = ApplicationContextProvider.applicationContext
        val accentColor = context.resources.getColor(R.color.notification_accent, null)

        PushNotificationChannelManager.addChannelIfNeeded(
            context,
            "channel_rhmi_foreground_service",
            channelName,
            NotificationManager.IMPORTANCE_HIGH,
        )

        // The action string must match the `IntentFilter` below, or the stop button reaches no
        // receiver. `setPackage` restricts delivery to this app.
        val stopIntent = Intent("uk.co.obtenix.mybentley.rhmi.stop_background").apply {
            putExtra("INTENT_EXTRA_APPLICATION_ID", "uk.co.obtenix.mybentley")
            setPackage(context.packageName)
        }
        // With request code 0 and `FLAG_UPDATE_CURRENT`, later calls get back the same pending
        // intent with refreshed extras. `FLAG_IMMUTABLE` keeps the receiving side from changing
        // it.
        val stopPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // `RECEIVER_NOT_EXPORTED` limits the receiver to broadcasts from this app. A new receiver
        // instance is registered on every call.
        ContextCompat.registerReceiver(
            context,
            StopRHMIBroadcastReceiver(),
            IntentFilter("uk.co.obtenix.mybentley.rhmi.stop_background"),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        val stopButtonText = resourceString(R.string.rhmi_foreground_service_stop)
        val stopAction = NotificationCompat.Action(R.drawable.ic_stop, stopButtonText, stopPendingIntent)
        // The back stack is built from `MainActivity`'s declared parents. `REORDER_TO_FRONT`
        // brings a running instance forward instead of stacking a new one.
        val pendingIntent = TaskStackBuilder.create(context).apply {
            addNextIntentWithParentStack(
                Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    action = Intent.ACTION_VIEW
                },
            )
        }.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The channel id must match the one created above. The title is the channel name, the
        // short text is `contentTitle`, and the expanded text is `contentText`. With
        // `setAutoCancel(false)` a tap does not dismiss it, and `setOnlyAlertOnce` keeps later
        // rebuilds silent.
        val notification =
            NotificationCompat.Builder(context, "channel_rhmi_foreground_service")
                .setContentTitle(channelName)
                .setContentText(contentTitle)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setColor(accentColor)
                .setVisibility(1)
                .setPriority(2)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_notification)
                .addAction(stopAction)
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .build()
        return notification
    }
}
