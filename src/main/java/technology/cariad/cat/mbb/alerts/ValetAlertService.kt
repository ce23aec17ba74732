/*
 * Manages one vehicle's valet alert service: fetching and setting the alert definition, deleting
 * it, and fetching or deleting recorded violations. Each public method calls a helper such as
 * performOperation or performPendingActionOperation with a factory that builds the matching
 * request, and results are posted through the given CompletionHandler. Deleting the definition can
 * leave a pending action that the coordinator tracks. Push notifications received by the listener
 * then finish that action or, when they match none, trigger a report reload. The listener is
 * registered on construction and removed by shutdown.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.sendOperation
import kotlinx.coroutines.launch
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.exceptions.withVehicleIdentifier
import technology.cariad.cat.mbb.sendOptionalReportRequest
import technology.cariad.cat.utility.coroutines.WorkerScope
import kotlinx.coroutines.launch
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.performOperationWithResult
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.pendingaction.handleAction
import technology.cariad.cat.mbb.pendingaction.handleError
import technology.cariad.cat.mbb.pendingaction.pendingActionFinishedStatus
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.OperationList.Service
import technology.cariad.cat.mbb.rolesandrights.OperationList.Service.Operation
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

class ValetAlertService internal constructor(vehicle: Vehicle, reportResult: LoadableResult<ValetAlertDefinition>?) :
    AlertService<ValetAlertDefinition>(
        ServiceId.valetAlert,
        vehicle,
        reportResult
    ) {

    /**
     * Kept in a field so that shutdown unregisters the same instance that init registered.
     */
    internal val pushListener = PushNotificationListener()

    override val operationId: OperationId
        get() = OperationId.G_DEF

    override val pendingActionOperationId: OperationId
        get() = OperationId.G_DSTATUS

    /**
     * Registration happens during construction, so every instance listens for pushes as soon as it
     * exists, including instances built by createFromJson.
     */
    init {
        subscribePushNotifications(pushListener)
    }

    override fun createStatusRequest(
        alertAction: AlertAction,
        connector: MBBConnector,
        operationList: OperationList
    ): AlertActionStatusRequest {
        return ValetAlertActionStatusRequest(connector, operationList, alertAction)
    }

    /**
     * Loads the current definition as the service's report. The request is built with state
     * ACKNOWLEDGED, which it passes on to DefinitionsRequest.
     */
    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<ValetAlertDefinition, MBBError>) -> Unit
    ) {
        val request = ValetAlertDefinitionRequest(
            mbbConnector, operationList, AlertAction.State.ACKNOWLEDGED
        )
        sendOptionalReportRequest(
            request,
            resultHandler
        )
    }

    /**
     * A null violation selects the delete-all operation id and a request without an id. Otherwise
     * the single-deletion operation id and that violation's id are used.
     */
    fun deleteViolations(
        violation: ValetAlertViolation? = null,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: CompleteWithError
    ) {
        runningViolationDeletions.incrementAndGet()
        sendOperation(
            if (violation == null) OperationId.D_ALERTS else OperationId.D_ALERT,
            completionHandler = completionHandler,
            completion = { error ->
                runningViolationDeletions.decrementAndGet()
                completion(error)
            }
        ) { mbbConnector: MBBConnector, operationList: OperationList, service: Service ->
            newDeleteViolationsRequest(
                violation,
                mbbConnector,
                operationList,
                service
            )
        }
    }

    /**
     * This operation can leave a pending action behind, so it goes through
     * performPendingActionOperation and runDeleteDefinition rather than a plain request.
     */
    fun deleteDefinition(
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: CompleteWithError
    ) {
        performOperation(
            OperationId.D_DEF,
            true,
            completionHandler,
            completion
        ) { operationList: OperationList, service: Service, operation: Operation ->
            runDeleteDefinition(
                completionHandler,
                completion,
                operationList,
                service,
                operation
            )
        }
    }

    /**
     * limit is passed unchanged to ValetAlertViolationsRequest.
     */
    fun fetchViolations(
        limit: Int? = null,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: ResultHandler<List<ValetAlertViolation>?>
    ) {
        runningViolationLoads.incrementAndGet()
        sendOperationWithResult(
            OperationId.G_ALERTS,
            completionHandler = completionHandler,
            resultHandler = { result: Result<List<ValetAlertViolation>?, MBBError> ->
                runningViolationLoads.decrementAndGet()
                resultHandler(result)
            }
        ) { mbbConnector: MBBConnector, operationList: OperationList, service: Service ->
            newViolationsRequest(
                limit,
                mbbConnector,
                operationList,
                service
            )
        }
    }

    /**
     * Counts the violation deletions and loads that have been sent and not yet answered.
     */
    private val runningViolationDeletions = java.util.concurrent.atomic.AtomicInteger(0)
    private val runningViolationLoads = java.util.concurrent.atomic.AtomicInteger(0)

    val isDeletingViolations: Boolean
        get() = runningViolationDeletions.get() > 0

    val isFetchingViolations: Boolean
        get() = runningViolationLoads.get() > 0

    /**
     * The definition is captured by the factory lambda and sent in a
     * ValetAlertSetDefinitionRequest built through performAlertActionSetRequest.
     */
    fun setDefinition(
        definition: ValetAlertDefinition,
        completionHandler: CompletionHandler? = WorkerHandler,
        completion: (Result<AlertAction, MBBError>) -> Unit
    ) {
        performAlertActionSetRequest(
            OperationId.P_DEF,
            completionHandler,
            completion
        ) { mbbConnector: MBBConnector, operationList: OperationList, operation: Operation ->
            newSetDefinitionRequest(
                definition,
                mbbConnector,
                operationList,
                operation
            )
        }
    }

    /**
     * The base shutdown runs first, then the listener registered in init is removed, so push
     * notifications no longer reach this service.
     */
    override fun shutdown() {
        super.shutdown()
        observePushNotifications(pushListener)
    }

    /**
     * Builds the delete request and an error generator that adds vehicle, service and operation
     * details to any error context. The request is sent only when the coordinator returns no limit
     * error. A 202 reply carries a pending action, which the coordinator then follows; a 204 reply
     * means the definition is already gone, so the report is loaded again.
     */
    private fun runDeleteDefinition(
        completionHandler: CompletionHandler?,
        completion: CompleteWithError,
        operationList: OperationList,
        service: Service,
        operation: Operation
    ) {
        val errorGenerator: ContextualizedErrorContext.() -> ContextualizedErrorContext = {
            addOperationContext(operationList, service, operation, this)
        }
        // A non-null error here stops the request from being sent and is delivered to the
        // completion instead.
        val stateError = coordinator.createLimitError(errorGenerator)
        if (stateError != null) {
            postOnFunction(completionHandler) { completion(stateError) }
            return
        }
        val request = ValetAlertDeleteDefinitionRequest(connector, operationList)
        connector.sendRequest(request) { result ->
            when (result) {
                is Success -> {
                    // A null count leaves the vehicle's value unchanged.
                    result.result.remainingActionCount?.let { vehicle.remainingActionsCount.count = it }
                    val pendingAction = result.result.action
                    WorkerScope.launch {
                        val error = if (pendingAction != null) {
                            if (coordinator.start(pendingAction)) null
                            else MBBError.LocalPendingActionRunning(ContextualizedErrorContext().errorGenerator())
                        } else {
                            reloadReport()
                            null
                        }
                        postOnFunction(completionHandler) { completion(error) }
                    }
                }

                is Failure -> postOnFunction(completionHandler) { completion(result.error) }
            }
        }
    }

    /**
     * Identifies itself by this service's id and the vehicle's VIN, and matches incoming
     * notifications to pending actions held by the coordinator.
     */
    internal inner class PushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId = this@ValetAlertService.serviceId
        override val vin: String = vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // Notifications of any other type are ignored.
            if (pushNotification is ValetAlertPushNotification) {
                val actionState = pushNotification.state
                val actionId = pushNotification.actionId
                val pendingAction =
                    if (actionId == null) null else coordinator.findPendingActionById(actionId)
                if (actionState == null || actionId == null || pendingAction == null) {
                    Logger.info("mbbconnector") {
                        "onMbbPushNotificationReceived() ignored: actionState=" + actionState +
                                " actionId=" + actionId +
                                " pendingAction=" + pendingAction
                    }
                    if (pushNotification.isValid()) {
                        reloadReport()
                    }
                } else {
                    // The pending action is copied with the pushed state. When pendingActionFinishedStatus
                    // yields null, nothing is fulfilled and the coordinator keeps the action.
                    val newAction = pendingAction.copy(state = actionState)
                    newAction.pendingActionFinishedStatus?.let {
                        coordinator.fulfill(newAction, it)
                    }
                }
            }
        }
    }

    companion object {
        private fun newDeleteViolationsRequest(
            violation: ValetAlertViolation?,
            mbbConnector: MBBConnector,
            operationList: OperationList,
            service: Service
        ) = ValetAlertDeleteViolationsRequest(mbbConnector, operationList, violation?.id)

        /**
         * Adds the VIN twice, once as vehicle identifier and once as VIN, and then the service and
         * operation ids, to the given error context.
         */
        private fun addOperationContext(
            operationList: OperationList,
            service: Service,
            operation: Operation,
            errorContext: ContextualizedErrorContext
        ): ContextualizedErrorContext {
            return errorContext
                .withVehicleIdentifier(operationList.vin)
                .withVin(operationList.vin)
                .withServiceId(service.id)
                .withOperationId(operation.id)
        }

        private fun newViolationsRequest(
            limit: Int?,
            mbbConnector: MBBConnector,
            operationList: OperationList,
            service: Service
        ) = ValetAlertViolationsRequest(
            mbbConnector,
            operationList,
            limit
        )

        private fun newSetDefinitionRequest(
            definition: ValetAlertDefinition,
            mbbConnector: MBBConnector,
            operationList: OperationList,
            operation: Operation
        ) = ValetAlertSetDefinitionRequest(
            mbbConnector,
            operationList,
            definition
        )

        /**
         * Rebuilds a service from serialized state. The report comes from
         * ServiceWithReport.fromJson with the definition deserializer, and pending actions are
         * then restored into the coordinator so that later push notifications can be matched to
         * them.
         */
        fun createFromJson(vehicle: Vehicle, serialized: JSONObject): ValetAlertService {
            val service = ValetAlertService(
                vehicle,
                ServiceWithReport.restoreReport(
                    serialized,
                    ValetAlertDefinition.Deserializer
                )
            )
            val coordinator = service.coordinator
            coordinator.deserializeAndStartPendingActions(serialized, AlertAction)
            return service
        }
    }
}
