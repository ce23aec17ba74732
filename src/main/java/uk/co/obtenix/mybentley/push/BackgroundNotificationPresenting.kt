/*
 * Implements NotificationPresenting on top of BackgroundNotificationPresenter. createNotification
 * already posts the notification to the system and wraps the returned handle. hideNotification
 * removes it again by cancelling the handle's id.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context

class BackgroundNotificationPresenting : NotificationPresenting {

    override fun createNotification(
        context: Context,
        notificationInformation: NotificationInformation
    ): uk.co.obtenix.mybentley.push.Notification {

        val backgroundNotification = BackgroundNotificationPresenter.showNotification(
            context = context,
            notificationInformation = notificationInformation
        )
        return uk.co.obtenix.mybentley.push.Notification(backgroundNotification = backgroundNotification)
    }

    override fun hideNotification(
        context: Context,
        notification: uk.co.obtenix.mybentley.push.Notification
    ) {

        // A Notification without a backgroundNotification is left untouched.
        notification.backgroundNotification?.let { backgroundNotification ->

            BackgroundNotificationPresenter.cancelNotification(
                context = context, backgroundNotification = backgroundNotification
            )
        }
    }

    /**
     * Always true; nothing here checks notification permission or channel state.
     */
    override val isAvailable: Boolean = true
}
