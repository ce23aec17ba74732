/*
 * Runs MBB operations that start pending actions on a vehicle, checking the pending-action
 * coordinator before any request goes out. Both request functions go through performOperation and
 * then check the coordinator, either for capacity or for a limit error. If the check passes, they
 * send or execute the request with a PendingActionResultHandler that holds the service, a lazily
 * built local-running error and the completion. handleAction and handleError are separate helpers:
 * the first registers an action with the coordinator, and the second records rate-limit data
 * before delivering an error. Every outcome reaches the caller as a completion posted through the
 * given CompletionHandler.
 */
package technology.cariad.cat.mbb.pendingaction

import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.mbb.PendingActionRequest
import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.deliverSuccess
import technology.cariad.cat.mbb.executeOperation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.exceptions.withVehicleIdentifier
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Registers the action with the coordinator inside the connector's coroutine scope and returns at
 * once, so the result arrives only through the completion posted on completionHandler.
 */
internal fun PendingActionService<*>.handleAction(
    action: PendingAction<*, *>,
    localPendingActionRunningErrorCreator: () -> MBBError?,
    completionHandler: CompletionHandler?,
    completion: (MBBError?) -> Unit
) {

    connector.launch {
        val hasStartedPendingAction = coordinator.start(action)
        // True means the coordinator accepted the action, so completion gets null, and the return
        // skips building any error.
        if (hasStartedPendingAction) {
            completionHandler.postOnFunction {
                completion(null)
            }
            return@launch
        }

        // Built only when the coordinator refused the action.
        val error = localPendingActionRunningErrorCreator()
        completionHandler.postOnFunction {
            completion(error)
        }
    }
}

internal fun PendingActionService<*>.handleError(error: MBBError, completionHandler: CompletionHandler?, completion: (MBBError?) -> Unit) {
    // Only MBBService receivers have a vehicle, so rate-limit bookkeeping is skipped for other
    // services, but the error is delivered either way.
    if (this is MBBService) {
        // Only these two error types carry a remaining rate-limit value, and any other error
        // yields null and leaves the vehicle's rate limit untouched.
        when (error) {
            is MBBError.BatteryProtectionActive -> error.rateLimitRemaining
            is MBBError.RemotePendingActionRunning -> error.rateLimitRemaining
            else -> null
        }?.let { vehicle.remainingActionsCount.count = it }
    }

    deliverSuccess(error, completionHandler, completion)
}

