/*
 * Exposes the valet alert capability of one vehicle, identified by its VIN, as loadable data plus
 * trackable actions. A proxy built from an optional earlier result loads the valet alert
 * configuration through a repository chosen by HTTP client type. performEnsured guards the fetch
 * under the configuration operation, and the result is wrapped in Data. The actions delegate
 * shares that data delegate. Valet alert push notifications carrying action details update the
 * action's status and then reload the data. The companion holds operation identifiers spanning
 * three capability ids.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import technology.cariad.cat.capabilities.Operation
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValet.Id as TransactionHistoryValetId
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValet.Operations as TransactionHistoryValetOperations
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValetDelete.Id as TransactionHistoryValetDeleteId
import technology.cariad.cat.capabilities.definitions.TransactionHistoryValetDelete.Operations as TransactionHistoryValetDeleteOperations
import technology.cariad.cat.capabilities.definitions.ValetAlert.Id as ValetAlertId
import technology.cariad.cat.capabilities.definitions.ValetAlert.Operations as ValetAlertOperations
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
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class ValetAlert(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<ValetAlertId>, VehicleCapabilityWithData<ValetAlertId, ValetAlert.Data> {

    @Serializable
    data class Data(
        val valetAlertConfiguration: ValetAlertConfiguration?,
    ) : DataWithCarCapturedTimestamp {
        /**
         * Follows the configuration's own capture time, so it is null whenever no configuration
         * was returned.
         */
        override val capturedAt: OffsetDateTime?
            get() = valetAlertConfiguration?.capturedAt
    }

    inner class DataDelegate(dataResult: LoadableResult<Data>?) :
        VehicleCapabilityWithData.DataDelegate<Data>() {
        /**
         * The loader block runs the fetch through performEnsured with configurationOperation and
         * reports either a new value or the error to the proxy.
         */
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { proxy ->

            val result = this@ValetAlert.performEnsured(
                configurationOperation
            ) { repository.fetchConfiguration(vin, connector) }

            // A Success whose result is null still produces a Data holding a null configuration.
            // An empty answer therefore counts as loaded, not as a failure.
            when (result) {
                is Success -> proxy.newValue(Data(result.result?.data))
                is Failure -> proxy.failure(result.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
    }

    override val id: ValetAlertId = ValetAlertId

    /**
     * Chosen from the connector's HTTP client. It is declared before dataDelegate, so it is
     * already assigned by the time the proxy's loader can read it.
     */
    private val repository: ValetAlertRepository = when (connector.httpClient) {
        is HttpClientWrapper.Ktor -> ValetAlertRepositoryImplKtor(connector.httpClient)
    }

    override val dataDelegate: VehicleCapabilityWithData.DataDelegate<Data> = DataDelegate(dataResult)
    /**
     * Gets the same dataDelegate used for loading, along with the remaining actions count, the
     * status reload callback and this capability's id passed positionally last.
     */
    override val actionsDelegate = VehicleCapabilityWithDataAndActions.ActionsDelegate(
        dataDelegate = dataDelegate,
        remainingActionsCount = remainingActionsCount,
        reloadActionStatus = reloadActionStatus,
        capabilityIds = arrayOf<Capability.Identifier>(id)
    )

    /**
     * Any detail type other than Action is ignored.
     */
    internal fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.ValetAlert) {
        if (pushNotification.details is ValetAlertPushNotificationDetails.Action) {
            // The action status is updated before the reload, so the new configuration is fetched
            // after the action's outcome is recorded.
            actionsDelegate.tryUpdateActionStatus(
                pushNotification.details.requestId,
                pushNotification.details.status
            )
            dataDelegate.loadableData.reload()
        }
    }

    /**
     * Only id and vin are printed. Loaded data is left out.
     */
    override fun toString(): String = "ValetAlert(" +
            "id=${id}, " +
            "vin=${vin}" +
            ")"

    internal companion object {

        /**
         * Identifies the configuration read. It is also the operation performEnsured checks before
         * each load.
         */
        val configurationOperation = OperationIdentifier(
            capabilityId = ValetAlertId,
            operationId = Operation.Identifier(ValetAlertOperations.alertsValetOperation)
        )

        /**
         * Activating and deactivating the alert use the valet alert capability id, with the post
         * and delete operation types respectively.
         */
        val activateOperation = OperationIdentifier(
            capabilityId = ValetAlertId,
            operationId = Operation.Identifier(ValetAlertOperations.postAlertsValetOperation)
        )

        val deactivateOperation = OperationIdentifier(
            capabilityId = ValetAlertId,
            operationId = Operation.Identifier(ValetAlertOperations.deleteAlertsValetByIdOperation)
        )

        /**
         * History reading belongs to the separate transaction history valet capability, not to
         * ValetAlertId.
         */
        val historyOperation = OperationIdentifier(
            capabilityId = TransactionHistoryValetId,
            operationId = TransactionHistoryValetOperations.transactionHistoryValetRead
        )

        /**
         * Both delete identifiers use the transaction history valet delete capability id and
         * differ only in operation type.
         */
        val deleteHistoryOperation = OperationIdentifier(
            capabilityId = TransactionHistoryValetDeleteId,
            operationId = TransactionHistoryValetDeleteOperations.transactionHistoryValetRemove
        )

        val deleteHistoryAllOperation = OperationIdentifier(
            capabilityId = TransactionHistoryValetDeleteId,
            operationId = TransactionHistoryValetDeleteOperations.transactionHistoryValetRemoveById
        )

    }
}
