/*
 * Describes one notification apart from how it is shown. Title, message, the error flag, the
 * action and the banner group feed the banner path, while channel, category, icons and the main
 * intent go unused there. Category defaults to status and the small icon to the app's notification
 * drawable.
 */
package uk.co.obtenix.mybentley.push

import android.graphics.Bitmap

import androidx.core.app.NotificationCompat

import de.ixmevex.bentleyui.components.BannerGroup

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppIntent
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent

data class NotificationInformation(
    val notificationID: Int,
    val notificationTitle: String,
    val notificationMessage: String,
    val notificationChannelId: String,
    val showInForeground: Boolean,
    val isError: Boolean,
    val mainIntent: AppIntent? = null,
    val actionIntent: UserfacingAppIntent? = null,
    val foregroundNotificationGroup: BannerGroup? = null,
    val backgroundNotificationCategory: String = NotificationCompat.CATEGORY_STATUS,
    val notificationSmallIcon: Int = R.drawable.ic_notification_small,
    val notificationLargeIcon: Bitmap? = null,
)
