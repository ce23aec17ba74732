/*
 * Models the engine control capability of one vehicle, combining loadable engine status data with
 * remote actions. On construction it picks a repository from the connector's HTTP client, wraps
 * the initial data result in a DataDelegate, and hands that delegate to an actions delegate
 * together with the remaining action count and the action status reload callback. Engine status
 * loads go through the repository under a resolved device id, and push notifications feed action
 * results back into the actions delegate.
 */
package technology.cariad.cat.connectedvehicle.engine

import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.connectedvehicle.common.TimeTriple
import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.EngineControl.Id
import technology.cariad.cat.capabilities.definitions.EngineControl.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.performEnsuredWithDeviceId
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.observing.observeResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class EngineControl internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    private val getSecuredActivationData: suspend (String, TimeTriple<*>) -> Result<String, ConnectedVehicle.Error>,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithData<Id, EngineControl.Data>,
    VehicleCapabilityWithActions<Id>
{
    override val id: Id = Id

    private val repository: EngineControlRepository
    override val dataDelegate: DataDelegate
    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data>

    init {
        // Exhaustive when over the client type; a new HttpClientWrapper subtype needs a matching
        // repository branch.
        repository = when (val httpClient = connector.httpClient) {
            is HttpClientWrapper.Ktor -> EngineControlRepositoryImplKtor(httpClient)
        }
        // Must be assigned before actionsDelegate, which takes this delegate as an argument.
        dataDelegate = DataDelegate(dataResult)
        actionsDelegate =
            VehicleCapabilityWithDataAndActions.ActionsDelegate(
                dataDelegate,
                remainingActionsCount,
                reloadActionStatus,
                id,
            )
    }

    // Inner class so the loader can reach the outer repository, vin and connector; the given
    // result seeds the proxy's starting state.
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?
    ) : VehicleCapabilityWithData.DataDelegate<Data>() {
        /**
         * Each load resolves a device id for the engine status operation, fetches the status with
         * it, and maps Success to newValueOrUnchanged and Failure to context.failure carrying the
         * error.
         */
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = performEnsuredWithDeviceId(Operation.dataIdentifier) { deviceId ->
                repository.getEngineStatus(deviceId, vin, connector)
            }) {
                is Success -> context.newValueOrUnchanged(result.result)
                is Failure -> context.failure(result.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
    }

    companion object Operation {
        private val primaryAction = VehicleAction.Operation(VehicleAction.Operation.Type.start, HttpMethod.Post)
        private val secondaryAction = VehicleAction.Operation(VehicleAction.Operation.Type.stop, HttpMethod.Post)

        /**
         * Identifies the engine status fetch performed by the data loader.
         */
        val dataIdentifier = OperationIdentifier(Id, Operations.engineStatusOperation)
        private val startIdentifier = OperationIdentifier(Id, Operations.engineHistoryOperation)
        private val stopIdentifier = OperationIdentifier(Id, Operations.engineStartOperation)
        private val resetIdentifier = OperationIdentifier(Id, Operations.engineStopOperation)
    }

    override fun toString(): String {
        return "EngineControl(id=$id, vin=$vin)"
    }

    // Forwards action results from push notifications to the actions delegate by request id; any
    // other detail type leaves action status untouched. In every case it then calls observeResult
    // on the current loadable data.
    internal fun handlePushNotification(
        pushNotification: ConnectedVehicle.PushNotification<EngineControlPushNotificationDetails>
    ) {
        when (val details = pushNotification.details) {
            is EngineControlPushNotificationDetails.Action ->
                actionsDelegate.tryUpdateActionStatus(
                    details.requestId,
                    details.result
                )

            else -> {}
        }

        val dataProxy = dataDelegate.loadableData
        dataProxy.observeResult()
    }

    // The serialized form expects the engine status under the JSON key data; capturedAt always
    // returns null, so this payload supplies no car-captured timestamp.
    @Serializable
    data class Data(@SerialName("data") val engineStatus: EngineStatus) : DataWithCarCapturedTimestamp {
        override val capturedAt: OffsetDateTime?
            get() = null
    }
}
