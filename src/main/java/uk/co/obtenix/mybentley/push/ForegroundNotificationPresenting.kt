/*
 * Shows notifications as in-app banners while its lifecycle owner is at least resumed.
 * createNotification builds the banner at once through the shared BannerPresenting and wraps it in
 * a Notification. It picks the error or information style from isError, and returns null when the
 * notification is not marked for the foreground. isAvailable lets NotificationPresenter choose
 * this presenter over earlier-registered ones only while the screen is resumed.
 */
package uk.co.obtenix.mybentley.push

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import de.ixmevex.compose.widgets.Banner

import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.ui.banner.presentInformation

class ForegroundNotificationPresenting(
    private val bannerPresenting: BannerPresenting,
    private val lifecycleOwner: LifecycleOwner
) : NotificationPresenting {

    override fun createNotification(
        context: Context,
        notification: NotificationInformation
    ): Notification? {
        val title = notification.notificationTitle
        val message = notification.notificationMessage
        if (notification.showInForeground) {
            // The optional action becomes a banner button with the intent's label, and tapping it
            // hands the wrapped app intent to AppEventQueues instead of running it here.
            val action = notification.actionIntent?.let { intent: UserfacingAppIntent ->
                Banner.Action(intent.label) {
                    AppEventQueues.performEvent(intent.appIntent)
                }
            }
            val banner: Banner = if (notification.isError) {
                bannerPresenting.presentError(
                    title,
                    message,
                    action,
                    notification.foregroundNotificationGroup
                )
            } else {
                bannerPresenting.presentInformation(
                    title,
                    message,
                    action,
                    notification.foregroundNotificationGroup
                )
            }
            return Notification(banner = banner)
        }

        // Null means no banner was built, for example when showInForeground is false.
        return null
    }

    override fun hideNotification(context: Context, notification: Notification) {
        notification.banner?.let { banner -> bannerPresenting.hideBanner(banner) }
    }

    override val isAvailable: Boolean
        get() = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
