/*
 * Lets a service register itself in AppServicePushConfigurations as the push handler for a given
 * service id.
 */
package uk.co.obtenix.mybentley.push

import technology.cariad.cat.mbb.rolesandrights.ServiceId

import uk.co.obtenix.mybentley.common.service.data.Service

interface PushHandlingService : Service, AppPushNotificationHandler {
    fun registerForPush(serviceId: ServiceId) {
        AppServicePushConfigurations.addHandler(serviceId, this)
    }
}
