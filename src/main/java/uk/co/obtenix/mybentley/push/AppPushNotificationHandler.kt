/*
 * Callback for push notifications that match a registered service id.
 */
package uk.co.obtenix.mybentley.push

fun interface AppPushNotificationHandler {

    /**
     * Invoked if this listener is listening for this [pushNotification].
     */
    fun onPushNotification(pushNotification: PushNotification)
}
