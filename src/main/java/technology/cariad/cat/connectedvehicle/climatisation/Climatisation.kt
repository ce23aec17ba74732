/*
 * Models the climatisation capability of one vehicle, holding its loaded climate data and its
 * actions. Data comes through DataDelegate, whose proxy fetches the CLIMATISATION selective status
 * job and turns the result into a Data value or an error. Its fetchStatus hands batched job lists
 * to the loader passed into the constructor. ClimatisationActionsDelegate is built on that same
 * data delegate, together with the connector's JSON and the remaining-actions counter. Push
 * notifications update a tracked action's status and then refresh the loadable data.
 */
package technology.cariad.cat.connectedvehicle.climatisation

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.Climatisation.Id
import technology.cariad.cat.capabilities.definitions.Climatisation.Operations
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
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeatingStatus
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class Climatisation(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Climatisation.Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<Id>,
    VehicleCapabilityWithSelectiveStatusData<Id, Climatisation.Data> {

    override val id = Id

    private val repository: ClimatisationRepository =
        when (val client = connector.httpClient) {
            is HttpClientWrapper.Ktor -> ClimatisationRepositoryImplKtor(client)
        }

    // region Vehicle data

    @Serializable
    data class Data(
        val auxiliaryHeatingStatus: Either<AuxiliaryHeatingStatus>?,
        val climatisationSettings: Either<@Serializable(with = ClimatisationSettings.SelectiveStatusSerializer::class) ClimatisationSettings>?,
        val climatisationStatus: Either<ClimatisationStatus>?,
        val windowHeatingStatus: Either<WindowHeatingStatus>?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * Returns the newest timestamp among the four status parts that are present. For example,
         * if the settings were captured at 10:00 and the status at 10:05, the result is 10:05. If
         * no part is present or none has a timestamp, the result is null.
         */
        override val capturedAt: OffsetDateTime? get() = listOfNotNull(
            this.auxiliaryHeatingStatus?.timestampOrNull,
            this.climatisationSettings?.timestampOrNull,
            this.climatisationStatus?.timestampOrNull,
            this.windowHeatingStatus?.timestampOrNull
        ).maxOrNull()
    }

    /**
     * This must be declared before actionsDelegate, because that initializer reads dataDelegate
     * and properties are initialized in declaration order.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        // Forwards job lists to the shared selective loader, so several capabilities can be
        // fetched in one batch instead of one request each.
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
            get() = loadSelectiveVehicleData

        private val job = CapabilityStatusJob.CLIMATISATION

        // A successful fetch that yields a usable climatisation section becomes the new value. A
        // failed fetch passes its error on unchanged. Every other outcome falls through to the
        // generic could-not-be-loaded error at the end.
        private val proxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val statusResult = this@Climatisation.fetchSelectiveStatus(job)) {
                is Success -> {
                    // If the response has no climatisation section, or newValue returns null,
                    // nothing is returned here and control reaches the final failure.
                    statusResult.result.climatisationData?.let { climatisation ->
                        context.newValue(climatisation)?.let { return@createBiProxy it }
                    }
                }

                is Failure -> return@createBiProxy context.failure(statusResult.error)
            }

            return@createBiProxy context.failure(this@Climatisation.dataCouldNotBeLoadedError)
        }

        // Callers observe and refresh the data through this loadable, which belongs to the proxy.
        override val loadableData get() = proxy.loadable
    }

    /**
     * Picks the data implementation from VehicleCapabilityWithData, so the value is resolved
     * through that interface's default.
     */
    override val data get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    // endregion

    // region Actions

    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data> = ClimatisationActionsDelegate(
        dataDelegate,
        connector.json,
        remainingActionsCount,
        reloadActionStatus
    )

    // endregion

    fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.Climatisation) {
        // Every push first goes through this when on its details type. Whatever its kind, the
        // cached data is then reloaded.
        when (val details = pushNotification.details) {
            is ClimatisationPushNotificationDetails.Action -> {
                // The action status is updated before the refresh, so the tracked request reflects
                // the push even while the reload is still pending.
                actionsDelegate.tryUpdateActionStatus(details.requestId, details.status)
                dataDelegate.loadableData.reload()
            }

            is ClimatisationPushNotificationDetails.VehicleInitiated -> {
                // A vehicle-initiated change has no request id to match, so only the data is
                // reloaded.
                dataDelegate.loadableData.reload()
            }
        }
    }

    /**
     * Shows only id and vin, not the loaded data or the connector.
     */
    override fun toString(): String {
        return "Climatisation(id=$id, vin=$vin)"
    }

    /**
     * These descriptors are shared by all instances. Each identifier pairs the capability Id with
     * the operation it names.
     */
    companion object Operation {
        val startVehicleAction = VehicleAction.Operation(VehicleAction.Operation.Type.start, HttpMethod.Post)
        val stopVehicleAction = VehicleAction.Operation(VehicleAction.Operation.Type.stop, HttpMethod.Post)
        val cancelVehicleAction = VehicleAction.Operation(VehicleAction.Operation.Type.settings, HttpMethod.Put)

        val startIdentifier = OperationIdentifier(Id, Operations.startOperation)

        val stopIdentifier = OperationIdentifier(Id, Operations.stopOperation)

        val cancelIdentifier = OperationIdentifier(Id, Operations.putSettingsOperation)
    }
}
