/*
 * An incoming push message: service id, task, optional vin and the raw extras bundle.
 */
package uk.co.obtenix.mybentley.push

import android.os.Bundle

import technology.cariad.cat.mbb.rolesandrights.ServiceId

data class PushNotification(
    val serviceId: ServiceId,
    val task: String,
    val vin: String?,
    val bundle: Bundle,
)
