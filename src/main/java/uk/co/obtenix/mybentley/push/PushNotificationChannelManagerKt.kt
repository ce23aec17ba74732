@file:JvmName("PushNotificationChannelManagerKt")

package uk.co.obtenix.mybentley.push

import android.app.NotificationChannel

/**
 * Describes the status of a notification channel
 * @receiver The channel
 */
fun NotificationChannel.describeChannel(): String =
    "id=$id, name='$name', group='$group', description='$description'"
