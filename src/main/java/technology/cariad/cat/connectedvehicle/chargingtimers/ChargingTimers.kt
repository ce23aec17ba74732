/*
 * Exposes a vehicle's charging timers as a capability that carries both status data and actions.
 * Status data lives in an inner DataDelegate, which starts from an optional preloaded result and
 * uses a proxy that fetches the selective charging-timers status. The actions delegate reads that
 * same DataDelegate, together with the remaining-actions count and a callback that reloads action
 * status. The HTTP repository is chosen from the connector's client type when the object is built.
 */
package technology.cariad.cat.connectedvehicle.chargingtimers

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.ChargingTimers.Id
import technology.cariad.cat.capabilities.definitions.ChargingTimers.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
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
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * The constructor is internal, so only this module creates instances, and dataResult may be null.
 */
public class ChargingTimers
internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<Id>,
    VehicleCapabilityWithSelectiveStatusData<Id, ChargingTimers.Data> {
    // The serialized status payload maps the JSON key chargingTimersStatus to timers, which may be
    // missing.
    @Serializable
    public data class Data(
        @SerialName("chargingTimersStatus")
        private val timers: Either<Timers>?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * Returns the timestamp carried by the timers wrapper, or null when the payload has no
         * timers.
         */
        override val capturedAt: OffsetDateTime? get() =
            timers?.timestampOrNull
    }

    override val capabilityResolver: (Capability.Identifier) -> Capability<*>? = getCapability

    public override val id: Id = Id

    // Because this when is used as a value it must be exhaustive, so every HttpClientWrapper type
    // needs a branch here or the code will not compile.
    private val repository: ChargingTimersRepository =
        when (val client = connector.httpClient) {
            is HttpClientWrapper.Ktor -> ChargingTimersRepositoryImplKtor(client)
        }

    // This must be declared before actionsDelegate, because that initializer reads dataDelegate,
    // and Kotlin runs property initializers in declaration order.
    public override val dataDelegate: DataDelegate =
        DataDelegate(dataResult, loadSelectiveVehicleData)

    // Actions share the status data source through dataDelegate, and the one-element array lists
    // only this capability's id.
    public override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data> =
        VehicleCapabilityWithDataAndActions.ActionsDelegate(
            dataDelegate,
            remainingActionsCount,
            reloadActionStatus,
            id,
        )

    override fun toString(): String = "ChargingTimers(id=$id, vin=$vin)"

    // The class is inner so the loader can pass the enclosing ChargingTimers to
    // fetchSelectiveStatus.
    public inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        private val capabilityStatusJob = CapabilityStatusJob.CHARGING_TIMERS

        private val loadableProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            val timersResult = this@ChargingTimers.fetchSelectiveStatus(CapabilityStatusJob.CHARGING_TIMERS)
            // If timers are present, the result is the value from newValueOrUnchanged. A success
            // without timers becomes
            // dataCouldNotBeLoadedError. A failed request passes its own error through unchanged.
            when (timersResult) {
                is Success -> {
                    val timers = timersResult.result.chargingTimersData
                    if (timers != null) {
                        context.newValueOrUnchanged(timers)
                    } else {
                        context.failure(this@ChargingTimers.dataCouldNotBeLoadedError)
                    }
                }

                is Failure ->
                    context.failure(timersResult.error)
            }
        }

        /**
         * Reads the proxy's loadable on every access instead of caching it.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = loadableProxy.loadable

        /**
         * Hands back the loader that was given to the constructor, so selective status requests go
         * through the vehicle's shared loading path.
         */
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
            get() = loadSelectiveVehicleData
    }

    // Describes the update action as a PUT of type timers, identified by this capability's Id and
    // the UpdateTimers operation.
    public companion object Operation {
        private val chargingTimersAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.timers,
            httpMethod = HttpMethod.Put,
        )

        private val chargingTimersOperationId = OperationIdentifier(Id, Operations.updateTimers)
    }
}
