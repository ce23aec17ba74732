package uk.co.obtenix.mybentley.push

import android.os.Bundle
import technology.cariad.cat.mbb.rolesandrights.ServiceId

/**
 * Extracts a [PushNotification] instance from the data of a received push message.
 * @return The [PushNotification] instance or `null` when no push notification data is found.
 */
fun Bundle.toPushNotification(): PushNotification? =
    getString("serviceId")
        ?.let { serviceId ->
            getString("task")
                ?.let { task ->
                    PushNotification(
                        serviceId = ServiceId(serviceId),
                        task = task,
                        vin = getString("vin"),
                        bundle = this
                    )
                }
        }
