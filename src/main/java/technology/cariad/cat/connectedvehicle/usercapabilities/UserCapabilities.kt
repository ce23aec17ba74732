/*
 * Presents one vehicle's capability list, looked up by VIN, as loadable data, and tracks actions
 * for that list. Each load calls the connector's capabilitiesProvider. A success is wrapped in
 * Data, and a failure becomes a capability error that keeps its cause. The actions delegate and
 * reloadData read the same proxy, and cancelDataLoading cancels it, so all three affect the same
 * state.
 */
package technology.cariad.cat.connectedvehicle.usercapabilities

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.capabilities.definitions.UserCapabilities.Id
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleOperationId
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions.ActionsDelegate
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.CancellableError
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.cancelLoadable
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.error.withError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

public class UserCapabilities internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<UserCapabilities.Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithData<Id, UserCapabilities.Data>, VehicleCapabilityWithActions<Id> {

    public override val id: Id = Id

    public override val capabilityResolver: (Capability.Identifier) -> Capability<*>? = getCapability

    /**
     * Because this when is used as an expression, it must be exhaustive. Any new HttpClientWrapper
     * subtype therefore needs its own branch here.
     */
    private val repository: UserCapabilitiesRepository = when (connector.httpClient) {
        is HttpClientWrapper.Ktor -> UserCapabilitiesRepositoryImplKtor(connector.httpClient)
    }

    @Serializable
    public data class Data(val capabilities: VehicleCapabilities) : DataWithCarCapturedTimestamp {
        /**
         * Always null, because the capability list carries no timestamp of when the car captured
         * it.
         */
        override val capturedAt: OffsetDateTime?
            get() = null
    }

    public inner class DataDelegate(dataResult: LoadableResult<Data>?) : VehicleCapabilityWithData.DataDelegate<Data>() {

        /**
         * The loader runs again on every load or reload and asks the connector for capabilities by
         * the VIN given to the enclosing instance.
         */
        internal val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = connector.capabilitiesProvider(vin)) {
                is Success -> {
                    // The fresh list is passed to newValueOrUnchanged rather than set directly, so
                    // the context decides whether this counts as a new value.
                    context.newValueOrUnchanged(Data(result.result))
                }

                is Failure -> {
                    // The error names this capability's Id and the VIN. The provider's own error
                    // is attached to its context before failure is reported, so callers keep the
                    // cause.
                    val error = ConnectedVehicle.Error.CapabilityError.DataCouldNotBeLoaded(Id, vin)
                    error.context.withError(result.error)
                    context.failure(error)
                }
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable

    }

    /**
     * This must be declared before actionsDelegate, which receives it. Kotlin runs initializers in
     * declaration order, so swapping the two would pass an uninitialized value.
     */
    public override val dataDelegate: DataDelegate = DataDelegate(dataResult)

    public override val actionsDelegate: ActionsDelegate<Data> =
        ActionsDelegate(
            dataDelegate,
            remainingActionsCount,
            reloadActionStatus,
            Id
        )

    public val dataSupported: Boolean = true
    public val actionsSupported: Boolean = true

    /**
     * Works through the loadable exposed by dataDelegate, so the loader in dataProxy runs again.
     */
    public fun reloadData() {
        dataDelegate.loadableData.reload()
    }

    /**
     * Suspends while the in-flight load on the shared proxy is cancelled with a LoadingCancelled
     * error wrapped as cancellable.
     */
    public suspend fun cancelDataLoading() {
        val error = CancellableError<ConnectedVehicle.Error>(ConnectedVehicle.Error.LoadingCancelled())
        dataDelegate.dataProxy.cancelLoadable(error)
    }

    override fun toString(): String = "UserCapabilities(id=$id, vin=$vin)"

    public companion object {
        private val postEnabledOperationIdentifier = OperationIdentifier(
            Id,
            ConnectedVehicleOperationId.Fake("postEnabledFakeOperationId")
        )
    }

}
