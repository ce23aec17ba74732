/*
 * A shared contract for presenters: createNotification builds a Notification from
 * NotificationInformation, then hideNotification removes it again.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context

interface NotificationPresenting {
    fun createNotification(context: Context, notification: NotificationInformation): Notification?
    fun hideNotification(context: Context, notification: Notification)

    /**
     * Presenting options are prioritized so the last one available is used
     */
    val isAvailable: Boolean
}
