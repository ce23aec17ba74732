/*
 * Sends alert action-set requests for an AlertService as pending actions.
 * performAlertActionSetRequest runs through performOperation, which hands the supported operation
 * list and the alerts operation to handleAlertActionSetOperation. That method stops early while
 * the coordinator reports a pending action already running. Otherwise it builds the request with
 * the caller's builder and sends it through the connector. The result handler starts awaitReport
 * when the action comes back acknowledged. Every error raised here carries the vehicle, service
 * and operation context added by addErrorContext.
 */
package technology.cariad.cat.mbb.alerts

import kotlinx.coroutines.launch
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.exceptions.withVehicleIdentifier
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.pendingaction.PendingActionResultHandler
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.getResultOrNull

/**
 * The second argument that performOperation gives the block is not needed here. completion and
 * completionHandler are passed on unchanged, so every outcome reaches the same callback.
 */
internal fun AlertService.performAlertActionSetRequest(
    operationId: OperationId,
    completionHandler: CompletionHandler?,
    completion: (Result) -> Unit,
    requestBuilder: (
        MBBConnector,
        OperationList,
        OperationList.Service.Operation,
    ) -> PendingActionRequest,
) = performOperation(
    operationId = operationId,
    completionHandler = completionHandler,
    completion = completion,
) { supportedOperationList, _, alertsOperation ->
    handleAlertActionSetOperation(
        requestBuilder = requestBuilder,
        completionHandler = completionHandler,
        completion = completion,
        operationId = operationId,
        supportedOperationList = supportedOperationList,
        alertsOperation = alertsOperation,
    )
}

private fun AlertService.handleAlertActionSetOperation(
    requestBuilder: (MBBConnector, OperationList, OperationList.Service.Operation) -> PendingActionRequest,
    completionHandler: CompletionHandler?,
    completion: (Result) -> Unit,
    operationId: OperationId,
    supportedOperationList: OperationList,
    alertsOperation: OperationList.Service.Operation,
) {
    // Kept local so it can capture this service and operationId. It is passed as a function
    // reference both to the coordinator check and to the running-error factory, so both errors get
    // the same context.
    fun addErrorContext(errorContext: ContextualizedErrorContext) =
        errorContext
            .addAlertErrorContext(
                service = this,
                operationId = operationId,
            )

    val running = coordinator.checkPendingActionRunning(::addErrorContext)

    // A non-null value means an action is already in progress. That value is posted to completion
    // through completionHandler, and requestBuilder is never called, so no request is built or
    // sent.
    if (running != null) {
        postOnFunction(completionHandler) { completion(running) }
        return
    }

    val request = requestBuilder(connector, supportedOperationList, alertsOperation)
    connector.sendPendingActionRequest(
        request,
        object : PendingActionResultHandler<AlertAction>(
            this@handleAlertActionSetOperation,
            pendingRunning = { createPendingActionRunningError(::addErrorContext) },
            dispatcher = completionHandler,
            completion = completion,
        ) {
            override fun handleResult(result: Result) {
                @Suppress("UNCHECKED_CAST")
                (result.getResultOrNull() as PendingActionRequest.ActionResult<AlertAction>?)
                    ?.let { actionResult ->
                        if (AlertAction.State.ACKNOWLEDGED == actionResult.action?.state) {
                            // Launched on the connector rather than awaited, so super.handleResult
                            // below delivers the result without waiting for the report.
                            connector.launch { awaitReport() }
                        }
                    }
                super.handleResult(result)
            }
        },
    )
}

/**
 * Adds the vehicle's VIN under both the vehicle-identifier and the VIN keys, then the service
 * identifier and the operation id, each step returning the extended context.
 */
private fun ContextualizedErrorContext.addAlertErrorContext(
    service: AlertService,
    operationId: OperationId,
): ContextualizedErrorContext =
    withVehicleIdentifier(service.vehicle.vin)
        .withVin(service.vehicle.vin)
        .withServiceId(service.identifier)
        .withOperationId(operationId)

private fun createPendingActionRunningError(
    addErrorContext: (ContextualizedErrorContext) -> ContextualizedErrorContext,
) = MBBError.LocalPendingActionRunning(
    context = addErrorContext(ContextualizedErrorContext()),
)
