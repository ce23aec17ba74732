/*
 * Exposes a vehicle's light settings as a capability whose data comes from a selective
 * vehicle-status query. The outer class holds the connector, VIN and capability lookup. It hands
 * the optional initial result and the status loader to its inner delegate. The delegate wraps a
 * bi-proxy that refreshes by requesting the LIGHTS status job and then publishes the lights part
 * of the answer. The public data property reads through the base implementation.
 */
package technology.cariad.cat.connectedvehicle.lights

import java.time.OffsetDateTime
import kotlin.reflect.KClass
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.Lights.Id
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
import technology.cariad.cat.utility.result.Success

/**
 * Feature to retrieve light settings of the car.
 */
class Lights internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Lights.Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData
) : VehicleCapabilityWithSelectiveStatusData<Id, Lights.Data> {
    @Serializable
    data class Data(val lightsStatus: Either<LightsStatus>?) : DataWithCarCapturedTimestamp {
        /**
         * Taken from the lights status timestamp, so it is null whenever lightsStatus is null or
         * carries no timestamp.
         */
        override val capturedAt: OffsetDateTime?
            get() = lightsStatus?.timestampOrNull
    }

    override val id = Id

    /**
     * Built at construction from the initial result and the injected loader. As an inner class,
     * its proxy resolves this@Lights for fetching and for creating errors.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)

    override fun toString() = "Lights(id=$id, vin=$vin)"

    /**
     * Information about the light settings of the car and the time when it was captured.
     */
    override val data: Loadable<Data, ConnectedVehicle.Error> get() = super.data

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        /**
         * A Success whose vehicleLights is null still ends as a failure with
         * dataCouldNotBeLoadedError. A Failure forwards its own error unchanged. Otherwise the
         * lights data goes through newValueOrUnchanged.
         */
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = this@Lights.fetchSelectiveStatus(CapabilityStatusJob.LIGHTS)) {
                is Success -> result.result.lightsData?.let { lightsData ->
                    context.newValueOrUnchanged(lightsData)
                } ?: context.failure(this@Lights.dataCouldNotBeLoadedError)
                is Failure -> context.failure(result.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error> get() = dataProxy.loadable
        /**
         * Returns the constructor's loader unchanged, so how status is fetched is decided by
         * whoever builds Lights.
         */
        override val fetchStatus: LoadSelectiveVehicleData
            get() = loadSelectiveVehicleData

        /**
         * This is the same job the proxy passes to fetchSelectiveStatus. Keeping both on LIGHTS
         * ties the delegate's job to the data it reads.
         */
        val statusJob = CapabilityStatusJob.LIGHTS
    }
}
