/*
 * Listener contract: accepts gates delivery, by default on a serviceId match, and accepted
 * notifications arrive through the suspending onPushNotification.
 */
package technology.cariad.cat.mbb.push

import technology.cariad.cat.mbb.rolesandrights.ServiceId

interface MbbPushNotificationReceivedListener {

    fun accepts(pushNotification: MBBPushNotification<*>): Boolean = serviceId == pushNotification.serviceId
    val serviceId: ServiceId

    suspend fun onPushNotification(pushNotification: MBBPushNotification<*>)
}
