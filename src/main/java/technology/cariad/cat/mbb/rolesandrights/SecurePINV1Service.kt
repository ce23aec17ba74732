/*
 * Represents a vehicle's first-version secure PIN service as an MBBService that holds only the
 * vehicle. Its identity rests on vin2 plus the fixed securityPinV1 id, and a round trip through
 * serialize and create carries no data.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle

class SecurePINV1Service(override val vehicle: Vehicle) : MBBService {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SecurePINV1Service) return false
        // Compares vin2 rather than the Vehicle objects, so two services built from different
        // Vehicle instances with the same vin2 are equal.
        if (vehicle.vin != other.vehicle.vin) return false
        if (serviceId != other.serviceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vehicle.vin.hashCode()
        result = 31 * result + serviceId.hashCode()
        return result
    }

    override fun serialize(): JSONObject {
        return JSONObject()
    }

    override fun isEnabled(): Boolean {
        return super.isEnabled()
    }

    override fun shutdown() {
        super.shutdown()
    }

    override val serviceId: ServiceId
        get() = ServiceId.securityPinV1

    override fun toString(): String {
        return "SecurePINV1Service(serviceId=${serviceId.rawValue}, vehicle=${vehicle.vin})"
    }

    companion object {
        /**
         * Ignores serialized, which matches serialize writing an empty object.
         */
        fun create(vehicle: Vehicle, serialized: JSONObject?): SecurePINV1Service {
            return SecurePINV1Service(vehicle)
        }
    }
}
