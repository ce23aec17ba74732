/*
 * Exposes a vehicle's health warnings as loadable data taken from the selective vehicle status.
 * The constructor can seed that data with an earlier result. The inner DataDelegate wraps the data
 * in a loading proxy whose loader fetches the selective status for this capability and takes out
 * the health-warnings part. Callers read the data through dataDelegate.loadableData and refresh it
 * with reloadData, which goes back through that same loader.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.VehicleHealthWarnings.Id
import technology.cariad.cat.connectedvehicle.CapabilityResolver
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * Handling of vehicle health warnings
 *
 * To reload the content of it, see [VehicleHealthWarnings.reloadData]
 */
class VehicleHealthWarnings internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData
) : VehicleCapabilityWithSelectiveStatusData<Id, VehicleHealthWarnings.Data> {
    override val id: Id = Id

    override val dataDelegate: DataDelegate = DataDelegate(
        dataResult,
        loadSelectiveVehicleData
    )

    /**
     * Asks the delegate's loadable data to load again, which runs the proxy's loader below.
     */
    fun reloadData() {
        dataDelegate.loadableData.reload()
    }

    /**
     * The warnings arrive under the JSON key warningLights and are kept in the private
     * healthWarnings field, which may be null.
     */
    @Serializable
    data class Data(
        @SerialName("warningLights") private val healthWarnings: Either<HealthWarnings>?
    ) : DataWithCarCapturedTimestamp {
        /**
         * Derived from the warnings wrapper rather than stored. It is null when healthWarnings is
         * null, and otherwise whatever timestampOrNull returns.
         */
        override val capturedAt: OffsetDateTime?
            get() = healthWarnings?.timestampOrNull
    }

    override fun toString(): String {
        return "VehicleHealthWarnings(id=$id, vin=$vin)"
    }

    /**
     * Inner so that its loader can hand the enclosing VehicleHealthWarnings to
     * fetchSelectiveStatus and to the error helper.
     */
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        /**
         * The loader given to the outer constructor becomes the status fetch this delegate
         * exposes.
         */
        override val fetchStatus = loadSelectiveVehicleData

        private val capabilityStatusJob = CapabilityStatusJob.VEHICLE_HEALTH_WARNINGS

        // Takes the warnings from the selective status; fails when they are missing
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            // The qualified this passes the outer capability, not the delegate. A Failure passes
            // its error through unchanged. A Success whose vehicleHealthWarnings is null ends in
            // the data-could-not-be-loaded error for this capability.
            when (val status = this@VehicleHealthWarnings.fetchSelectiveStatus(CapabilityStatusJob.VEHICLE_HEALTH_WARNINGS)) {
                is Failure -> context.failure(status.error)
                is Success -> status.result.vehicleHealthWarningsData
                    ?.let { context.newValue(it) }
                    ?: context.failure(this@VehicleHealthWarnings.dataCouldNotBeLoadedError)
            }
        }

        /**
         * Declared with a getter, so each read goes to the proxy's loadable instead of a value
         * captured at construction.
         */
        override val loadableData get() = dataProxy.loadable
    }
}
