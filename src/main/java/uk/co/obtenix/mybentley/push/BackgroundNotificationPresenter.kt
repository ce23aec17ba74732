/*
 * Turns a NotificationInformation into a posted system notification. It builds the notification on
 * the information's channel, optionally adds a tap intent, one action button and a large icon,
 * then logs the channel and permission state and posts the notification under the information's
 * notificationId. The returned BackgroundNotification carries only that id. cancelNotification
 * later uses the id to remove the same notification.
 */
package uk.co.obtenix.mybentley.push

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getNotificationManager

object BackgroundNotificationPresenter {

    /**
     * Shows a notification and returns a handle to it.
     */
    fun showNotification(
        context: Context,
        notificationInformation: NotificationInformation
    ): BackgroundNotification {

        val backgroundNotificationColor = context.getColor(R.color.notification_color)

        // The same channel id is used both to build the notification and for the channel lookup in
        // the log message.
        val notificationChannelId = notificationInformation.notificationChannelId

        val notificationBuilder = NotificationCompat
            .Builder(context, notificationChannelId)
            .setContentTitle(notificationInformation.notificationTitle)
            .setContentText(notificationInformation.notificationMessage)
            .setCategory(notificationInformation.backgroundNotificationCategory)
            .setColor(backgroundNotificationColor)
            .setDefaults(7)
            .setVisibility(1)
            .setPriority(1)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationInformation.notificationMessage))
            .setSmallIcon(notificationInformation.notificationSmallIcon)

        // When mainIntent is null this step is skipped. Otherwise a PendingIntent from
        // MainActivity.createPendingIntent is handed to the builder.
        notificationInformation.mainIntent?.let { appIntent ->
            notificationBuilder.setContentIntent(
                MainActivity.createPendingIntent(
                    context = context,
                    appIntent = appIntent
                )
            )
        }

        val actionIntent = notificationInformation.actionIntent
        // At most one action is added. Unlike the tap intent, its PendingIntent is created with
        // the notificationId as well.
        if (actionIntent != null) {
            val intentLabel = actionIntent.label
            val intent = actionIntent.appIntent

            notificationBuilder.addAction(
                actionIntent.icon,
                intentLabel,
                MainActivity.createPendingIntent(
                    context = context,
                    appIntent = intent,
                    notificationId = notificationInformation.notificationID
                )
            )
        }

        // With no large icon, setLargeIcon is never called.
        notificationInformation.notificationLargeIcon?.let { largeIconBitmap ->
            notificationBuilder.setLargeIcon(largeIconBitmap)
        }

        // The notification is built before logging, so the log line can include its toString.
        val notification = notificationBuilder.build()

        val notificationManager = context.getNotificationManager()

        // Logging happens before notify, so the record shows notification and channel state as it
        // was at the moment of posting.
        logNotificationPosting(
            notificationManager = notificationManager,
            notificationChannelId = notificationChannelId,
            notificationInformation = notificationInformation,
            notification = notification
        )

        // Android replaces an existing notification posted under the same id, so two informations
        // with equal notificationId show as one notification, the later one.
        notificationManager.notify(notificationInformation.notificationID, notification)

        // The handle keeps only the id; the information and the built notification are not
        // retained.
        return BackgroundNotification(
            notificationId = notificationInformation.notificationID
        )
    }

    private fun logNotificationPosting(
        notificationManager: NotificationManager,
        notificationChannelId: String,
        notificationInformation: NotificationInformation,
        notification: android.app.Notification
    ) {
        // The NotificationManager queries are all made inside this block, not before it.
        L.logVerbose {

            describeNotificationPosting(
                notificationManager = notificationManager,
                notificationChannelId = notificationChannelId,
                information = notificationInformation,
                notification = notification
            )
        }
    }

    private fun describeNotificationPosting(
        notificationManager: NotificationManager,
        notificationChannelId: String,
        information: NotificationInformation,
        notification: android.app.Notification
    ): String {

        val areNotificationsEnabled: Boolean = notificationManager.areNotificationsEnabled()
        val notificationChannel: NotificationChannel? =
            notificationManager.getNotificationChannel(notificationChannelId)
        // A missing channel gives null importance, and null != IMPORTANCE_NONE is true, so
        // channelIsAllowed reads true when the channel does not exist. It reads false only for an
        // existing channel whose importance is IMPORTANCE_NONE.
        val channelIsAllowed: Boolean = notificationChannel?.importance != NotificationManager.IMPORTANCE_NONE
        val notificationChannelGroup: NotificationChannelGroup? =
            notificationManager.getNotificationChannelGroup(notificationChannel?.group)
        // The result is null when no group was found, and otherwise true or false. This lets the
        // log tell "no group" apart from "group not blocked".
        val channelGroupIsNotBlocked: Boolean? = notificationChannelGroup?.let { !it.isBlocked }

        return "showNotification(): " +
                "Posting notification with id='${information.notificationID}', " +
                "notificationsEnabled='$areNotificationsEnabled', " +
                "channelIsAllowed='$channelIsAllowed', " +
                "channelGroupIsNotBlocked='$channelGroupIsNotBlocked', " +
                "notification='${notification}'"
    }

    /**
     * Cancels the notification.
     */
    fun cancelNotification(context: Context, backgroundNotification: BackgroundNotification) {
        // Cancels by id alone, so this removes whatever notification was last posted under that
        // id, even if it was posted from different information.
        context.getNotificationManager().cancel(backgroundNotification.notificationId)
    }
}
