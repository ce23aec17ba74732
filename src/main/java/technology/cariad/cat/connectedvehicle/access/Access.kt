/*
 * Models the access capability of one vehicle: its lock state, loaded as the ACCESS section of a
 * selective vehicle status, and its lock and unlock actions, which the vehicle follows through its
 * pending requests. A push about a lock or unlock request updates that action's status and then
 * reloads the data.
 */
package technology.cariad.cat.connectedvehicle.access

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.Access.Id
import technology.cariad.cat.capabilities.definitions.Access.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.Either
import technology.cariad.cat.connectedvehicle.LoadSelectiveVehicleData
import technology.cariad.cat.connectedvehicle.ReloadActionStatus
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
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
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * The constructor keeps no reference to loadSelectiveVehicleData or reloadActionStatus; they are
 * only passed on to the two delegates. dataResult may be null, and it is handed as is to the proxy
 * as its starting value.
 */
class Access internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Access.Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    loadSelectiveVehicleData: LoadSelectiveVehicleData,
    reloadActionStatus: ReloadActionStatus,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<Id>, VehicleCapabilityWithSelectiveStatusData<Id, Access.Data> {

    override val id: Id = Id

    @Serializable
    data class Data(val accessStatus: Either<AccessStatus>?) : DataWithCarCapturedTimestamp {
        /**
         * Null whenever accessStatus is null; otherwise the time comes from timestampOrNull on the
         * Either.
         */
        override val capturedAt: OffsetDateTime? get() = accessStatus?.timestampOrNull
    }

    /**
     * Declared before actionsDelegate because property initializers run in order and
     * actionsDelegate is built from this delegate.
     */
    override val dataDelegate = DataDelegate(dataResult, loadSelectiveVehicleData)

    /**
     * Inner so that the loader can reach this@Access for fetchSelectiveStatus and
     * dataCouldNotBeLoadedError.
     */
    inner class DataDelegate(
        dataResult: LoadableResult<Data>?,
        override val fetchStatus: LoadSelectiveVehicleData
    ) : VehicleCapabilityWithSelectiveStatusData.DataDelegate<Data>() {
        // Each load requests only the ACCESS status job. A success whose accessData is null counts
        // as a failure with dataCouldNotBeLoadedError, not as empty data. A failed request passes
        // its own error through unchanged.
        private val proxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val statusResult = this@Access.fetchSelectiveStatus(CapabilityStatusJob.ACCESS)) {
                is Success -> statusResult.result.accessData?.let { context.newValue(it) }
                    ?: context.failure(this@Access.dataCouldNotBeLoadedError)
                is Failure -> context.failure(statusResult.error)
            }
        }

        override val loadableData get() = proxy.loadable
    }

    /**
     * Both inherited interfaces can supply data, so the call names the selective status
     * implementation explicitly.
     */
    override val data get() = super<VehicleCapabilityWithSelectiveStatusData>.data

    /**
     * Binds the action bookkeeping to this capability's Id and data delegate. Pending lock and
     * unlock requests are therefore tracked against the same loadable data.
     */
    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<Data> =
        VehicleCapabilityWithDataAndActions.ActionsDelegate(dataDelegate, remainingActionsCount, reloadActionStatus, Id)

    fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.Access) {
        // Lock and Unlock both match the Action branch and are handled the same way.
        when (val details = pushNotification.details) {
            is AccessPushNotificationDetails.Action -> {
                // The action status is updated before the reload, so the reloaded lock state
                // follows the request that the push reports.
                actionsDelegate.tryUpdateActionStatus(details.requestId, details.status)
                dataDelegate.loadableData.reload()
            }
        }
    }

    override fun toString(): String = "Access(id=$id, vin=$vin)"

    /**
     * Both actions are sent as POST. Each identifier pairs this capability's Id with an operation
     * from Access.Operations.
     */
    companion object Operation {
        val lockAction = VehicleAction.Operation(VehicleAction.Operation.Type.lock, HttpMethod.Post)
        val unlockAction = VehicleAction.Operation(VehicleAction.Operation.Type.unlock, HttpMethod.Post)

        val lockIdentifier = OperationIdentifier(Id, Operations.lock)
        val unlockIdentifier = OperationIdentifier(Id, Operations.unlock)
    }
}
