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
import technology.cariad.cat.mbb.pendingaction.performPendingActionRequest
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * The operation list check, the running-action check and the sending all go through
 * performPendingActionRequest; the builder also gets the alerts operation that the check found.
 * completion and completionHandler are passed on unchanged, so every outcome reaches the same
 * callback. An action that comes back ACKNOWLEDGED starts awaitReport without waiting for it.
 */
internal fun <ReportType : JSONSerializable> AlertService<ReportType>.performAlertActionSetRequest(
    operationId: OperationId,
    completionHandler: CompletionHandler?,
    completion: (Result<AlertAction, MBBError>) -> Unit,
    requestBuilder: (
        MBBConnector,
        OperationList,
        OperationList.Service.Operation,
    ) -> PendingActionRequest<AlertAction>,
) = performPendingActionRequest<AlertAction>(
    operationId = operationId,
    completionHandler = completionHandler,
    completion = { result ->
        if ((result as? Success)?.result?.state == AlertAction.State.ACKNOWLEDGED) {
            WorkerScope.launch { awaitReport() }
        }
        completion(result)
    },
) { connector, operationList, service ->
    // performOperation has already checked that the operation exists and is granted.
    val alertsOperation = checkNotNull(service.findOperation(operationId)) { "Missing operation ${operationId.rawValue}" }
    requestBuilder(connector, operationList, alertsOperation)
}
