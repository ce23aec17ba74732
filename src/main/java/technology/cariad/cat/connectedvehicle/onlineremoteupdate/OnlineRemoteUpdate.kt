/*
 * Exposes the last vehicle software status of one vehicle as loadable data. The capability picks a
 * repository from the connector's HTTP client. Its inner DataDelegate builds a proxy whose loader
 * fetches the status through performEnsured, wraps it in Data and reports success or failure to
 * the loading context. Calling reload makes that same proxy run its loader again.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.OnlineRemoteUpdate.Id
import technology.cariad.cat.capabilities.definitions.OnlineRemoteUpdate.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Vehicle capability used for accessing the last vehicle software status.
 *
 * The vehicle software status is data that this capability provides through the
 * [VehicleCapabilityWithData] interface.
 */
class OnlineRemoteUpdate(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<OnlineRemoteUpdate.Data>?,
    private val getCapability: (Capability.Identifier) -> Capability<*>?
) : VehicleCapabilityWithData<Id, OnlineRemoteUpdate.Data> {

    /**
     * The capability id is the shared Id object, so every instance reports the same id.
     */
    override val id: Id = Id

    companion object {
        /**
         * Held in the companion so all instances share one identifier; every load passes it to
         * performEnsured as the required operation.
         */
        val sharedOperationIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.vehicleSoftwareStatusLastOperation
        )
    }

    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
        get() = getCapability

    /**
     * The repository is chosen by the kind of HTTP client on the connector, and Ktor is the only
     * branch handled here.
     */
    private val repository: OnlineRemoteUpdateRepository = when (val connector = this.connector.httpClient) {
        is HttpClientWrapper.Ktor -> OnlineRemoteUpdateRepositoryImplKtor(connector)
    }

    /**
     * Built once per capability, so reload and data always go through the same proxy; the given
     * dataResult, possibly null, seeds it.
     */
    override val dataDelegate = DataDelegate(dataResult)

    override val data: Loadable<Data, ConnectedVehicle.Error>
        get() = super.data

    /**
     * Reloads the same loadable that data exposes.
     */
    fun reload() {
        dataDelegate.loadableData.reload()
    }

    inner class DataDelegate(dataResult: LoadableResult<Data>?) :
        VehicleCapabilityWithData.DataDelegate<Data>() {

        /**
         * The loader first maps the fetch result into Data or an error, then hands that outcome to
         * the loading context.
         */
        val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { loadingContext ->
            val result = when (
                val ensuredResult = this@OnlineRemoteUpdate.performEnsured(
                    operationIdentifier = sharedOperationIdentifier
                ) {
                    // This call runs inside performEnsured, checked against the shared operation
                    // identifier, and its response's data becomes the Data value.
                    repository.getLastVehicleSoftwareStatus(
                        vin = vin,
                        connector = connector
                    )
                }
            ) {
                is Success -> Success<Data, ConnectedVehicle.Error>(Data(ensuredResult.result.data))
                is Failure -> Failure<Data, ConnectedVehicle.Error>(ensuredResult.error)
            }

            // Success goes through newValueOrUnchanged rather than a plain assignment, and failure
            // passes the error on to the context.
            when (result) {
                is Success -> loadingContext.newValueOrUnchanged(result.result)
                is Failure -> loadingContext.failure(result.error)
            }
        }

        /**
         * Returns the loadable of the proxy built above, the one reload acts on.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error> get() = dataProxy.loadable
    }

    /**
     * Only id and vin appear here, so the printed string never includes loaded data.
     */
    override fun toString(): String = "LastVehicleSoftwareStatus(id=$id, vin=$vin)"

    @Serializable
    data class Data(val vehicleSoftwareResult: VehicleSoftware) : DataWithCarCapturedTimestamp {
        /**
         * The timestamp comes from the vehicle software, so Data satisfies
         * DataWithCarCapturedTimestamp without storing a time of its own.
         */
        override val capturedAt: OffsetDateTime?
            get() = vehicleSoftwareResult.capturedAt
    }
}
