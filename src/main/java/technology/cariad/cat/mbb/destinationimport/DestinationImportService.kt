/*
 * Sends destinations from the app to the vehicle's navigation. It keeps no state of its own, so
 * it serializes to an empty object and is rebuilt from the vehicle alone.
 */
package technology.cariad.cat.mbb.destinationimport

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class DestinationImportService(override val vehicle: Vehicle) : MBBService {

    override val serviceId: ServiceId = ServiceId.ncDestSyncV2

    override fun serialize(): JSONObject = JSONObject()

    override fun equals(other: Any?): Boolean =
        other is DestinationImportService && vehicle.vin == other.vehicle.vin

    override fun hashCode(): Int = vehicle.vin.hashCode()

    override fun toString(): String = "DestinationImportService(vin=${vehicle.vin})"

    companion object {
        /**
         * The serialized object is ignored, which matches the empty output of serialize.
         */
        fun deserialize(vehicle: Vehicle, @Suppress("UNUSED_PARAMETER") serialized: JSONObject?): DestinationImportService = DestinationImportService(vehicle)
    }
}
