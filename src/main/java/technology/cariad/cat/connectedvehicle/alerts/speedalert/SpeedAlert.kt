/*
 * Models the speed alert capability of one vehicle: it loads the vehicle's speed alert
 * configuration over HTTP and applies action status updates that arrive as push notifications. A
 * data delegate wraps the fetch in a loadable proxy, and the actions delegate builds on that data
 * delegate. A push notification about an action first updates the tracked action status and then
 * reloads the data. The companion object holds the operation identifiers and action descriptors
 * for the read, write and remove calls.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.SpeedAlert as SpeedAlertDefinition
import technology.cariad.cat.capabilities.definitions.TransactionHistorySpeedAlert
import technology.cariad.cat.capabilities.definitions.TransactionHistorySpeedAlertDelete
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * The given dataResult seeds the loadable data, so a capability can begin with an earlier result
 * instead of an empty state.
 */
class SpeedAlert(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    getCapability: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<SpeedAlertDefinition.Id>, VehicleCapabilityWithData<SpeedAlertDefinition.Id, SpeedAlert.Data> {

    override val capabilityResolver = getCapability
    override val id = SpeedAlertDefinition.Id

    /**
     * A `when` used as an expression must cover every case, so the build fails here if the
     * connector gains another client variant.
     */
    private val repository = when (val httpClient = connector.httpClient) {
        is HttpClientWrapper.Ktor -> SpeedAlertRepositoryImplKtor(httpClient)
    }

    /**
     * An inner class, so the fetch lambda can reach the outer repository, connector and vin.
     */
    inner class DataDelegate(dataResult: LoadableResult<Data>?) : VehicleCapabilityWithData.DataDelegate<Data>() {

        /**
         * Each load runs the fetch through performEnsured with this capability and the read
         * operation identifier, then maps Success to new data and Failure to the connector error.
         */
        private val proxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->

            val result = this@SpeedAlert.performEnsured(Operation.identifier) {

                repository.fetchSpeedAlertConfiguration(connector, vin)
            }

            when (result) {
                is Success -> context.newValueOrUnchanged(Data(result.result?.data))
                is Failure -> context.failure(result.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error> = proxy.loadable
    }



    @Serializable
    data class Data(
        val speedAlertsConfiguration: SpeedAlertConfiguration?
    ): DataWithCarCapturedTimestamp {

        /**
         * Null whenever no configuration was loaded, because the timestamp comes from the
         * configuration itself.
         */
        override val capturedAt: OffsetDateTime? get() = speedAlertsConfiguration?.capturedAt
    }

    /**
     * Must stay above actionsDelegate, since properties initialize in declaration order and
     * actionsDelegate reads this one.
     */
    override val dataDelegate = DataDelegate(dataResult)

    /**
     * The array scopes action status reloads to this capability's own id.
     */
    override val actionsDelegate = VehicleCapabilityWithDataAndActions.ActionsDelegate(
        dataDelegate,
        remainingActionsCount,
        reloadActionStatus,
        id,
    )

    /**
     * Only Action details are handled; every other detail type is ignored.
     */
    fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.SpeedAlert) {

        when (val details = pushNotification.details) {
            is SpeedAlertPushNotificationDetails.Action -> {

                // Update the action status, then reload the configuration data
                actionsDelegate.tryUpdateActionStatus(details.requestId, details.status)
                // The reload comes after the status update, so the refetched configuration is
                // loaded once the new action status is recorded.
                dataDelegate.loadableData.reload()
            }
            else -> Unit
        }
    }

    override fun toString(): String = "SpeedAlert(id=$id, vin=$vin)"

    companion object Operation {

        /**
         * A getter rather than a stored value: readOperationIdentifier is declared further down,
         * and a stored copy taken during companion initialization would capture it before it is
         * set.
         */
        val identifier: OperationIdentifier get() = readOperationIdentifier

        /**
         * The read, write and remove descriptors differ only in HTTP method and all use the
         * configuration type.
         */
        private val readAction = VehicleAction.Operation(
            VehicleAction.Operation.Type.configuration,
            HttpMethod.Get
        )

        private val writeAction = VehicleAction.Operation(
            VehicleAction.Operation.Type.configuration,
            HttpMethod.Put
        )

        private val removeAction = VehicleAction.Operation(
            VehicleAction.Operation.Type.configuration,
            HttpMethod.Delete
        )

        private val readOperationIdentifier = OperationIdentifier(
            SpeedAlertDefinition.Id,
            SpeedAlertDefinition.Operations.alertsSpeedRead
        )

        private val writeOperationIdentifier = OperationIdentifier(
            SpeedAlertDefinition.Id,
            SpeedAlertDefinition.Operations.alertsSpeedCreate
        )

        private val removeOperationIdentifier = OperationIdentifier(
            SpeedAlertDefinition.Id,
            SpeedAlertDefinition.Operations.alertsSpeedUpdate
        )

        private val activateOperationIdentifier = OperationIdentifier(
            SpeedAlertDefinition.Id,
            SpeedAlertDefinition.Operations.alertsSpeedDelete
        )

        /**
         * The two transaction history capabilities have their own ids, so their identifiers do not
         * use the speed alert id.
         */
        private val transactionHistoryIdentifier = OperationIdentifier(
            TransactionHistorySpeedAlert.Id,
            TransactionHistorySpeedAlert.Operations.transactionHistorySpeedAlertRead
        )

        private val transactionHistoryDeleteIdentifier = OperationIdentifier(
            TransactionHistorySpeedAlertDelete.Id,
            TransactionHistorySpeedAlertDelete.Operations.transactionHistorySpeedAlertRemove
        )

        private val transactionHistoryDeleteActionIdentifier = OperationIdentifier(
            TransactionHistorySpeedAlertDelete.Id,
            TransactionHistorySpeedAlertDelete.Operations.transactionHistorySpeedAlertRemoveById
        )
    }
}
