/*
 * Models one vehicle's battery charging care capability. A data delegate loads the settings
 * through the shared selective status fetch for a fixed status job. An actions delegate built on
 * that data delegate handles the capability's operations, so the data delegate has to exist first.
 * Data exposes the settings and derives its captured timestamp from them.
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.BatteryChargingCare.Id
import technology.cariad.cat.capabilities.definitions.BatteryChargingCare.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions.ActionsDelegate
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class BatteryChargingCare(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithSelectiveStatusData<Id, BatteryChargingCare.Data>, VehicleCapabilityWithActions<Id> {

    /**
     * Keeps the capability's data in a bi-proxy: the optional initial result seeds it, and later
     * loads run the lambda below.
     */
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) :
        VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        /**
         * Picks which part of the selective status response this capability requests and reads.
         */
        val statusJob: CapabilityStatusJob = CapabilityStatusJob.BATTERY_CHARGING_CARE

        /**
         * A successful fetch yields a value only when the response has a battery charging care
         * section and newValueOrUnchanged returns non-null; every other path reports a failure.
         */
        private val dataProxy =
            createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
                when (val fetchResult = this@BatteryChargingCare.fetchSelectiveStatus(statusJob)) {
                    is Success -> {
                        val data = fetchResult.result.batteryChargingCareData

                        if (data != null) {
                            return@createBiProxy context.newValueOrUnchanged(data)
                        }

                        // No usable data in the status response
                        context.failure(
                            this@BatteryChargingCare.dataCouldNotBeLoadedError
                        )
                    }

                    is Failure -> {
                        // Passes the fetch error on unchanged instead of the generic
                        // could-not-be-loaded error.
                        context.failure(fetchResult.error)
                    }
                }
            }

        override val loadableData get() = dataProxy.loadable

        /**
         * Returns the injected loader itself rather than calling it; callers invoke it to trigger
         * a status reload.
         */
        override val fetchStatus get() = loadSelectiveVehicleData
    }

    @Serializable
    data class Data(val chargingCareSettings: Either<ChargingCareSettings>?) : DataWithCarCapturedTimestamp {
        /**
         * Null when the settings are absent; otherwise it is whatever timestampOrNull gives, which
         * may also be null.
         */
        override val capturedAt: OffsetDateTime?
            get() = chargingCareSettings?.timestampOrNull
    }

    companion object {
        val operationIdentifier = OperationIdentifier(
            Id,
            Operations.chargingCareSettings
        )
    }

    override val capabilityResolver = getCapability

    override val id = Id

    /**
     * The when is an expression, so it must be exhaustive over HttpClientWrapper; only the Ktor
     * client is handled.
     */
    private val repository: BatteryChargingCareRepository = when (val client = connector.httpClient) {
        is HttpClientWrapper.Ktor -> BatteryChargingCareRepositoryImplKtor(client)
    }

    /**
     * Declared before actionsDelegate because initialisers run in order and the actions delegate
     * takes this one as an argument.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)
    override val actionsDelegate =
        ActionsDelegate(dataDelegate, remainingActionsCount, reloadActionStatus, id)

    override fun toString() =
        "BatteryChargingCare(id=$id, vin=$vin)"
}