fun MBBService.performPendingActionRequestWithOperationList(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (MBBError?) -> Unit,
    requestBuilder: (connector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> Request<*, *, *>,
    onAction: (PendingAction<*, *>) -> Unit = {}
) {
    performOperation(operationId, requiresServiceEnabled, completionHandler, completion) { operationList, service, _ ->
        val localError = { createLocalPendingActionRunningError(operationId) }
        // Precondition: the receiver must also implement PendingActionService, otherwise this cast
        // throws.
        this as PendingActionService<*>
        // Checked before the request is built, so with no free capacity nothing is sent and the
        // caller gets LocalPendingActionRunning.
        if (coordinator.hasCapacity()) {
            val request = requestBuilder(connector, operationList, service)
            connector.sendRequest(request, PendingActionResultHandler(this, localError, completionHandler, completion, onAction))
        } else {
            val error = localError()
            completionHandler.postOnFunction {
                completion(error)
            }
        }
    }
}

private fun MBBService.createLocalPendingActionRunningError(id: OperationId): MBBError.LocalPendingActionRunning {
    // The context carries the vehicle's VIN both as vehicle identifier and as VIN, plus the
    // service and operation ids.
    return MBBError.LocalPendingActionRunning(
        ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
            .withVin(vehicle.vin)
            .withServiceId(serviceId)
            .withOperationId(id)
    )
}

internal fun MBBService.performPendingActionRequestWithOperationListAndSecurePIN(
    operationId: OperationId,
    securePIN: String?,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (MBBError?) -> Unit,
    requestBuilder: (connector: MBBConnector, operationList: OperationList, securePin: String?) -> MBBAuthorizedRequest<*>,
    onAction: (PendingAction<*, *>) -> Unit = {}
) {
    performOperation(operationId, requiresServiceEnabled, completionHandler, completion) { operationList, _, operation ->
        val contextBuilder = { it: ContextualizedErrorContext -> buildErrorContext(operationId, it)}
        this as PendingActionService<*>

        // A null limit error means the coordinator allows another action, and a non-null one is
        // delivered as it is instead of running the operation.
        val limitError = coordinator.createLimitError(contextBuilder)
        if (limitError == null) {
            // executeOperation gets the raw securePIN, and the wrapped builder receives the String
            // it passes in, with the connector filled in from this service.
            executeOperation(operationList, operation, securePIN, completionHandler, PendingActionResultHandler(this, { createLocalPendingActionRunningFromContext(contextBuilder) }, completionHandler, completion, onAction), { s -> buildAuthorizedRequest(requestBuilder, operationList, s) })
        } else {
            completionHandler.postOnFunction {
                completion(limitError)
            }
        }
    }
}

private fun MBBService.buildErrorContext(operationId: OperationId, context: ContextualizedErrorContext): ContextualizedErrorContext {
    // Adds the same fields as createLocalPendingActionRunningError, but onto a context supplied by
    // the caller.
    return context.withVehicleIdentifier(vehicle.vin)
        .withVin(vehicle.vin)
        .withServiceId(serviceId)
        .withOperationId(operationId)
}

private fun PendingActionService<*>.createLocalPendingActionRunningFromContext(function: (ContextualizedErrorContext) -> ContextualizedErrorContext): MBBError.LocalPendingActionRunning {
    // Starts from an empty context and lets the builder add the vehicle and operation details.
    return MBBError.LocalPendingActionRunning(function(ContextualizedErrorContext()))
}

private fun PendingActionService<*>.buildAuthorizedRequest(it: (MBBConnector, OperationList, String?) -> MBBAuthorizedRequest<*>, list: OperationList, securePin: String?): MBBAuthorizedRequest<*> {
    return it.invoke(connector, list, securePin)
}

/**
 * Starts a pending action as performPendingActionRequestWithOperationList does, and hands the
 * started action, or the error, to completion.
 */
fun <Action : PendingAction<*, *>> MBBService.performPendingActionRequest(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (Result<Action, MBBError>) -> Unit,
    createRequest: (connector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> PendingActionRequest<Action>
) {
    var startedAction: PendingAction<*, *>? = null
    performPendingActionRequestWithOperationList(
        operationId = operationId,
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        completion = { error -> completion(actionResult(error, startedAction)) },
        requestBuilder = createRequest,
        onAction = { startedAction = it }
    )
}

/**
 * Starts a pending action that needs the secure PIN as
 * performPendingActionRequestWithOperationListAndSecurePIN does, and hands the started action, or
 * the error, to completion.
 */
internal fun <Action : PendingAction<*, *>> MBBService.performPendingActionRequestWithSecurePin(
    operationId: OperationId,
    securePIN: String?,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (Result<Action, MBBError>) -> Unit,
    createRequest: (connector: MBBConnector, operationList: OperationList, securePin: String?) -> PendingActionRequest<Action>
) {
    var startedAction: PendingAction<*, *>? = null
    performPendingActionRequestWithOperationListAndSecurePIN(
        operationId = operationId,
        securePIN = securePIN,
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        completion = { error -> completion(actionResult(error, startedAction)) },
        requestBuilder = createRequest,
        onAction = { startedAction = it }
    )
}

@Suppress("UNCHECKED_CAST")
private fun <Action> actionResult(error: MBBError?, action: PendingAction<*, *>?): Result<Action, MBBError> =
    if (error != null) Failure(error) else Success(action as Action)
