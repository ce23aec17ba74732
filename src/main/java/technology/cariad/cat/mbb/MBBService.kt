/*
 * Vehicle service that counts as enabled when the vehicle enables its serviceId; shutdown does
 * nothing unless overridden.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.json.JSONSerializable

interface MBBService : JSONSerializable {

    val vehicle: Vehicle

    val serviceId: ServiceId

    fun isEnabled(): Boolean {
        return vehicle.isServiceEnabled(serviceId)
    }

    fun shutdown() {
        // no-op
    }
}
