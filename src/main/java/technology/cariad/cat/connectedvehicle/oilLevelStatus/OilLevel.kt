/*
 * OilLevel exposes a vehicle's oil level as a capability whose data comes from a selective vehicle
 * status request for that VIN. The constructor takes a starting loadable result and two functions,
 * one resolving capabilities by class and one loading selective status for a VIN and job, and only
 * hands them on. The inner DataDelegate wraps the starting result in a proxy. On a fetch, the
 * proxy requests the oil level job and turns the answer into new data or a failure. Data holds the
 * optional oil level status and takes its capture time from it.
 */
package technology.cariad.cat.connectedvehicle.oilLevelStatus

import java.time.OffsetDateTime

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

import technology.cariad.cat.capabilities.definitions.OilLevel.Id
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class OilLevel(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    private val getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData
) : VehicleCapabilityWithSelectiveStatusData<Id, OilLevel.Data> {

    /**
     * The getter returns the injected function on every read; no capability lookup happens in this
     * class.
     */
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
        get() = getCapability

    override val id: Id = Id
    /**
     * DataDelegate is an inner class because its fetch lambda refers to this@OilLevel for the VIN
     * and for building the load error.
     */
    override val dataDelegate =
        DataDelegate(dataResult, loadSelectiveVehicleData)

    override fun toString(): String {
        return "OilLevel(id=$id, vin=$vin)"
    }

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {

        /**
         * Fixed to OIL_LEVEL, the same job the proxy passes to fetchSelectiveStatus.
         */
        val job: CapabilityStatusJob = CapabilityStatusJob.OIL_LEVEL
        /**
         * The injected loader is passed through unchanged as the delegate's status fetcher.
         */
        override val fetchStatus: LoadSelectiveVehicleData = loadSelectiveVehicleData

        // A status without oil level data, or a value that cannot be applied, ends in a load error.
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { proxy ->
            when (val result = this@OilLevel.fetchSelectiveStatus(CapabilityStatusJob.OIL_LEVEL)) {
                is Success -> {
                    // Only the oilLevel section of the selective status is read; any other
                    // sections in the response are ignored.
                    result.result.oilLevelData?.let { data ->
                        proxy.newValueOrUnchanged(data)
                    } ?: proxy.failure(this@OilLevel.dataCouldNotBeLoadedError)
                }

                is Failure -> proxy.failure(result.error)
            }
        }

        /**
         * Every call returns the loadable of the single proxy created with this delegate.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
    }

    @Serializable
    data class Data(
        val oilLevelStatus: Either<OilLevelStatus>?
    ) : DataWithCarCapturedTimestamp {

        /**
         * Null when there is no oil level status; otherwise the time comes from timestampOrNull,
         * which may also give null.
         */
        override val capturedAt: OffsetDateTime? get() {
            return oilLevelStatus?.timestampOrNull
        }

    }

}
