/*
 * Models a vehicle's charging capability: it holds the charging status data, loads it through a
 * selective vehicle status fetch, and tracks charging actions. The constructor builds a
 * DataDelegate from the initial result and status loader, then an ActionsDelegate that shares that
 * DataDelegate. The companion object pairs charging operation types and HTTP methods with
 * operation identifiers. Incoming charging push notifications update action state and reload the
 * shared loadable data.
 */
package technology.cariad.cat.connectedvehicle.charging

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.Charging.Id
import technology.cariad.cat.capabilities.definitions.Charging.Operations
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
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class Charging internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    private val capabilityGetter: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount

) : VehicleCapabilityWithActions<Id>,
    VehicleCapabilityWithSelectiveStatusData<Id, Charging.Data>{

    /**
     * Hands out the getter passed to the constructor unchanged, so capabilities are looked up by
     * whoever created this object.
     */
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>? get() = capabilityGetter

    override val id: Id get() = Id
    /**
     * Uses the VehicleCapabilityWithData implementation of data explicitly, rather than redefining
     * how data is exposed.
     */
    override val data: Loadable<Data, ConnectedVehicle.Error> get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    /**
     * The repository is chosen by the kind of HTTP client wrapper the connector carries; a Ktor
     * wrapper gets the Ktor-based implementation.
     */
    private val repository: ChargingRepository = when (val httpClient = connector.httpClient) {
        is HttpClientWrapper.Ktor -> ChargingRepositoryImplKtor(
            httpClientWrapper = httpClient
        )
    }

    /**
     * The data delegate must be built before actionsDelegate, because actionsDelegate takes it as
     * an argument and would otherwise receive an uninitialised value.
     */
    override val dataDelegate: DataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)
    /**
     * Action status reloads go through reloadActionStatus, and the status data requested for
     * actions is limited to this capability's own id.
     */
    override val actionsDelegate = ActionsDelegate(
        dataDelegate = dataDelegate,
        remainingActionsCount = remainingActionsCount,
        reloadActionStatus = reloadActionStatus,
        capabilityIds = arrayOf<Capability.Identifier>(Id)
    )

    /**
     * Each action value pairs an operation type with the HTTP method used to send it; each
     * identifier ties the Charging Id to one operation from the Charging definitions.
     */
    companion object Operation {
        val startAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.settings,
            httpMethod = HttpMethod.Put,
        )

        val stopAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.stop,
            httpMethod = HttpMethod.Post
        )

        val pauseAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.stop,
            httpMethod = HttpMethod.Post
        )

        val resumeAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.mode,
            httpMethod = HttpMethod.Put
        )

        val startIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.updateChargingSettings
        )
        val stopIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.stop
        )
        val pauseIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.stop
        )
        val resumeIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.updateChargingMode
        )
    }

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {

        private val statusJob = CapabilityStatusJob.CHARGING
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error> = loadSelectiveVehicleData

        /**
         * The proxy is seeded with dataResult, which may be null, and loads by fetching the
         * selective status for the CHARGING job. The result is mapped onto the proxy's context.
         */
        private val dataProxy: Loadable.Proxy<Data, ConnectedVehicle.Error> =
            createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
                when(val statusResult = this@Charging.fetchSelectiveStatus(statusJob = CapabilityStatusJob.CHARGING)) {
                    is Success -> {
                        // A successful fetch can still have no charging section. In that case the
                        // let block is skipped and newValue stays null.
                        val newValue = statusResult.result.chargingData?.let {
                            context.newValue(it)
                        }
                        // Missing charging data, or no result from newValue, is reported as a load failure
                        newValue ?: context.failure(this@Charging.dataCouldNotBeLoadedError)
                    }
                    is Failure -> {
                        // Fetch errors are passed through unchanged, so callers see the original
                        // ConnectedVehicle.Error rather than the generic load error.
                        context.failure(statusResult.error)
                    }
                }
            }
        /**
         * Reads always go through the proxy, so reload() on this value reruns the fetch block
         * above.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error> get() = dataProxy.loadable
    }


    @Serializable
    data class Data(
        val batteryStatus: Either<BatteryStatus>?,
        val chargingSettings: Either<ChargingSettings>?,
        val chargingStatus: Either<ChargingStatus>?,
        val plugStatus: Either<PlugStatus>?,
        @SerialName("chargeMode")
        val chargeModes: Either<ChargeModes>?,
    ) : DataWithCarCapturedTimestamp {

        // Latest timestamp among the sub-statuses that are present
        override val capturedAt: OffsetDateTime? get() {
            // Null sub-statuses and missing timestamps are both dropped. For example, if
            // batteryStatus is at 10:00, plugStatus is at 10:05 and the rest are null, the result
            // is 10:05. If nothing is present, maxOrNull gives null.
            return listOfNotNull(
                batteryStatus?.timestampOrNull,
                chargingSettings?.timestampOrNull,
                chargingStatus?.timestampOrNull,
                plugStatus?.timestampOrNull,
                chargeModes?.timestampOrNull,
            ).maxOrNull()
        }
    }

    internal fun handlePushNotification(
        pushNotification: ConnectedVehicle.PushNotification.Charging
    ) {
        // Both notification kinds end in a data reload, so the charging data is refreshed after
        // any push.
        when (val details = pushNotification.details) {
            is ChargingPushNotificationDetails.Action -> {
                // The action status is updated by requestId before the reload, so the action's new
                // state is recorded even if the data reload later fails.
                actionsDelegate.tryUpdateActionStatus(
                    vehicleRequestId = details.requestId,
                    newStatus = VehicleAction.Status.requireRawValue(details.result)
                )
                dataDelegate.loadableData.reload()
            }
            is ChargingPushNotificationDetails.VehicleInitiated -> {
                // Vehicle-initiated changes carry no request to match, so only the data is
                // refreshed.
                dataDelegate.loadableData.reload()
            }
        }
    }

    override fun toString(): String {
        // Prints only id and vin and leaves out the loaded data.
        return "Charging(id=${this.id}, vin=${this.vin})"
    }
}
