/*
 * Models a vehicle's auxiliary heating timers capability: it keeps loadable timer data, tracks
 * timer actions and reacts to push notifications. Data comes through DataDelegate, whose proxy
 * calls fetchSelectiveStatus with this capability and the auxiliary heating job, then publishes
 * the timers or an error. The actions delegate reads that same data delegate, so the data delegate
 * must exist first. Push notifications either update a tracked action's status or, failing that,
 * trigger a reload of the data. The companion pairs the set, update and delete operations with
 * their operation identifiers.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers

import io.ktor.http.HttpMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.time.OffsetDateTime
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeatingTimers.Id
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeatingTimers.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeatingPushNotificationDetails
import technology.cariad.cat.connectedvehicle.climatisationtimers.Timers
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

/**
 * Represents the auxiliary heating timers capability within [ConnectedVehicle].
 */
class AuxiliaryHeatingTimers

/**
 * dataResult, which may be null, is the starting value for the data proxy; getCapability becomes
 * the capability resolver and loadSelectiveVehicleData the status loader, while the action count
 * and the reload callback go on to the actions delegate.
 */
internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<Id>, VehicleCapabilityWithSelectiveStatusData<Id, AuxiliaryHeatingTimers.Data> {
    // All three operations share the timers type and differ only by HTTP method, so POST, PUT and
    // DELETE tell set, update and delete apart; each identifier links the same Id to one of the
    // capability's operations.
    companion object Operation {
        /**
         * Operation that can be associated with [VehicleAction] instances, indicating the status of the
         * auxiliary heating timers setting action.
         *
         * @see [VehicleAction.operation]
         */
        val setOperation = VehicleAction.Operation(
            VehicleAction.Operation.Type.timers,
            HttpMethod.Post,
        )

        /**
         * Operation that can be associated with [VehicleAction] instances, indicating the status of the
         * auxiliary heating timers deletion action.
         *
         * @see [VehicleAction.operation]
         */
        val deleteOperation = VehicleAction.Operation(
            VehicleAction.Operation.Type.timers,
            HttpMethod.Delete,
        )

        /**
         * Operation that can be associated with [VehicleAction] instances, indicating the status of the
         * auxiliary heating timers update action.
         *
         * @see [VehicleAction.operation]
         */
        val updateOperation = VehicleAction.Operation(
            VehicleAction.Operation.Type.timers,
            HttpMethod.Put,
        )

        /**
         * @see [AuxiliaryHeatingTimers.setOperation]
         */
        val setIdentifier = OperationIdentifier(
            Id,
            Operations.timers,
        )

        /**
         * @see [AuxiliaryHeatingTimers.deleteOperation]
         */
        val deleteIdentifier = OperationIdentifier(
            Id,
            Operations.deleteTimers,
        )

        /**
         * @see [AuxiliaryHeatingTimers.updateOperation]
         */
        val updateIdentifier = OperationIdentifier(
            Id,
            Operations.updateTimers,
        )
    }

    private val capabilityId = Id

    private val repository: AuxiliaryHeatingTimersRepository = when (val httpClient = connector.httpClient) {
        is HttpClientWrapper.Ktor -> AuxiliaryHeatingTimersRepositoryImplKtor(httpClientWrapper = httpClient)
    }

    // Declared before actionsDelegate because property initializers run in declaration order;
    // moved below it, the actions delegate would receive a dataDelegate that is not yet
    // initialized.
    override val dataDelegate = DataDelegate(
        dataResult = dataResult,
        loadSelectiveVehicleData = loadSelectiveVehicleData,
    )

    override val actionsDelegate = AuxiliaryHeatingTimersActionsDelegate(
        dataDelegate = dataDelegate,
        remainingActionsCount = remainingActionsCount,
        reloadActionStatus = reloadActionStatus,
    )

    override val capabilityResolver: (Capability.Identifier) -> Capability<*>? = getCapability

    /**
     * An [Id] value representing this [Capability] within the SDK.
     */
    override val id: Id
        get() = capabilityId

    /**
     * The latest received data for this [Capability], or an error to indicate why loading has failed.
     */
    override val data: Loadable<Data, ConnectedVehicle.Error>
        get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    // Routes an auxiliary heating push: an action push first tries to update the status of a
    // tracked action, while a vehicle-initiated push always refreshes the data.
    internal fun handlePushNotification(
        pushNotification: ConnectedVehicle.PushNotification.AuxiliaryHeating
    ) {
        when (val details = pushNotification.details) {
            is AuxiliaryHeatingPushNotificationDetails.Action -> {
                val applied = actionsDelegate.tryUpdateActionStatus(
                    details.requestId,
                    details.status,
                )

                // When the delegate reports that the status was not applied, the data is reloaded
                // instead, so the shown timers still follow the change.
                if (!applied) {
                    dataDelegate.loadableData.reload()
                }
            }
            is AuxiliaryHeatingPushNotificationDetails.VehicleInitiated -> {
                // A change started on the car has no action to update, so only a reload can pick
                // it up.
                dataDelegate.loadableData.reload()
            }
        }
    }

    /**
     * Holds the auxiliary heating [Timers].
     *
     * @property auxiliaryHeatingTimers The auxiliary heating [Timers].
     */
    @Serializable
    data class Data(
        @SerialName("auxiliaryHeatingTimersStatus")
        val auxiliaryHeatingTimers: Either<Timers>?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * The timestamp comes from the timers' Either and is null when the field is absent or
         * timestampOrNull finds none.
         */
        override val capturedAt: OffsetDateTime?
            get() = auxiliaryHeatingTimers?.timestampOrNull
    }

    // Supplies the loadable data and the status loader that the selective-status base uses.
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        private val job = CapabilityStatusJob.AUXILIARY_HEATING

        /**
         * The proxy is seeded with dataResult; on load it runs the mapping, which asks
         * fetchSelectiveStatus for this capability's status under the auxiliary heating job.
         */
        private val dataProxy = createBiProxy(
            dataResult,
            loadingHandler = { context ->
                when (
                    val result = this@AuxiliaryHeatingTimers.fetchSelectiveStatus(
                        statusJob = CapabilityStatusJob.AUXILIARY_HEATING,
                    )
                ) {
                    is Success -> {
                        val data = result.result.auxiliaryHeatingTimers
                        // The published value is the Either of timers itself; a successful
                        // response without that field becomes a data-could-not-be-loaded failure
                        // rather than an empty value.
                        data?.let { context.newValue(it) }
                            ?: context.failure(this@AuxiliaryHeatingTimers.dataCouldNotBeLoadedError)
                    }
                    is Failure -> {
                        // Load errors are passed on unchanged.
                        context.failure(result.error)
                    }
                }
            },
        )

        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable

        /**
         * Hands the injected loader to the base so that fetchSelectiveStatus can request status
         * for a list of capability ids.
         */
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
            get() = loadSelectiveVehicleData
    }
}
