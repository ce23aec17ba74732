/*
 * Models a vehicle's auxiliary heating capability: it exposes the latest heating status and
 * climatisation settings as loadable data, and offers start, stop and settings operations. Data
 * goes through DataDelegate, whose proxy fetches the selective status for the auxiliary heating
 * job and keeps only its auxiliaryHeating part. The actions delegate is built on that same
 * DataDelegate, so action tracking and data reloads work on one shared loadable. Push
 * notifications reach handlePushNotification, which either updates a tracked action status or
 * reloads the data.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheating

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.observing.reload
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeating.Id
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeating.Operations
import technology.cariad.cat.connectedvehicle.CapabilityResolver
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.connectedvehicle.ReloadActionStatus
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithSelectiveStatusData
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.climatisation.ClimatisationSettings
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * The constructor is internal, so instances come from inside this module. The optional loadable
 * result is handed unchanged to the data proxy in DataDelegate.
 */
public class AuxiliaryHeating internal constructor(
    override val connector: ConnectedVehicle.Connector,
    public override val vin: String,
    auxiliaryHeatingLoadableResult: LoadableResult<Data>?,
    override val capabilityResolver: CapabilityResolver,
    loadSelectiveVehicleData: LoadSelectiveVehicleData,
    reloadActionStatus: ReloadActionStatus,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<Id>, VehicleCapabilityWithSelectiveStatusData<Id, AuxiliaryHeating.Data> {

    override val id: Id = Id

    /**
     * Used as an expression, this when must be exhaustive. With only a Ktor branch, it compiles
     * only while Ktor is the sole HttpClientWrapper subtype, so a new wrapper type needs its own
     * branch here.
     */
    private val repository: AuxiliaryHeatingRepository =
        when (connector.httpClient) {
            is HttpClientWrapper.Ktor -> {
                AuxiliaryHeatingRepositoryImplKtor(httpClientWrapper = connector.httpClient)
            }
        }

    /**
     * The [DataDelegate] of [AuxiliaryHeating].
     */
    override val dataDelegate: DataDelegate = DataDelegate(
        dataResult = auxiliaryHeatingLoadableResult,
        loadSelectiveVehicleData = loadSelectiveVehicleData,
    )

    /**
     * dataDelegate must be initialised before this line because the actions delegate takes it as a
     * constructor argument, so the two properties must stay in this order.
     */
    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data> =
        AuxiliaryHeatingActionsDelegate(
            dataDelegate = dataDelegate,
            remainingActionsCount = remainingActionsCount,
            reloadActionStatus = reloadActionStatus,
        )

    /**
     * Supplies data about this capability.
     */
    public override val data: Loadable<Data, ConnectedVehicle.Error>
        get() = super.data

    /**
     * Keeps the loaded data in step with changes that the backend reports asynchronously for this
     * capability.
     */
    internal fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.AuxiliaryHeating) {
        when (val pushNotificationDetails = pushNotification.details) {
            is AuxiliaryHeatingPushNotificationDetails.Action -> {
                // The Boolean result says whether the actions delegate updated a status it already
                // tracked for this requestId.
                val previouslyStoredActionStatus = actionsDelegate.tryUpdateActionStatus(
                    vehicleRequestId = pushNotificationDetails.requestId,
                    newStatus = pushNotificationDetails.status,
                )
                // If the update did not apply, for example because the request is not tracked, the
                // data is reloaded so the change is not lost.
                if (!previouslyStoredActionStatus) {
                    dataDelegate.loadableData.reload()
                }
            }

            is AuxiliaryHeatingPushNotificationDetails.VehicleInitiated -> {
                // The vehicle started this change itself, so no action status is tracked for it
                // and a full data reload is the only way to pick it up.
                dataDelegate.loadableData.reload()
            }
        }
    }

    /**
     * Represents the latest data of [AuxiliaryHeating].
     */
    @Serializable
    public data class Data(
        public val auxiliaryHeatingStatus: Either<AuxiliaryHeatingStatus>?,
        public val climatisationSettings: Either<@Serializable(with = ClimatisationSettings.SelectiveStatusSerializer::class) ClimatisationSettings>?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * The lowest common timestamp of all values, or `null` if none is available.
         */
        override val capturedAt: OffsetDateTime?
            get() = listOfNotNull(
                auxiliaryHeatingStatus?.timestampOrNull,
                climatisationSettings?.timestampOrNull,
            ).minOrNull()
    }

    /**
     * This is an inner class so the loader can call fetchSelectiveStatus and
     * dataCouldNotBeLoadedError on the enclosing AuxiliaryHeating.
     */
    public inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: LoadSelectiveVehicleData,
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        private val statusJob: CapabilityStatusJob = CapabilityStatusJob.AUXILIARY_HEATING
        /**
         * dataResult may be null. The block is the loader the proxy runs, and it ends in exactly
         * one newValue or failure call.
         */
        public val proxy: Loadable.Proxy<Data, ConnectedVehicle.Error> = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            // Only the auxiliary heating status job is requested. A Failure passes its error
            // through unchanged.
            when (val result = this@AuxiliaryHeating.fetchSelectiveStatus(CapabilityStatusJob.AUXILIARY_HEATING)) {
                is Success -> {
                    // A successful response can still lack the auxiliaryHeating part, because the
                    // selective status is shared across capabilities.
                    val data = result.result.auxiliaryHeating
                    if (data != null) {
                        context.newValue(data)
                    } else {
                        // A missing part is treated as a load failure, so the loadable never
                        // succeeds with null data.
                        context.failure(this@AuxiliaryHeating.dataCouldNotBeLoadedError)
                    }
                }

                is Failure -> context.failure(result.error)
            }
        }

        /**
         * Supplies data about this capability.
         */
        public override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = this.proxy.loadable

        /**
         * Exposes the constructor's loader to the base delegate, which uses it as this
         * capability's status fetch.
         */
        override val fetchStatus: LoadSelectiveVehicleData
            get() = loadSelectiveVehicleData
    }

    /**
     * Only id and vin are printed. The loaded data and the delegates are left out.
     */
    override fun toString(): String = "AuxiliaryHeating(" +
        "id=$id, " +
        "vin=$vin" +
        ")"

    /**
     * Holds static descriptors shared by all instances. Start and stop are sent as POST and
     * settings as PUT, and each identifier pairs the capability Id with the matching operation.
     */
    public companion object Operation {
        /**
         * Initiates starting the auxiliary heating.
         */
        public val startHeating: VehicleAction.Operation =
            VehicleAction.Operation(
                type = VehicleAction.Operation.Type.start,
                httpMethod = HttpMethod.Post,
            )

        /**
         * Initiates stopping the auxiliary heating.
         */
        public val stopHeating: VehicleAction.Operation =
            VehicleAction.Operation(
                type = VehicleAction.Operation.Type.stop,
                httpMethod = HttpMethod.Post,
            )

        /**
         * Initiates update of the auxiliary heating settings.
         */
        public val updateSettings: VehicleAction.Operation =
            VehicleAction.Operation(
                type = VehicleAction.Operation.Type.settings,
                httpMethod = HttpMethod.Put,
            )

        /**
         * Identifies the start operation of [AuxiliaryHeating].
         */
        public val startHeatingIdentifier: OperationIdentifier = OperationIdentifier(Id, Operations.start)

        /**
         * Identifies the stop operation of [AuxiliaryHeating].
         */
        public val stopHeatingIdentifier: OperationIdentifier = OperationIdentifier(Id, Operations.stop)

        /**
         * Identifies the settings operation of [AuxiliaryHeating].
         */
        public val updateSettingsIdentifier: OperationIdentifier = OperationIdentifier(Id, Operations.climatisationSettings)
    }
}
