/*
 * Marks that a vehicle offers the mobile device management service; it keeps no state beyond the
 * vehicle, so it serializes to an empty JSON object and create ignores the serialized input.
 */
package technology.cariad.cat.mbb.mobiledevicemanagment

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class MobileDeviceManagementVehicleService(
    override val vehicle: Vehicle
) : MBBService {

    override val serviceId get() = ServiceId.mobileDeviceMgmt

    override fun serialize() = JSONObject()

    override fun toString(): String = "MobileDeviceManagementVehicleService(vehicle=${vehicle.vin})"

    /**
     * Equality and hashCode use only the vehicle's VIN, and the exact-class check keeps subclasses
     * from comparing equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MobileDeviceManagementVehicleService
        if (vehicle.vin != other.vehicle.vin) return false
        return true
    }

    override fun hashCode(): Int = vehicle.vin.hashCode()

    internal companion object {
        internal fun create(vehicle: Vehicle, serialized: JSONObject?) =
            MobileDeviceManagementVehicleService(
                vehicle = vehicle
            )
    }
}
