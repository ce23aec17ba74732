/*
 * A shared contract for presenters: createNotification builds a Notification from
 * NotificationInformation, then presentNotification acts on it.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context

interface NotificationPresenting {
    fun createNotification(context: Context, notification: NotificationInformation): Notification?
    fun presentNotification(context: Context, notification: Notification)

    /**
     * Presenting options are prioritized so the last one available is used
     */
    val isAvailable: Boolean
}
