/*
 * Service contract that saves through a delegate. persist forwards to persistenceDelegate, and
 * persistTo writes the service into a shared JSON object.
 */
package uk.co.obtenix.mybentley.vehicle.services

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.util.PersistenceDelegate

interface PersistingService : PersistenceDelegate, uk.co.obtenix.mybentley.common.service.data.Service {

    // Delegate to which persist requests of this service are forwarded.
    val persistenceDelegate: PersistenceDelegate

    fun persistTo(jsonObject: JSONObject) {
        // Only services that also implement JSONSerializable are written, under their serviceId.
        // Other services leave jsonObject unchanged.
        if (this is JSONSerializable) {
            jsonObject.putSerializable(this, serviceId)
        }
    }

    override fun persist() = persistenceDelegate.persist()
}
