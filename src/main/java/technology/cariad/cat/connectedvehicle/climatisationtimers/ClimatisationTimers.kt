/*
 * Models a vehicle's climatisation timers capability: it loads timer data through the selective
 * vehicle-status route and exposes timer actions. The constructor wires three parts in order: a
 * repository chosen from the connector's HTTP client, a DataDelegate that caches loaded data
 * behind a proxy, and a generic actions delegate that reads from that data delegate. Data holds
 * the climatisation timer status and the auxiliary heating timer status, each optional, and
 * reports when the car captured them. The companion names the single PUT timers operation and its
 * identifier.
 */
package technology.cariad.cat.connectedvehicle.climatisationtimers

import io.ktor.http.HttpMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.ClimatisationTimers as ClimatisationTimersDefinitions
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
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import java.time.OffsetDateTime

/**
 * The ClimatisationTimers capability: Loads and controls climatisation timers.
 */
public class ClimatisationTimers internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<ClimatisationTimersDefinitions.Id>, VehicleCapabilityWithSelectiveStatusData<ClimatisationTimersDefinitions.Id, ClimatisationTimers.Data> {
    /**
     * Fixed to the ClimatisationTimers id, which also tags the actions delegate.
     */
    override val id: ClimatisationTimersDefinitions.Id = ClimatisationTimersDefinitions.Id
    private val repository: ClimatisationTimersRepository
    override val dataDelegate: DataDelegate
    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data>

    /**
     * Holds the value that a timers request is matched against, and the identifier that pairs this
     * capability's id with the alternative put operation.
     */
    internal companion object Operation {
        internal val timersOperation = VehicleAction.Operation(
            VehicleAction.Operation.Type.timers,
            HttpMethod.Put
        )
        internal val operationIdentifier = OperationIdentifier(
            ClimatisationTimersDefinitions.Id,
            ClimatisationTimersDefinitions.Operations.putClimatisationTimersAltOperation,
        )
    }

    init {
        // The when has a single branch for the Ktor wrapper, so every repository built here is the
        // Ktor one wrapping the connector's client.
        repository = when (val httpClient = connector.httpClient) {
            is HttpClientWrapper.Ktor -> ClimatisationTimersRepositoryImplKtor(httpClient)
        }
        this.dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)
        // Must run after dataDelegate is assigned, because the actions delegate is handed that
        // delegate and reads data through it.
        actionsDelegate = VehicleCapabilityWithDataAndActions.ActionsDelegate(
            dataDelegate,
            remainingActionsCount,
            reloadActionStatus,
            id
        )
    }

    override fun toString(): String {
        return "ClimatisationTimers(id=$id, vin=$vin)"
    }

    /** The data of ClimatisationTimers capability. */
    @Serializable
    public data class Data(
        @SerialName("climatisationTimersStatus")
        public val climatisationTimers: Either<Timers>?,
        @SerialName("auxiliaryHeatingTimersStatus")
        public val auxiliaryHeatingTimers: Either<Timers>?
    ) : DataWithCarCapturedTimestamp {
        /**
         * Returns the first non-null timestamp and prefers the climatisation timers. If those are
         * null or carry no timestamp, the auxiliary heating timestamp is used. If neither is
         * present, the result is null.
         */
        override val capturedAt: OffsetDateTime? get() {
            return listOfNotNull(
                climatisationTimers?.timestampOrNull,
                auxiliaryHeatingTimers?.timestampOrNull,
            ).firstOrNull()
        }
    }

    /**
     * Declared inner so that the loader can call capability-level helpers on the enclosing
     * ClimatisationTimers.
     */
    public inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        private val statusJob = CapabilityStatusJob.CLIMATISATION_TIMERS

        /**
         * Starts from the given dataResult, which may be null. On reload it fetches the
         * climatisation timers status job. A successful status whose timer data is null becomes a
         * could-not-load failure, present data goes through newValueOrUnchanged, and a failed
         * fetch passes its error on.
         */
        private val dataProxy =
            createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
                when (val statusResult =
                    this@ClimatisationTimers.fetchSelectiveStatus(CapabilityStatusJob.CLIMATISATION_TIMERS)) {
                    is Success -> statusResult.result.climatisationTimersData?.let { data -> context.newValueOrUnchanged(data) }
                        ?: context.failure(this@ClimatisationTimers.dataCouldNotBeLoadedError)

                    is Failure -> context.failure(statusResult.error)
                }
            }

        /**
         * Callers observe the proxy's loadable, so loading state and errors come from the loader
         * above.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
        /**
         * Returns the constructor's loader as given, so status fetching stays with whoever built
         * the capability.
         */
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
            get() = loadSelectiveVehicleData
    }
}
