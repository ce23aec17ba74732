/*
 * Departure timers capability of one vehicle, combining charging and climatisation timer status.
 * Its data is loaded through a proxy that asks the selective vehicle status for the
 * departure-timers job and fails when that part is absent. An actions delegate built on the data
 * delegate tracks actions and the remaining action count. The companion pairs the capability Id
 * with its operations.
 */
package technology.cariad.cat.connectedvehicle.departuretimers

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.DepartureTimers.Id
import technology.cariad.cat.capabilities.definitions.DepartureTimers.Operations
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
import technology.cariad.cat.connectedvehicle.chargingtimers.Timers
import technology.cariad.cat.connectedvehicle.dataCouldNotBeLoadedError
import technology.cariad.cat.connectedvehicle.fetchSelectiveStatus
import technology.cariad.cat.connectedvehicle.timestampOrNull
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class DepartureTimers(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<Id>, VehicleCapabilityWithSelectiveStatusData<Id, DepartureTimers.Data> {

    @Serializable
    data class Data(
        @SerialName("chargingTimersStatus")
        val chargingTimers: Either<Timers>?,
        @SerialName("climatisationTimersStatus")
        val climatisationTimers: Either<technology.cariad.cat.connectedvehicle.climatisationtimers.Timers>?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * Prefers the charging timers' timestamp: if charging timers are null or timestampOrNull
         * gives null for them, the climatisation timestamp is used, and if both give null the
         * result is null.
         */
        override val capturedAt: OffsetDateTime? get() {
            return listOfNotNull(
                chargingTimers?.timestampOrNull,
                climatisationTimers?.timestampOrNull
            ).firstOrNull()
        }
    }

    override val capabilityResolver: (Capability.Identifier) -> Capability<*>? = getCapability

    override val id = Id

    /**
     * The `when` compiles without an else only while Ktor is the sole HttpClientWrapper case, so
     * adding another case needs a branch here.
     */
    private val repository: DepartureTimersRepository = when (val httpClient = connector.httpClient) {
        is HttpClientWrapper.Ktor -> DepartureTimersRepositoryImplKtor(httpClient)
    }

    /**
     * The super qualifier picks VehicleCapabilityWithData's implementation, because more than one
     * supertype declares data.
     */
    override val data
        get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    /**
     * This must stay above actionsDelegate, because property initializers run in order and
     * actionsDelegate reads dataDelegate.
     */
    override val dataDelegate: DataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)

    /**
     * Shares the data delegate with the action logic and passes along the remaining-actions
     * counter, the status reload callback and this capability's Id.
     */
    override val actionsDelegate =
        VehicleCapabilityWithDataAndActions.ActionsDelegate(
            dataDelegate,
            remainingActionsCount,
            reloadActionStatus,
            id
        )

    /**
     * This class is inner so the load lambda can pass the enclosing DepartureTimers to
     * fetchSelectiveStatus and to dataCouldNotBeLoadedError.
     */
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        private val loadSelectiveVehicleData: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>,
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {

        private val statusJob = CapabilityStatusJob.DEPARTURE_TIMERS

        // Loads the departure timers from the selective vehicle status; a missing or unchanged value is reported as a load failure
        private val dataProxy =
            createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
                when (
                    val result = this@DepartureTimers.fetchSelectiveStatus(
                        statusJob = CapabilityStatusJob.DEPARTURE_TIMERS
                    )
                ) {
                    is Failure -> context.failure(result.error)
                    is Success -> {
                        // The selective status can succeed but still lack departure timers, which
                        // the null check below catches.
                        val data = result.result.departureTimersData

                        if (data == null) {
                            context.failure(this@DepartureTimers.dataCouldNotBeLoadedError)
                        } else {
                            // The value of this branch becomes the lambda's result, so the proxy
                            // receives the new or unchanged data.
                            context.newValueOrUnchanged(data)
                        }
                    }
                }
            }

        // Reads go through the proxy, which starts from the dataResult given to the constructor.
        override val loadableData
            get() = dataProxy.loadable

        // Hands back the loader from the constructor unchanged.
        override val fetchStatus: suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
            get() = loadSelectiveVehicleData
    }

    /**
     * Prints only the Id and VIN and never the loaded timer data.
     */
    override fun toString(): String {
        return "DepartureTimers(id=$id, vin=$vin)"
    }

    /**
     * Each identifier pairs this capability's Id with one operation from Operations, three for
     * charging timers and three for climatisation timers.
     */
    companion object {
        val getTimersOperation: OperationIdentifier = OperationIdentifier(Id, Operations.putChargingTimersOperation)
        val activateTimerOperation: OperationIdentifier = OperationIdentifier(Id, Operations.postChargingTimersOperation)
        val deactivateTimerOperation: OperationIdentifier = OperationIdentifier(Id, Operations.deleteChargingTimersOperation)

        val setTimerOperation: OperationIdentifier = OperationIdentifier(Id, Operations.putClimatisationTimersOperation)
        val removeTimerOperation: OperationIdentifier = OperationIdentifier(Id, Operations.postClimatisationTimersOperation)
        val clearTimersOperation: OperationIdentifier = OperationIdentifier(Id, Operations.deleteClimatisationTimersOperation)
    }
}
