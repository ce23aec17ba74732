/*
 * Represents one vehicle's geofence alert capability. It defines operation identifiers for the
 * geofence and geofence transaction-history endpoints, and it loads the geofence configuration
 * through a repository chosen from the connector's HTTP client. DataDelegate fetches that
 * configuration under geofenceOperation and wraps it in Data. ActionsDelegate builds on the same
 * DataDelegate to track action status and remaining actions. Push notifications with action
 * details update an action's status and then call observeResult on the loaded data.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import technology.cariad.cat.observing.Loadable
import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.Geofence.Id as GeofenceCapabilityId
import technology.cariad.cat.capabilities.definitions.Geofence.Operations as GeofenceOperations
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofence.Id as TransactionHistoryGeofenceId
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofence.Operations as TransactionHistoryGeofenceOperations
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofenceDelete.Id as TransactionHistoryGeofenceDeleteId
import technology.cariad.cat.capabilities.definitions.TransactionHistoryGeofenceDelete.Operations as TransactionHistoryGeofenceDeleteOperations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions.ActionsDelegate
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.real
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.observing.observeResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class Geofence internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<GeofenceCapabilityId>, VehicleCapabilityWithData<GeofenceCapabilityId, Geofence.Data> {

    /**
     * Operation descriptors and identifiers shared by every Geofence instance; the identifiers
     * pair a capability id with the real(...) form of one operation.
     */
    companion object Operation {
        internal val createAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.configuration,
            httpMethod = HttpMethod.Post
        )
        internal val updateAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.configuration,
            httpMethod = HttpMethod.Put
        )
        internal val deleteAction = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.configuration,
            httpMethod = HttpMethod.Delete
        )

        /**
         * Wraps getAlertsGeofenceOperation; getOperationIdentifier returns this value, so it is
         * the identifier the configuration fetch in DataDelegate runs under.
         */
        val geofenceOperation = OperationIdentifier(
            GeofenceCapabilityId,
            GeofenceOperations.getAlertsGeofenceOperation.real()
        )

        /**
         * The wrapped operation, not the property name, decides what each identifier refers to:
         * this one wraps postAlertsGeofenceOperation, and the next one wraps
         * putAlertsGeofenceOperation.
         */
        val getGeofenceOperation = OperationIdentifier(
            GeofenceCapabilityId,
            GeofenceOperations.postAlertsGeofenceOperation.real()
        )

        val listGeofenceOperation = OperationIdentifier(
            GeofenceCapabilityId,
            GeofenceOperations.putAlertsGeofenceOperation.real()
        )

        val deleteGeofenceOperation = OperationIdentifier(
            GeofenceCapabilityId,
            GeofenceOperations.deleteAlertsGeofenceByIdOperation.real()
        )

        /**
         * Transaction history reading uses its own capability id, separate from
         * GeofenceCapabilityId.
         */
        val transactionHistoryOperation = OperationIdentifier(
            TransactionHistoryGeofenceId,
            TransactionHistoryGeofenceOperations.transactionHistoryGeofenceRead.real()
        )

        /**
         * Both history-removal identifiers share TransactionHistoryGeofenceDeleteId and differ
         * only in the operation: removal by id here, and removal of all entries in the next one.
         */
        val transactionHistoryDeleteOperation = OperationIdentifier(
            TransactionHistoryGeofenceDeleteId,
            TransactionHistoryGeofenceDeleteOperations.transactionHistoryGeofenceRemoveById.real()
        )

        val transactionHistoryDeleteAllOperation = OperationIdentifier(
            TransactionHistoryGeofenceDeleteId,
            TransactionHistoryGeofenceDeleteOperations.transactionHistoryGeofenceRemove.real()
        )

        internal fun getOperationIdentifier() = geofenceOperation
    }

    override val id = GeofenceCapabilityId

    /**
     * The repository is picked by the runtime type of connector.httpClient; the only branch shown
     * maps the Ktor wrapper to GeofenceRepositoryImplKtor.
     */
    private val repository: GeofenceRepository =
        when (connector.httpClient) {
            is HttpClientWrapper.Ktor -> GeofenceRepositoryImplKtor(httpClientWrapper = connector.httpClient)
        }

    override val dataDelegate = DataDelegate(dataResult)

    /**
     * Declared after dataDelegate and id because it reads both during construction, so reordering
     * these properties would hand it uninitialized values. The spread operator passes this
     * capability's single id as the vararg list.
     */
    override val actionsDelegate = ActionsDelegate<Data>(
        dataDelegate = dataDelegate,
        remainingActionsCount = remainingActionsCount,
        reloadActionStatus = reloadActionStatus,
        capabilityIds = arrayOf<Capability.Identifier>(id)
    )

    override val capabilityResolver = getCapability

    fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.Geofence) {
        // Only Action details are handled; every other kind of detail is ignored.
        when (val details = pushNotification.details) {
            is GeofencePushNotificationDetails.Action -> {
                actionsDelegate.tryUpdateActionStatus(
                    vehicleRequestId = details.requestId,
                    newStatus = details.status
                )
                // Calls observeResult on the data loadable only after the action status is
                // updated.
                dataDelegate.loadableData.observeResult()
            }

            else -> {}
        }
    }

    @Serializable
    class Data(
        val geofencesConfiguration: GeofenceConfiguration?
    ) : DataWithCarCapturedTimestamp {

        /**
         * Null whenever no configuration was loaded, because the timestamp comes only from the
         * configuration.
         */
        override val capturedAt: OffsetDateTime?
            get() = geofencesConfiguration?.capturedAt

        /**
         * Equality rests only on geofencesConfiguration, so two Data objects that both hold null
         * are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (this.geofencesConfiguration != other.geofencesConfiguration) return false
            return true
        }

        override fun hashCode(): Int {
            // Returns 0 for a null configuration, which keeps it consistent with equals.
            return geofencesConfiguration?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(geofencesConfiguration=$geofencesConfiguration)"
        }
    }

    /**
     * Inner class, because the fetch reads the enclosing Geofence's repository, vin and connector.
     */
    inner class DataDelegate(dataResult: LoadableResult<Data>?) :
        VehicleCapabilityWithData.DataDelegate<Data>() {

        /**
         * The fetch runs the repository call inside performEnsured under geofenceOperation. A
         * success replaces the value through newValueOrUnchanged, and a failure reports the error
         * through loadingContext.
         */
        private val proxy = createBiProxy<Data, ConnectedVehicle.Error>(
            dataResult,
            loadingHandler = { loadingContext ->
                val identifier = getOperationIdentifier()

                val result = this@Geofence.performEnsured(operationIdentifier = identifier) {
                    val repository = this@Geofence.repository

                    // A successful response with a null result still becomes Success(Data(null)),
                    // not a failure. A repository failure keeps its error.
                    when (val response = repository.getConfiguration(this@Geofence.vin, connector)) {
                        is Success -> Success<Data, ConnectedVehicle.Error>(Data(geofencesConfiguration = response.result?.data))
                        is Failure -> Failure<Data, ConnectedVehicle.Error>(response.error)
                    }
                }

                when (result) {
                    is Success -> loadingContext.newValueOrUnchanged(result.result)
                    is Failure -> loadingContext.failure(result.error)
                }
            }
        )

        /**
         * Exposes the proxy's loadable, which is what handlePushNotification observes.
         */
        override val loadableData: Loadable<Data, ConnectedVehicle.Error> get() = proxy.loadable
    }

    override fun toString(): String {
        return "Geofence(id=$id, vin=$vin)"
    }
}
