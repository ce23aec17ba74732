/*
 * Exposes the geofence alert service for one vehicle: it loads and deletes violations, replaces
 * the definition list, and reports the acknowledged definition list through the AlertService base.
 * Each public action goes through performOperation, sendOperation or performAlertActionSetRequest,
 * which hand back the connector and operation list so the matching request object can be built.
 * Pending actions live in the base class coordinator. The inner push listener, subscribed at
 * construction, fulfils a pending action when a push carries its action id and can trigger a
 * report reload.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.sendOptionalReportRequest
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Result
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.sendOperation
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * reportResult is the previously loaded report state, as produced for example by deserialize
 * below; the report type itself is a nullable GeofencingDefinitionList.
 */
class GeofencingService(
    vehicle: Vehicle,
    reportResult: LoadableResult<GeofencingDefinitionList>?,
) : AlertService<GeofencingDefinitionList>(ServiceId.geofence, vehicle, reportResult) {

    /**
     * Must stay above the init block, since Kotlin runs property initialisers and init blocks in
     * textual order and the subscription would otherwise receive a not yet assigned listener.
     */
    val pushNotificationListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * The operation id depends on the argument: getDAlertAlias with that violation's id when one
     * is given, or getDAlertsAlias with a null violationId when it is omitted. Completion runs on
     * completionHandler, which defaults to WorkerHandler.
     */
    fun deleteViolations(
        violation: GeofencingViolation? = null,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit,
    ) { sendOperation(
          operationId = if (violation != null) OperationId.D_ALERT_ALIAS else OperationId.D_ALERTS_ALIAS,
          completionHandler = completionHandler,
          completion = completion
        ) { mbbConnector, operationList, _ ->
        GeofencingDeleteViolationsRequest(
            mbbConnector = mbbConnector,
            operationList = operationList,
            violationId = violation?.id
        )
    } }

    /**
     * A null limit is passed through unchanged to the request; the parsed violations, or null, go
     * to resultHandler.
     */
    fun loadViolations(
        limit: Int?,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<List<GeofencingViolation>?, MBBError>) -> Unit,
    ) = sendOperationWithResult(
        operationId = OperationId.G_ALERTS_ALIAS,
        completionHandler = completionHandler,
        resultHandler = resultHandler
    ) { mbbConnector: MBBConnector, operationList: OperationList, _: OperationList.Service ->
        GeofencingViolationsRequest(
            mbbConnector = mbbConnector,
            operationList = operationList,
            limit = limit
        )
    }

    /**
     * Checks permission for getDAlertsAlias only; deleteViolations called with a single violation
     * runs under getDAlertAlias, which this does not check.
     */
    fun isDeleteViolationsSupported() = isOperationPermitted(
        operationId = OperationId.D_ALERTS_ALIAS
    )

    fun isViolationsSupported() = isOperationPermitted(
        operationId = OperationId.G_ALERTS_ALIAS
    )

    /**
     * Sends the whole definitions list in one request under getPDlistAlias through the base
     * class's alert-action path.
     */
    fun setDefinitionList(
        definitions: List<GeofencingDefinition>,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<AlertAction, MBBError>) -> Unit
    ) = performAlertActionSetRequest(OperationId.P_DLIST_ALIAS, completionHandler, completion) {
        mbbConnector, operationList, _ ->
        GeofencingSetDefinitionListRequest(mbbConnector, operationList, definitions)
    }

    /**
     * Builds the request the base class uses to query the status of alertAction.
     */
    override fun createStatusRequest(
        alertAction: AlertAction,
        connector: MBBConnector,
        operationList: OperationList,
    ) = GeofencingActionStatusRequest(
        mbbConnector = connector,
        operationList = operationList,
        alertAction = alertAction
    )

    override val operationId: OperationId
        get() = OperationId.G_DLIST_ALIAS

    override val pendingActionOperationId: OperationId
        get() = OperationId.D_ALERT_ALIAS2

    /**
     * Only definitions in the ACKNOWLEDGED state are requested, and the parsed list, or null, is
     * handed to resultHandler.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<GeofencingDefinitionList, MBBError>) -> Unit,
    ) {
        sendOptionalReportRequest(
            request = GeofencingDefinitionListRequest(
                mbbConnector = mbbConnector,
                operationList = operationList,
                status = AlertAction.State.ACKNOWLEDGED
            ),
            resultHandler = resultHandler
        )
    }

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    companion object {

        /**
         * Reads the same JSON twice: once for the stored report result and once for the pending
         * actions, which are restored into the coordinator after construction, when the push
         * listener is already subscribed.
         */
        fun deserialize(vehicle: Vehicle, serialized: JSONObject?) =
            GeofencingService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, GeofencingDefinitionList)
            ).apply {
                coordinator.deserializeAndStartPendingActions(serialized, AlertAction)
            }
    }

    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {

        /**
         * Captured once when the listener is created, after the base class constructor has set
         * serviceId and vehicle.
         */
        override val serviceId: ServiceId = this@GeofencingService.serviceId
        override val vin: String = this@GeofencingService.vehicle.vin

        // Applies the pushed state to the matching pending action and reloads the report if requested.
        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            (pushNotification as? GeofencingPushNotification)?.let { geofencingPush ->
                geofencingPush.state?.let { state ->
                    geofencingPush.actionId?.let { actionId ->
                        coordinator.findPendingActionById(actionId)?.let {
                            // The pending action is copied with the pushed state rather than
                            // changed in place, and it is fulfilled only when that state maps to a
                            // finished status; otherwise nothing is done to it.
                            val updatedAction = it.copy(state = state)
                            updatedAction.pendingActionFinishedStatus?.let { status ->
                                coordinator.fulfill(updatedAction, status)
                            }
                        } ?: Logger.info("mbbconnector", message = { "onMbbPushNotificationReceived(): No pending action found matching the action Id $actionId -> Ignore." })
                    } ?: run { Logger.info("mbbconnector", message = { "onMbbPushNotificationReceived(): No valid action Id found in $pushNotification -> Ignore." }) }
                }
                // Checked for every geofencing push, even when the state or action id is missing
                // or no pending action matches.
                if(geofencingPush.isReloadRequired) {
                    this@GeofencingService.reloadReport()
                }
            }
        }
    }
}
