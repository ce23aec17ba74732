/*
 * Exposes a vehicle's charging-profiles capability. The data delegate loads the status through a
 * selective status fetch and caches it in a loadable proxy. The actions delegate builds on that
 * data delegate, the reload callback and the remaining-actions count. The HTTP repository is
 * chosen from the connector's client wrapper. The companion defines PATCH, POST and DELETE
 * operations and identifiers for updating, creating and deleting profiles.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.ChargingProfiles.Id
import technology.cariad.cat.capabilities.definitions.ChargingProfiles.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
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
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class ChargingProfiles internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    private val getCapability: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<Id>, VehicleCapabilityWithSelectiveStatusData<Id, ChargingProfiles.Data> {

    /**
     * Returns the lookup function supplied by the constructor unchanged.
     */
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
        get() = getCapability

    override val id = Id

    /**
     * The when expression has one branch, so it compiles only while Ktor is the wrapper's sole
     * subtype; a new subtype needs a branch here.
     */
    private val repository: ChargingProfilesRepository = when (val client = connector.httpClient) {
        is HttpClientWrapper.Ktor -> ChargingProfilesRepositoryImplKtor(client)
    }

    /**
     * Must be declared before actionsDelegate, because that initializer reads dataDelegate and
     * Kotlin runs property initializers in declaration order.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)

    override val actionsDelegate = VehicleCapabilityWithDataAndActions.ActionsDelegate(
        dataDelegate,
        remainingActionsCount,
        reloadActionStatus,
        id,
    )

    /**
     * Resolves the inherited data property by delegating explicitly to the
     * VehicleCapabilityWithData implementation.
     */
    override val data
        get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    /**
     * Prints only id and vin, keeping loaded data out of log output.
     */
    override fun toString(): String = "ChargingProfiles(id=$id, vin=$vin)"

    /**
     * The JSON key chargingProfilesStatus maps onto chargingProfiles, and a null status makes
     * capturedAt null.
     */
    @Serializable
    data class Data(
        @SerialName("chargingProfilesStatus") val chargingProfiles: Either<Profiles>?
    ) : DataWithCarCapturedTimestamp {
        override val capturedAt: OffsetDateTime? get() = chargingProfiles?.timestampOrNull
    }

    inner class DataDelegate internal constructor(
        dataResult: LoadableResult<Data>?,
        loadSelectiveVehicleData: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {

        override val fetchStatus = loadSelectiveVehicleData

        private val statusJob = CapabilityStatusJob.CHARGING_PROFILES

        /**
         * Starts from the optional preloaded result and on load fetches only the CHARGING_PROFILES
         * job. A fetch error is passed on as a failure. A Success whose chargingProfiles is null
         * also fails, with dataCouldNotBeLoadedError, so a missing status is never published as
         * a value.
         */
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = this@ChargingProfiles.fetchSelectiveStatus(CapabilityStatusJob.CHARGING_PROFILES)) {
                is Failure -> context.failure(result.error)
                is Success -> result.result.chargingProfilesData?.let { context.newValue(it) }
                    ?: context.failure(this@ChargingProfiles.dataCouldNotBeLoadedError)
            }
        }

        /**
         * Reads the proxy on every access, so callers see its current loadable state.
         */
        override val loadableData
            get() = dataProxy.loadable
    }

    // region +++ Operations +++

    companion object Operation {
        /**
         * Each operation pairs the profiles operation type with an HTTP method: PATCH updates,
         * POST creates and DELETE deletes.
         */
        private val updateOperation = VehicleAction.Operation(VehicleAction.Operation.Type.profiles, HttpMethod.Patch)

        private val createOperation = VehicleAction.Operation(VehicleAction.Operation.Type.profiles, HttpMethod.Post)

        private val deleteOperation = VehicleAction.Operation(VehicleAction.Operation.Type.profiles, HttpMethod.Delete)

        /**
         * Binds the update, create and delete operation names to this capability's Id.
         */
        private val updateIdentifier = OperationIdentifier(Id, Operations.updateProfiles)

        private val createIdentifier = OperationIdentifier(Id, Operations.createProfiles)

        private val deleteIdentifier = OperationIdentifier(Id, Operations.deleteProfiles)
    }
    // endregion
}
