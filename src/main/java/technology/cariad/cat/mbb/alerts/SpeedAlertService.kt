/*
 * Manages speed alerts for one vehicle on top of AlertService. Permission checks go through
 * isOperationPermitted. Deletes and violation fetches go through performOperation or
 * performOperationWithResult, and definition changes go through performAlertActionSetRequest; each
 * call builds its request object from the connector and operation list it is handed. The base
 * class calls the overrides to fetch the definition list as its report and to build status
 * requests for pending alert actions. A push listener, subscribed when the service is constructed,
 * resolves pending actions in the coordinator and reloads the report when a notification asks for
 * it. deserialize restores both the report and the pending actions.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.sendOptionalReportRequest
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.performOperationWithResult
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.worker.WorkerHandler

class SpeedAlertService(
    vehicle: Vehicle, reportResult: LoadableResult<SpeedAlertDefinitionList>?
) : AlertService<SpeedAlertDefinitionList>(
    serviceId = ServiceId.speedAlert,
    vehicle = vehicle,
    reportResult = reportResult
) {
    override val pendingActionOperationId: OperationId get() = OperationId.G_DLSTATUS

    /**
     * The same instance is subscribed in init and handed over again in shutdown, so it is kept in
     * a field. It must be declared above init, because Kotlin runs property initializers and init
     * blocks in textual order and the subscription would otherwise see null.
     */
    val pushNotificationListener = PushNotificationListener()

    init {
        subscribePushNotifications(pushNotificationListener)
    }

    /**
     * Deletes a single speed violation or all violations from the vehicle.
     *
     * @param violation The [SpeedAlertViolation] to delete or null to delete all violations.
     * @param completionHandler The [CompletionHandler] used to invoke the completion on.
     * @param completion Invoked with the [Result] of the operation.
     */
    fun deleteViolations(
        violation: SpeedAlertViolation? = null,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (result: Result<*, MBBError>) -> Unit
    ) {
        // The operation is chosen from whether a violation is given. A non-null violation sends
        // OperationId.D_ALERT with its id. A null violation sends OperationId.D_ALERTS with a null
        // id, which clears every violation.
        sendOperationWithResult(
            operationId = if (violation != null) OperationId.D_ALERT else OperationId.D_ALERTS,
            completionHandler = completionHandler,
            resultHandler = completion
        ) { mbbConnector, operationList, _ ->
            SpeedAlertDeleteViolationsRequest(mbbConnector, operationList, violation?.id)
        }
    }

    /**
     * Fetches instances of speed violations from the vehicle.
     *
     * @param limit An optional limit of violations to fetch.
     * @param completionHandler The [CompletionHandler] used to invoke the result handler on.
     * @param resultHandler Invoked with the [Result] of the operation.
     */
    fun getViolations(
        limit: Int?,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (result: Result<*, MBBError>) -> Unit
    ) {
        // The limit is passed to SpeedAlertViolationsRequest unchanged, including null.
        sendOperationWithResult(
            operationId = OperationId.G_ALERTS,
            completionHandler = completionHandler,
            resultHandler = resultHandler
        ) { mbbConnector, operationList, _ ->
            SpeedAlertViolationsRequest(mbbConnector, operationList, limit)
        }
    }

    /**
     * Returns whether the vehicle allows to delete speed alert violations.
     */
    fun canDeleteViolations(): Boolean =
        isOperationPermitted(operationId = OperationId.D_ALERTS)

    /**
     * Returns whether the vehicle allows to get speed alert violations.
     */
    fun canGetViolations(): Boolean =
        isOperationPermitted(operationId = OperationId.G_ALERTS)

    /**
     * Returns whether the vehicle allows to set the definition list.
     */
    fun canSetDefinitions(): Boolean =
        isOperationPermitted(operationId = OperationId.P_DLIST)

    /**
     * Sets the definition list of the speed alert service.
     *
     * @param definitions A [List] of [SpeedAlertDefinition].
     * @param completionHandler The [CompletionHandler] used to invoke the completion on.
     * @param completion Invoked with the [Result] of the operation.
     */
    fun setDefinitions(
        definitions: List<SpeedAlertDefinition>,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (result: Result<AlertAction, MBBError>) -> Unit
    ) {
        // Unlike the delete and fetch calls, this goes through the base class's
        // performAlertActionSetRequest. The definitions list is captured by the lambda and sent as
        // given.
        performAlertActionSetRequest(
            operationId = OperationId.P_DLIST,
            completionHandler = completionHandler,
            completion = completion
        ) { mbbConnector, operationList, _ ->
            SpeedAlertSetDefinitionListRequest(mbbConnector, operationList, definitions)
        }
    }

    /**
     * The report is fetched under OperationId.G_DLIST, while the operationId property above returns
     * OperationId.G_DLSTATUS.
     */
    override val operationId: OperationId
        get() = OperationId.G_DLIST

    /**
     * The base class calls this to build the request that polls the status of one pending
     * AlertAction.
     */
    override fun createStatusRequest(
        alertAction: AlertAction,
        connector: MBBConnector,
        operationList: OperationList
    ): AlertActionStatusRequest {
        return SpeedAlertActionStatusRequest(connector, operationList, alertAction)
    }

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<SpeedAlertDefinitionList, MBBError>) -> Unit
    ) {
        // Only the definition list in AlertAction.State.ACKNOWLEDGED is requested as the report.
        // Its Result is forwarded unchanged to the base class's handler.
        sendOptionalReportRequest(
            request = SpeedAlertDefinitionListRequest(
                mbbConnector, operationList,
                status = AlertAction.State.ACKNOWLEDGED
            ), resultHandler = resultHandler
        )
    }

    /**
     * It is an inner class so it can reach the service's coordinator and reloadReport. serviceId
     * and vin are copied once, when the listener is created during the service constructor.
     */
    inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId: ServiceId = this@SpeedAlertService.serviceId
        override val vin: String = this@SpeedAlertService.vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Notifications of any other type are dropped before any state or reload handling.
            if (pushNotification !is SpeedAlertPushNotification) {
                return
            }

            val newState = pushNotification.state
            // A notification without a state skips action matching entirely but can still trigger
            // the reload below.
            if (newState != null) {
                val actionId = pushNotification.actionId
                if (actionId == null) {
                    Logger.info("mbbconnector") { "onMbbPushNotificationReceived(): No valid action Id found in $pushNotification -> Ignore." }
                } else {
                    val pendingAction = coordinator.findPendingActionById(actionId)
                    if (pendingAction == null) {
                        Logger.info("mbbconnector") { "onMbbPushNotificationReceived(): No pending action found matching the action Id $actionId -> Ignore." }
                    } else {
                        // The pending action is copied with the pushed state and then asked for a
                        // finished status. A null result means the new state is not final, so the
                        // action stays pending in the coordinator.
                        val updatedAction = pendingAction.copy(state = newState)
                        val finishedResult = updatedAction.pendingActionFinishedStatus
                        if (finishedResult == null) {
                            Logger.info("mbbconnector") { "onMbbPushNotificationReceived(): No pending action found matching the action Id $actionId -> Ignore." }
                        } else {
                            this@SpeedAlertService.coordinator.fulfill(
                                updatedAction,
                                finishedResult
                            )
                        }
                    }
                }
            }
            // This runs independently of the branch above, so one notification can both fulfill an
            // action and reload the report.
            if (pushNotification.reloadRequired) {
                this@SpeedAlertService.reloadReport()
            }
        }
    }

    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushNotificationListener)
    }

    companion object {
        /**
         * Deserializes a [SpeedAlertService] from a [JSONObject].
         *
         * @param vehicle A [Vehicle] that implements this service.
         * @param serialized A [JSONObject] with serialized service data.
         */
        fun deserialize(
            vehicle: Vehicle,
            serialized: JSONObject?
        ) = SpeedAlertService(
            vehicle = vehicle,
            reportResult = ServiceWithReport.restoreReport(serialized, SpeedAlertDefinitionList)
        ).also {
            // Pending actions are restored from the same serialized object after construction,
            // because the coordinator belongs to the new instance.
            it.coordinator.deserializeAndStartPendingActions(serialized, AlertAction)
        }
    }
}
