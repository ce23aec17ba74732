/*
 * Represents the assistance call service of one vehicle. It keeps no state of its own, so it
 * serializes to an empty object and is rebuilt from the vehicle alone.
 */
package technology.cariad.cat.mbb.assistancecall

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class AssistanceCallService(override val vehicle: Vehicle) : MBBService {

    /**
     * Support comes from the vehicle's operation permission at call time, not from a stored flag.
     */
    fun isSupported(): Boolean {
        return isOperationPermitted(operationId = OperationId.S_RCALL)
    }

    override fun serialize(): JSONObject {
        return JSONObject()
    }

    /**
     * Two instances are equal when they share VIN and service id. hashCode combines the same two
     * values, so equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssistanceCallService) return false
        if (vehicle.vin != other.vehicle.vin) return false
        if (serviceId != other.serviceId) return false
        return true
    }

    override fun hashCode(): Int = vehicle.vin.hashCode() * 31 + serviceId.hashCode()

    override fun toString(): String =
        "AssistanceCallService(serviceId=" + serviceId.rawValue + ", vehicle=" + vehicle.vin + ")"

    companion object {
        /**
         * The serialized object is ignored, which matches the empty output of serialize.
         */
        fun create(vehicle: Vehicle, serialized: JSONObject?): AssistanceCallService {
            return AssistanceCallService(vehicle)
        }
    }

    override val serviceId: ServiceId = ServiceId.ccBreakdown
}
