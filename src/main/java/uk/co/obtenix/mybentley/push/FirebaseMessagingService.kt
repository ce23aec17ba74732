/*
 * Receives Firebase Cloud Messaging messages, logs them, turns the string data map into a Bundle
 * and hands it with the application context to PushNotificationManager. handleMessage is public,
 * so a Bundle can enter the same path without a RemoteMessage. New tokens are only passed on to
 * the superclass.
 */
package uk.co.obtenix.mybentley.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import technology.cariad.cat.logger.L
import technology.cariad.cat.push.PushNotificationManager

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        L.logVerbose {

            "onMessageReceived(): " +
                    "id = ${remoteMessage.messageId}, " +
                    "from = ${remoteMessage.from}, " +
                    "data = ${remoteMessage.data}"
        }

        // Only the data map is forwarded; any notification payload of the message does not reach
        // the Bundle.
        handleMessage(
            messageId = remoteMessage.messageId,
            data = remoteMessage.data.toBundle()
        )
    }

    fun handleMessage(messageId: String?, data: Bundle) {

        L.logDebug {

            "handleMessage(): " +
                    "received firebase push $messageId, " +
                    "$data"
        }

        PushNotificationManager.dispatchPushNotification(applicationContext, data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
