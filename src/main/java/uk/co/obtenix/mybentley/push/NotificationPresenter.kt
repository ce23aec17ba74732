/*
 * A single registry that routes each notification to the available presenter added most recently,
 * starting with one background presenter. Registration swaps in a new list instead of changing the
 * old one, and adding a presenter already present does nothing.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context

object NotificationPresenter : NotificationPresenting {
    override val isAvailable: Boolean
        get() = alwaysAvailable

    var presenters: List<NotificationPresenting> = listOf(
        BackgroundNotificationPresenting()
    )

    private val alwaysAvailable = true

    fun addPresenting(notificationPresenting: NotificationPresenting) {
        if (!presenters.contains(notificationPresenting)) {
            presenters = presenters + notificationPresenting
        }
    }

    fun removePresenting(notificationPresenting: NotificationPresenting) {
        presenters = presenters - notificationPresenting
    }

    override fun createNotification(
        context: Context,
        notification: NotificationInformation
    ): Notification? {
        // Scans newest first, so a resumed foreground presenter wins over the background one;
        // first throws if none is available.
        return presenters
            .asReversed()
            .first { it.isAvailable }
            .createNotification(context, notification)
    }

    override fun hideNotification(context: Context, notification: Notification) {
        // Every registered presenter gets the result, not only the one that built it.
        presenters.forEach { it.hideNotification(context, notification) }
    }
}
