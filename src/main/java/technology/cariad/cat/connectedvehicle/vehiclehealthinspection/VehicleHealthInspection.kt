/*
 * Models one vehicle's health-inspection capability and exposes its inspection data as an
 * observable Loadable. The class holds the connector and VIN, and uses the supplied lookup to
 * resolve other capabilities. Data wraps an optional maintenance status and takes its car-captured
 * time from that status. DataDelegate starts a proxy from any already-known result and, when
 * loading, fetches the selective vehicle status for the health-inspection job, turning it into a
 * new value or a failure.
 */
package technology.cariad.cat.connectedvehicle.vehiclehealthinspection

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.VehicleHealthInspection.Id
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class VehicleHealthInspection(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
) : VehicleCapabilityWithSelectiveStatusData<technology.cariad.cat.capabilities.definitions.VehicleHealthInspection.Id, VehicleHealthInspection.Data> {
    override val id = technology.cariad.cat.capabilities.definitions.VehicleHealthInspection.Id
    /**
     * The lookup passed in as getCapability is kept unchanged as the resolver.
     */
    override val capabilityResolver = getCapability
    /**
     * Both the initial result and the loader go to the delegate, which owns all loading for this
     * capability.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)
    override fun toString() = "VehicleHealthInspection(id=$id, vin=$vin)"
    override val data: Loadable<Data, ConnectedVehicle.Error>
        get() {
            // Passes through the base interface's implementation without change.
            return super.data
        }

    @Serializable
    class Data(
        val maintenanceStatus: Either<MaintenanceStatus>?
    ) : DataWithCarCapturedTimestamp {
        /**
         * Null when there is no maintenance status; otherwise the time comes from timestampOrNull,
         * which can itself give null.
         */
        override val capturedAt: OffsetDateTime? get() = maintenanceStatus?.timestampOrNull
        /**
         * Equality rests on maintenanceStatus alone, so two instances that both lack a status are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VehicleHealthInspection.Data) return false
            if (maintenanceStatus != other.maintenanceStatus) return false
            return true
        }

        override fun hashCode(): Int {
            // Returns 0 for a null status so that it agrees with equals.
            return maintenanceStatus?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(" +
                "maintenanceStatus=$maintenanceStatus" +
                ")"
        }
    }

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
    ) : technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        /**
         * Gives the base delegate the loader supplied to the constructor.
         */
        override val fetchStatus = loadSelectiveVehicleData
        private val statusJob = technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob.VEHICLE_HEALTH_INSPECTION

        /**
         * Starts from dataResult. A fetch Failure passes its error through unchanged. A Success
         * whose response lacks the vehicleHealthInspection section becomes a dataCouldNotBeLoaded
         * failure rather than an empty value.
         */
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = this@VehicleHealthInspection.fetchSelectiveStatus(CapabilityStatusJob.VEHICLE_HEALTH_INSPECTION)) {
                is Failure -> context.failure(result.error)
                is Success -> {
                    (result.result.vehicleHealthInspectionData?.let { context.newValue(it) })
                        ?: context.failure(this@VehicleHealthInspection.dataCouldNotBeLoadedError)
                }
            }
        }
        /**
         * Reads straight from the proxy, so observers see whatever the proxy currently holds.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
    }
}
