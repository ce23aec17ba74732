/*
 * Extension functions that let an MBBService check permissions and send backend requests for one
 * vehicle service. Each operation call is checked in the same order: the vehicle's current
 * operation list must be present, it must contain this service, the service must be enabled when
 * required, and the operation must be GRANTED. Only then is the caller's builder run and the
 * request handed to the connector. Two parallel chains exist: one reports a nullable MBBError and
 * the other a Result carrying the parsed response. Secure-PIN operations authorize the PIN through
 * the connector before building the request, and switching a service on or off reloads the
 * operation list before answering. System-level requests are checked against a separate system
 * operation list.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBException
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.exceptions.withSystemOperationId
import technology.cariad.cat.mbb.exceptions.withSystemServiceId
import technology.cariad.cat.mbb.push.MbbPushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.ServiceSwitchOnOffRequest
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.observing.addObserver
import technology.cariad.cat.observing.handleResultAsync
import technology.cariad.cat.observing.observeResult
import technology.cariad.cat.observing.removeObserver
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Nullable result of vehicle.findService for this service's id. disabledReasons reads the
 * service's status through it, so a missing entry and a non-disabled status look the same there.
 */
internal val MBBService.service: OperationList.Service?
    get() = vehicle.operationList.value()?.findService(
        serviceIdentifier = serviceId
    )

/**
 * Shortcut that the error builders below use to tag their contexts with the vehicle identifier.
 */
internal val MBBService.vin: String
    get() = vehicle.vin

/**
 * Checks if an operation is permitted for the given service.
 * Services blocked by the [MBBConnector] are never permitted.
 * @param serviceId The service id used to get the operation. Defaults to the service id of this service.
 * @param operationId The operation id, for which you want the permission.
 * @param requiresServiceEnabled [Boolean] if the service needs to be enabled.
 * @return Return true if the operation is permitted for the given service.
 */

internal fun MBBService.isOperationPermitted(
    serviceId: ServiceId = this.serviceId,
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true
) : Boolean {
    // The blocked-list check runs first, so a blocked service is refused even if its operation is
    // granted. In that case the vehicle is not consulted at all.
    if (mbbConnector.blockedServices.contains(serviceId)) {
        return false
    }
    // The grant check and the optional enabled check are left to the vehicle. With
    // requiresServiceEnabled set to false, a disabled service can still pass, and
    // isSwitchOnAllowed depends on that.
    return vehicle.isOperationGranted(
        serviceId = serviceId,
        operationId = operationId,
        requiresServiceEnabled = requiresServiceEnabled
    )
}

/**
 * Checks if the switch off operation is allowed for this service.
 */
internal fun MBBService.isSwitchOffAllowed() : Boolean {
    // The defaults apply here: this serviceId and requiresServiceEnabled set to true. A service
    // that is already disabled therefore never reports switch off as allowed.
    return isOperationPermitted(operationId = OperationId.SWITCH_OFF)
}

/**
 * Checks if this service is switched off and a switch on operation is allowed for it.
 */
internal fun MBBService.isSwitchOnAllowed() : Boolean {
    // The enabled requirement is dropped for switchOn. isSwitchedOff already demands a Disabled
    // status, so also requiring the service to be enabled would reject every call. Both conditions
    // must hold, and they are checked from left to right.
    return isSwitchedOff() &&
            isOperationPermitted(operationId = OperationId.SWITCH_ON, requiresServiceEnabled = false)
}

/**
 * Checks if this service is switched off.
 */
internal fun MBBService.isSwitchedOff() : Boolean {
    // disabledReasons is null when the service is missing or its status is not Disabled, and
    // comparing with == true turns that null into false. Example: Disabled with reasons
    // [SWITCHED_OFF] gives true, Disabled with other reasons gives false, and any other status
    // gives false.
    return disabledReasons?.contains(
        OperationList.Service.Status.Disabled.Reason.SWITCHED_OFF
    ) == true
}

/**
 * Returns the operation with the given [serviceId] and [operationId].
 * With the [onlyIfGranted] parameter the operation is only returned if it is granted in the OperationList.
 * @param serviceId The service id used to get the operation. Defaults to the service id of this service.
 * @param operationId Operation Id of the operation you want
 * @param onlyIfGranted Set to check  if the operation is granted in the OperationList
 * @return return the Operation, or null if it is missing or not granted as requested.
 */
internal fun MBBService.getOperation(
    serviceId: ServiceId = this.serviceId,
    operationId: OperationId,
    onlyIfGranted: Boolean = false
) : OperationList.Service.Operation? {
    // The lookup goes through the vehicle with any serviceId, not only this service's. Unlike
    // isOperationPermitted, blockedServices is not consulted here.
    val operation = vehicle.operationList.value()?.findService(serviceId)?.findOperation(operationId)

    // When onlyIfGranted is false, any operation that is found is returned whatever its
    // permission. When it is true, a permission other than GRANTED returns null, exactly as a
    // missing operation does, so callers cannot tell the two cases apart.
    return operation?.let {
        if (onlyIfGranted) {
            if (it.permission == OperationList.Service.Operation.Permission.GRANTED) {
                it
            } else {
                null
            }
        } else {
            it
        }
    }
}

/**
 * Sends the given [request] with the [MBBConnector] of this service.
 * @param request The Request to be sent.
 * @param completionHandler The handler on which [completion] is called.
 * @param completion [completion] will be called after triggering a request.
 */
internal fun MBBService.sendRequest(
    request: Request<*, *, *>,
    completionHandler: CompletionHandler?,
    completion : (MBBError?) -> Unit
) : Unit = mbbConnector.performRequest(
    request,
    handler = completionHandler,
    completion = completion
)

/**
 * Coroutine form of sendRequest that goes through the connector without a CompletionHandler. It
 * returns Success(Unit) or the MBBError as a Result instead of calling a callback.
 */
internal suspend fun <T> MBBService.sendRequestSuspend(request: Request<T, *, MBBError>): Result<T, MBBError> =
    mbbConnector.performRequestSuspend(request)

/**
 * Sends the given [request] with the [MBBConnector] of this service.
 * The result is posted by calling [resultHandler].
 * @param request The Request to be sent.
 * @param completionHandler The handler on which [resultHandler] is called.
 * @param resultHandler [resultHandler] will be called after triggering a request.
 */
internal fun MBBService.executeRequest(
    request: Request<*, *, *>,
    completionHandler: CompletionHandler?,
    resultHandler : (Result<*, MBBError>) -> Unit
) {
    // The connector receives the parsed-response callback. Unlike sendRequest, the caller gets an
    // HttpResponseParser.Result on success rather than only a null error.
    mbbConnector.sendRequestWithHandler(
        request = request,
        handler = completionHandler,
        resultHandler = resultHandler
    )
}

/**
 * Builds the request with [requestBuilder] and calls [executeRequest] with it.
 * If the operation requires a secure PIN, the PIN is sent first and the builder gets its result; otherwise the builder gets null.
 * A missing PIN for such an operation, or a PIN for an operation without one, is reported as [MBBError.SecurePin].
 * The result is posted by calling [resultHandler].
 * @param operationList The operation list used to send the request.
 * @param operation Operation to be executed.
 * @param securePIN SecurePIN to be sent; a blank PIN counts as missing.
 * @param completionHandler The handler on which [resultHandler] is called.
 * @param resultHandler [resultHandler] will be called after triggering a request.
 * @param requestBuilder Callback that needs [SecurePin] and returns the request that needs to be sent.
 */
internal fun MBBService.executeOperation(
    operationList: OperationList,
    operation: OperationList.Service.Operation,
    securePIN: String?,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    requestBuilder: (SecurePin?) -> MBBAuthorizedRequest<*>
) {
    // There are four cases. If a PIN is required and given, it is authorized first and the request
    // is built afterwards. If it is required but null or blank, the caller gets
    // SecurePinError.Required. If it is not required but given, the caller gets
    // UnexpectedSecurePIN. If it is neither required nor given, the request is built with null.
    // Example: securePIN = "   " fails isNotBlank, so it counts as missing.
    if (operation.isSecurePinRequired) {
        if (securePIN?.isNotBlank() == true) {
            // The request builder is called only inside the authorization callback, so the built
            // request can carry the returned SecurePin. If authorization fails, the builder never
            // runs.
            sendSecurePinOperation(
                operationList = operationList,
                securePIN = securePIN,
                serviceId = serviceId,
                operationId = operation.id
            ) { result ->
                handleSecurePinResult(
                    result = result,
                    requestBuilder = requestBuilder,
                    handler = completionHandler,
                    resultHandler = resultHandler
                )
            }
        } else {
            // This error carries an empty context, with no VIN or ids, unlike the permission
            // errors in this file. Like every other outcome here, it reaches resultHandler through
            // completionHandler.
            val error = MBBError.SecurePin(SecurePinError.Required(ContextualizedErrorContext()))
            val result: Result<*, MBBError> = Failure<Any?, MBBError>(error)
            completionHandler.postOnFunction {
                resultHandler(result)
            }
        }
    } else {
        if (securePIN?.isNotBlank() == true) {
            // A PIN supplied for an operation that needs none is rejected before any request is
            // built, instead of being ignored.
            val error = MBBError.SecurePin(SecurePinError.UnexpectedSecurePIN(ContextualizedErrorContext()))
            val result: Result<*, MBBError> = Failure<Any?, MBBError>(error)
            completionHandler.postOnFunction {
                resultHandler(result)
            }
        } else {
            /*
            ** If the operation does not require a secure PIN, we can directly build and send the request.
            */
            try {
                // The builder receives null because no authorization took place. Only an
                // MBBException thrown while building is turned into a Failure; any other exception
                // type reaches the caller of executeOperation.
                val request = requestBuilder(null)
                executeRequest(
                    request = request,
                    completionHandler = completionHandler,
                    resultHandler = resultHandler
                )
            } catch (exception: MBBException) {
                val result: Result<*, MBBError> = Failure<Any?, MBBError>(exception.toMBBError())
                completionHandler.postOnFunction {
                    resultHandler(result)
                }
            }
        }
    }
}

/**
 * Continues executeOperation after PIN authorization. On Success the SecurePin is passed to the
 * builder, with the same MBBException handling as the path without a PIN. On Failure the
 * authorization error is handed on, and nothing is built or sent.
 */
private fun MBBService.handleSecurePinResult(
    result: Result<SecurePin, MBBError>,
    requestBuilder: (SecurePin?) -> MBBAuthorizedRequest<*>,
    handler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit
) {
    when (result) {
        is Success -> {
            try {
                val request = requestBuilder(result.result)
                executeRequest(
                    request = request,
                    completionHandler = handler,
                    resultHandler = resultHandler
                )
            } catch (exception: MBBException) {
                deliverFailure<Any?, MBBError>(
                    exception.toMBBError(),
                    handler,
                    resultHandler
                )
            }
        }

        is Failure -> {
            // convert() re-types the authorization Failure from a Result of SecurePin to the
            // response Result type that resultHandler expects.
            deliverResult<Any?, MBBError>(result.convert(), handler, resultHandler)
        }
    }
}

/**
 * The method checks if the operation with the given [operationId] exists and is granted.
 * If so, the request built by the [requestBuilder] callback is sent with [sendRequest].
 * The result is posted by calling [completion].
 * @param operationId Operation Id of the operation to be checked.
 * @param requiresServiceEnabled [Boolean] if the service needs to be enabled.
 * @param completionHandler The handler on which [completion] is called.
 * @param completion [completion] will be called after triggering a request.
 * @param requestBuilder Callback that needs [MBBConnector], Operation list and returns the request that needs to be sent.
 */
internal fun MBBService.sendOperation(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    requestBuilder: (mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> MBBAuthorizedRequest<*>
) {
    // The chain runs availability check, then permission check, then building and sending. The
    // operation argument of the handler is ignored because this builder only needs the connector,
    // the list and the service. Any check that fails ends the chain with exactly one error passed
    // to completion.
    performOperation(
        operationId = operationId,
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        completion = completion,
        handler = { operationList, service, _ ->
            buildAndSendOperationRequest(
                requestBuilder,
                completionHandler,
                completion,
                operationList,
                service
            )
        }
    )
}

/**
 * The method checks if the operation with the given [operationId] exists and is granted.
 * If so, the request built by the [requestBuilder] callback is sent with [executeRequest].
 * The result is posted by calling [resultHandler].
 * @param operationId Operation Id of the operation to be checked.
 * @param requiresServiceEnabled [Boolean] if the service needs to be enabled.
 * @param completionHandler The handler on which [resultHandler] is called.
 * @param resultHandler [resultHandler] will be called after triggering a request.
 * @param requestBuilder Callback that needs [MBBConnector], Operation list and returns the request that needs to be sent.
 */
internal fun <T> MBBService.sendOperationWithResult(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<T, MBBError>) -> Unit,
    requestBuilder: (mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> MBBAuthorizedRequest<T>
) {
    @Suppress("UNCHECKED_CAST")
    val resultHandler: (Result<*, MBBError>) -> Unit = { resultHandler(it as Result<T, MBBError>) }
    // Result-style twin of sendOperation. A failed check arrives as a Failure, and a sent request
    // arrives as the parsed response.
    performOperationWithResult(
        operationId = operationId,
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        resultHandler = resultHandler,
        handler = { operationList, service, _ ->
            buildAndSendOperationRequestWithResult(
                requestBuilder = requestBuilder,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                operationList = operationList,
                service = service
            )
        }
    )
}

/**
 * Errors thrown by the builder are caught here. If it throws an MBBException, nothing is sent and
 * the error goes to completion instead of propagating.
 */
private fun MBBService.buildAndSendOperationRequest(
    requestBuilder: (mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> MBBAuthorizedRequest<*>,
    handler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    operationList: OperationList,
    service: OperationList.Service
) {
    try {
        // The builder gets this service's connector, so a request is always tied to the connector
        // that sends it.
        val request = requestBuilder(mbbConnector, operationList, service)
        sendRequest(
            request = request,
            completionHandler = handler,
            completion = completion
        )
    } catch (exception: MBBException) {
        // In the completion style the error itself is the payload, and null means success, as the
        // error == null check in afterSwitchOff shows. That is why even a failure is passed to
        // deliverSuccess.
        deliverSuccess(
            value = exception.toMBBError(),
            completionHandler = handler,
            completion = completion
        )
    }
}

private fun MBBService.buildAndSendOperationRequestWithResult(
    requestBuilder: (mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service) -> MBBAuthorizedRequest<*>,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    operationList: OperationList,
    service: OperationList.Service
) {
    try {
        // Same building step as buildAndSendOperationRequest, but the request is executed so that
        // the parsed response reaches resultHandler.
        val request = requestBuilder(mbbConnector, operationList, service)
        executeRequest(
            request = request,
            completionHandler = completionHandler,
            resultHandler = resultHandler
        )
    } catch (exception: MBBException) {
        // An MBBException thrown by the builder becomes a Failure for resultHandler, and no
        // request goes out.
        deliverFailure<Any?, MBBError>(
            exception.toMBBError(),
            completionHandler,
            resultHandler
        )
    }
}

internal fun MBBService.performOperation(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    handler: (operationList: OperationList, service: OperationList.Service, operation: OperationList.Service.Operation) -> Unit
) {
    // The check has two stages. runIfServiceAvailable confirms the list, the service and,
    // optionally, that the service is enabled. checkOperationPermission then confirms the
    // operation exists and is GRANTED. The handler runs only when both pass. blockedServices is
    // not part of this chain.
    runIfServiceAvailable(
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        completion = completion
    ) { operationList, service ->
        checkOperationPermission(
            operationId = operationId,
            completionHandler = completionHandler,
            completion = completion,
            operationHandler = handler,
            operationList = operationList,
            service = service
        )
    }
}

internal fun MBBService.performOperationWithResult(
    operationId: OperationId,
    requiresServiceEnabled: Boolean = true,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    handler: (operationList: OperationList, service: OperationList.Service, operation: OperationList.Service.Operation) -> Unit
) {
    // Same two stages as performOperation, with every rejection reported as a Failure to
    // resultHandler.
    runIfServiceAvailableWithResult(
        requiresServiceEnabled = requiresServiceEnabled,
        completionHandler = completionHandler,
        resultHandler = resultHandler
    ) { operationList, service ->
        checkOperationPermissionWithResult(
            operationId = operationId,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            operationHandler = handler,
            operationList = operationList,
            service = service
        )
    }
}

private fun MBBService.checkOperationPermission(
    operationId: OperationId,
    completionHandler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    operationHandler: (operationList: OperationList, service: OperationList.Service, operation: OperationList.Service.Operation) -> Unit,
    operationList: OperationList,
    service: OperationList.Service
) {
    // The operation is looked up in the service object taken from the current operation list, not
    // through vehicle.findOperation. Both checks therefore work on the same snapshot of the list.
    val operation = service.findOperation(identifier = operationId)
    if (operation != null) {
        // Only GRANTED lets the operation through. Any other permission yields
        // InsufficientPermissions, with the VIN, the operation id and the service id in its
        // context.
        if (operation.permission == OperationList.Service.Operation.Permission.GRANTED) {
            operationHandler(operationList, service, operation)
        } else {
            val error = MBBError.InsufficientPermissions(
                context = ContextualizedErrorContext.contextWithVehicleIdentifier(vin)
                    .withVin(vin = vin)
                    .withOperationId(operationId)
                    .withServiceId(serviceId)
            )
            deliverSuccess(
                value = error,
                completionHandler = completionHandler,
                completion = completion
            )
        }
    } else {
        // The service exists but lacks this operation, which is a different error from the
        // missing-service case in runIfServiceAvailable. Callers can therefore tell an outdated
        // list from a missing service.
        val error = MBBError.MissingOperationListOperation(
            serviceId = serviceId,
            operationId = operationId,
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                .withVin(vehicle.vin)
                .withServiceId(serviceId)
                .withOperationId(operationId)
        )
        deliverSuccess(
            value = error,
            completionHandler = completionHandler,
            completion = completion
        )
    }
}

private fun MBBService.checkOperationPermissionWithResult(
    operationId: OperationId,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    operationHandler: (operationList: OperationList, service: OperationList.Service, operation: OperationList.Service.Operation) -> Unit,
    operationList: OperationList,
    service: OperationList.Service
) {
    // Same lookup and decisions as checkOperationPermission, but the outcome is reported as a
    // Result.
    val operation = service.findOperation(identifier = operationId)
    if (operation != null) {
        if (operation.permission == OperationList.Service.Operation.Permission.GRANTED) {
            operationHandler(operationList, service, operation)
        } else {
            // This context carries the vehicle identifier, the operation id and the service id.
            val error = MBBError.InsufficientPermissions(
                context = ContextualizedErrorContext.contextWithVehicleIdentifier(vin)
                    .withOperationId(operationId)
                    .withServiceId(serviceId)
            )
            deliverFailure<Any?, MBBError>(
                error,
                completionHandler,
                resultHandler
            )
        }
    } else {
        // Missing operation within a present service, reported as a Failure instead of a
        // completion error.
        val error = MBBError.MissingOperationListOperation(
            serviceId = serviceId,
            operationId = operationId,
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                .withVin(vehicle.vin)
                .withServiceId(serviceId)
                .withOperationId(operationId)
        )
        deliverFailure<Any?, MBBError>(
            error,
            completionHandler,
            resultHandler
        )
    }
}

internal fun MBBService.runIfServiceAvailable(
    requiresServiceEnabled: Boolean,
    completionHandler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    handler: (
        operationList: OperationList,
        service: OperationList.Service
    ) -> Unit
) {
    // Reads the operation list's current value. A null value takes the same branch as an absent
    // service.
    val operationList = vehicle.operationList.value()
    val service = operationList?.findService(serviceIdentifier = serviceId)

    if (operationList != null && service != null) {
        // With requiresServiceEnabled set to false, a disabled service still reaches the handler.
        // switchOn uses that to act on a switched-off service.
        if (requiresServiceEnabled && !service.isEnabled) {
            val error = MBBError.InsufficientPermissions(
                context = ContextualizedErrorContext.contextWithVehicleIdentifier(vin)
                    .withVin(vin = vin)
                    .withServiceId(serviceId = serviceId)
            )
            completionHandler.postOnFunction {
                completion(error)
            }
        } else {
            handler(operationList, service)
        }
    } else {
        // A null list and a missing service both produce MissingOperationListService, so this
        // error does not say which of the two happened.
        val error = MBBError.MissingOperationListService(
            serviceId = serviceId,
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                .withVin(vin = vehicle.vin)
                .withServiceId(serviceId)
        )

        completionHandler.postOnFunction {
            completion(error)
        }
    }
}

internal fun MBBService.runIfServiceAvailableWithResult(
    requiresServiceEnabled: Boolean,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    handler: (
        operationList: OperationList,
        service: OperationList.Service
    ) -> Unit
) {
    // Same snapshot read as in runIfServiceAvailable: a null value or a missing service leads to
    // the missing-service Failure.
    val operationList = vehicle.operationList.value()
    val service = operationList?.findService(serviceIdentifier = serviceId)

    if (operationList != null && service != null) {
        // A service that is present but not enabled is rejected only when the caller requires it
        // to be enabled.
        if (requiresServiceEnabled && !service.isEnabled) {
            val error = MBBError.InsufficientPermissions(
                context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                    .withVin(vin)
                    .withServiceId(serviceId = serviceId)
            )
            deliverFailure<Any?, MBBError>(
                error,
                completionHandler,
                resultHandler
            )
        } else {
            handler(operationList, service)
        }
    } else {
        // Covers both a missing list and a missing service, reported to resultHandler as a
        // Failure.
        val error = MBBError.MissingOperationListService(
            serviceId = serviceId,
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                .withVin(vehicle.vin)
                .withServiceId(serviceId)
        )

        deliverFailure<Any?, MBBError>(
            error,
            completionHandler,
            resultHandler
        )
    }
}

/**
 * Unlike executeRequest, no CompletionHandler is passed to the connector, so the connector alone
 * decides where resultHandler is called.
 */
internal fun <T> MBBService.sendRequestWithResult(
    request: Request<T, *, *>,
    resultHandler: (Result<T, MBBError>) -> Unit,
) {
    mbbConnector.sendRequest(
        request = request,
        resultHandler = resultHandler
    )
}

/**
 * The connector authorizes the PIN for the given service and operation against this operation
 * list. The SecurePin it returns is what executeOperation passes to the request builder.
 */
internal fun MBBService.sendSecurePinOperation(
    operationList: OperationList,
    securePIN: String,
    serviceId: ServiceId,
    operationId: OperationId,
    resultHandler: (Result<SecurePin, MBBError>) -> Unit
) {
    mbbConnector.authorizeOperation(
        operationList,
        securePIN,
        serviceId,
        operationId
    ) { @Suppress("UNCHECKED_CAST") resultHandler(it as Result<SecurePin, MBBError>) }
}

/**
 * Removes an observer for the given [MbbPushNotificationReceivedListener].
 * @param pushNotificationReceivedListener The listener to be removed.
 */
internal fun MBBService.observePushNotifications(pushNotificationReceivedListener: MbbPushNotificationReceivedListener) {
    // Detaches the listener from the connector's push notification manager. There is no
    // blocked-service check here, so the removal happens whatever the listener's service is.
    mbbConnector.pushNotificationManager.removeObserver(pushNotificationReceivedListener)
}

/**
 * Adds an observer for the given [MbbPushNotificationReceivedListener], unless its service is blocked by the [MBBConnector].
 * @param pushNotificationReceivedListener The listener to be added.
 */
internal fun MBBService.subscribePushNotifications(pushNotificationReceivedListener: MbbPushNotificationReceivedListener) {
    // The blocked check uses the listener's own serviceId, not this service's. A listener for a
    // blocked service is not added, and the caller is not told.
    if (!mbbConnector.blockedServices.contains(pushNotificationReceivedListener.serviceId)) {
        // The listener is registered as the owner, with WorkerScope as its worker scope.
        mbbConnector.pushNotificationManager.addObserver(WorkerScope, pushNotificationReceivedListener)
    }
}

/**
 * Success carries the found operation's isSecurePinRequired flag, not whether it is granted.
 * getOperation runs with onlyIfGranted false, so InsufficientPermissions is returned only when the
 * operation is not found.
 */
internal fun MBBService.getPermissionResult(
    serviceId: ServiceId = this.serviceId,
    operationId: OperationId
) : Result<Boolean, MBBError> =
    getOperation(serviceId, operationId)?.let {
        val permission = it.isSecurePinRequired
        Success(permission)
    }  ?: Failure(
        error = MBBError.InsufficientPermissions(
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vehicle.vin)
                .withServiceId(serviceId)
                .withOperationId(operationId)
        )
    )

/**
 * Sends a request to switch this service off.
 * On success the operation list is reloaded before [completion] is called.
 * @param completionHandler the handler on which the switch off completion callback is dispatched.
 * @param completion gets called once the request to switch off was performed.
 */
internal fun MBBService.switchOff(
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (MBBError?) -> Unit
) {
    // Needs the service to be enabled. The caller's completion is wrapped so that afterSwitchOff
    // can reload the operation list before answering.
    sendOperation(
        OperationId.SWITCH_OFF,
        requiresServiceEnabled = true,
        completionHandler = completionHandler,
        completion = { error -> afterSwitchOff(completionHandler, completion, error) },
        requestBuilder = { connector, operationList, _ ->
            createSwitchOffRequest(
                mbbConnector = connector,
                operationList = operationList
            )
        }
    )
}

private fun MBBService.afterSwitchOff(
    handler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    error: MBBError?
) {
    if (error == null) {
        // After a successful switch off, the caller's completion waits until vehicle.operationList
        // delivers a result. That result, not the switch-off response, decides what the caller
        // sees.
        vehicle.operationList.observeResult { result ->
            onSwitchOffReloaded(handler, completion, result)
        }
    } else {
        // A failed request skips the reload, and its error goes straight to the caller.
        deliverSuccess(error, handler, completion)
    }
}

private fun MBBService.onSwitchOffReloaded(
    handler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    reloadResult: Result<OperationList, MBBError>
) {
    Logger.debug(tag = "mbbconnector") {
        "switchOff(): Reloaded the operation list for ${this.vin} after switching off ${this.serviceId}. Result = $reloadResult"
    }
    // getErrorOrNull maps a successful reload to null, which the caller reads as success, and a
    // failed reload to its error. A failed reload is therefore reported even though the switch off
    // itself went through.
    deliverSuccess(reloadResult.getErrorOrNull(), handler, completion)
}

/**
 * Switch on and switch off share ServiceSwitchOnOffRequest. Only the Operation value differs, and
 * the target is always this service's id.
 */
private fun MBBService.createSwitchOffRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) = ServiceSwitchOnOffRequest(
    mbbConnector = mbbConnector,
    operationList = operationList,
    serviceIdentifier = serviceId,
    operation = ServiceSwitchOnOffRequest.Operation.SWITCH_OFF
)

/**
 * Sends a request to switch this service back on.
 * Only a switched off service can be switched on; otherwise [completion] gets an insufficient permissions error.
 * On success the operation list is reloaded before [completion] is called.
 * @param completionHandler the handler on which the switch on completion callback is dispatched.
 * @param completion gets called once the request to switch on was performed.
 */
internal fun MBBService.switchOn(
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (MBBError?) -> Unit
) {
    // The precondition is read from the current operation list before any request. A service that
    // is enabled, or disabled for another reason, is rejected here with no network call.
    if (isSwitchedOff()) {
        // requiresServiceEnabled is false because a switched-off service is disabled and would
        // otherwise fail the availability check.
        sendOperation(
            operationId = OperationId.SWITCH_ON,
            requiresServiceEnabled = false,
            completionHandler = completionHandler,
            completion = { error ->
                afterSwitchOn(
                    handler = completionHandler,
                    completion = completion,
                    error = error
                )
            },
            requestBuilder = { connector, operationList, _ ->
                createSwitchOnRequest(connector, operationList)
            }
        )
    } else {
        // Rejection without a request: the context carries only the VIN and the service id,
        // because no operation was looked up yet.
        val error = MBBError.InsufficientPermissions(
            context = ContextualizedErrorContext.contextWithVehicleIdentifier(vin)
                .withVin(vin = vin)
                .withServiceId(serviceId)
        )
        completionHandler.postOnFunction {
            completion(error)
        }
    }
}

/**
 * Same request type as createSwitchOffRequest, with SWITCH_ON as the operation.
 */
private fun MBBService.createSwitchOnRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) = ServiceSwitchOnOffRequest(
    mbbConnector = mbbConnector,
    operationList = operationList,
    serviceIdentifier = serviceId,
    operation = ServiceSwitchOnOffRequest.Operation.SWITCH_ON
)

private fun MBBService.afterSwitchOn(
    handler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    error: MBBError?
) {
    // Same pattern as afterSwitchOff: the operation list must deliver a result before the caller's
    // completion is called.
    if (error == null) {
        vehicle.operationList.observeResult { result ->
            onSwitchOnReloaded(
                handler = handler,
                completion = completion,
                reloadResult = result
            )
        }
    } else {
        // The switch-on request failed, so its error is passed on without a reload.
        deliverSuccess(
            value = error,
            completionHandler = handler,
            completion = completion
        )
    }
}

private fun MBBService.onSwitchOnReloaded(
    handler: CompletionHandler?,
    completion: (MBBError?) -> Unit,
    reloadResult: Result<OperationList, MBBError>
) {
    Logger.debug(tag = "mbbconnector") {
        "switchOn(): Reloaded the operation list for ${this.vin} after switching on ${this.serviceId}. Result = $reloadResult"
    }
    // A failed reload becomes the caller's error. A successful reload yields null, which the
    // caller reads as success.
    deliverSuccess(reloadResult.getErrorOrNull(), handler, completion)
}

/**
 * Either runs requestHandler directly with an empty system operation list, or waits for the
 * connector's system operation list. In the second case it requires both the service and the
 * operation to exist before calling requestHandler. Every rejection goes to resultHandler as a
 * Failure, while requestHandler is expected to send the request and report on its own.
 */
internal fun requireSystemOperation(
    operationId: SystemOperationList.Service.Operation.Id,
    serviceId: SystemOperationList.Service.Id,
    mbbConnector: MBBConnector,
    alwaysRequireSystemOperationList: Boolean,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    requestHandler: (SystemOperationList) -> Unit
) {
    // The check is skipped only when both flags are false. Example:
    // alwaysRequireSystemOperationList = false with useInvocationUrls = true still loads and
    // checks the list.
    if (!alwaysRequireSystemOperationList && !mbbConnector.useInvocationUrls) {
        /*
        ** Don't check for the operation list, if no invocation URLs are used.
        */

        /*
        ** An empty system operation list is passed in order to build the request.
        */
        val systemOperationList = SystemOperationList(servicesMap = emptyMap())
        // In this branch resultHandler is never called here, and requestHandler runs synchronously
        // on the caller's thread.
        requestHandler(systemOperationList)

        return
    }

    // The system operation list comes from the connector's proxy value through handleResultAsync.
    // The decision is made in onSystemOperationListLoaded once a result arrives.
    mbbConnector.systemOperationListProxyValue.handleResultAsync { result ->
        onSystemOperationListLoaded(
            serviceId = serviceId,
            operationId = operationId,
            completionHandler = completionHandler,
            resultHandler = resultHandler,
            requestHandler = requestHandler,
            result = result
        )
    }
}

private fun onSystemOperationListLoaded(
    serviceId: SystemOperationList.Service.Id,
    operationId: SystemOperationList.Service.Operation.Id,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<*, MBBError>) -> Unit,
    requestHandler: (SystemOperationList) -> Unit,
    result: Result<SystemOperationList, MBBError>
) {
    when (result) {
        is Success -> {
            val operationList = result.result
            // The service is checked before the operation, so a missing service is reported as
            // MissingSystemOperationListService even when the operation id is also absent.
            val service = operationList.getService(serviceId)

            if (service != null) {
                val operation = service.getOperation(operationId)

                if (operation != null) {
                    // requestHandler receives the loaded list that was just checked, not a fresh
                    // copy.
                    requestHandler(operationList)
                } else {
                    // The context holds the system service id and the system operation id but no
                    // vehicle identifier, because this function has no service or vehicle
                    // receiver.
                    val error = MBBError.MissingSystemOperationListOperation(
                        serviceId = serviceId,
                        operationId = operationId,
                        context = ContextualizedErrorContext()
                            .withSystemServiceId(serviceId)
                            .withSystemOperationId(operationId)
                    )
                    deliverFailure<Any?, MBBError>(
                        error,
                        completionHandler,
                        resultHandler
                    )
                }
            } else {
                // The operation id is recorded in the context even though only the service was
                // looked up.
                val error = MBBError.MissingSystemOperationListService(
                    serviceId = serviceId,
                    context = ContextualizedErrorContext()
                        .withSystemServiceId(serviceId)
                        .withSystemOperationId(operationId)
                )
                deliverFailure<Any?, MBBError>(
                    error,
                    completionHandler,
                    resultHandler
                )
            }
        }

        is Failure -> {
            // A loading failure is wrapped as RolesAndRightsError.SystemOperationListNotLoaded,
            // and the original error is kept as operationListError.
            deliverFailure<Any?, MBBError>(
                MBBError.RolesAndRights(
                    RolesAndRightsError.SystemOperationListNotLoaded(
                        error = result.error
                    )
                ),
                completionHandler,
                resultHandler
            )
        }
    }
}

/**
 * Reasons of a Disabled status. The result is null both when the service is missing and when its
 * status is of any other kind.
 */
internal val MBBService.disabledReasons: List<OperationList.Service.Status.Disabled.Reason>?
    get() {
        val service = this.service
        // The safe cast turns any non-Disabled status into null instead of throwing.
        val disabledStatus = service?.status as? OperationList.Service.Status.Disabled
        return disabledStatus?.reasons
    }

/**
 * Every connector use in these functions goes through the vehicle, so a service always shares its
 * vehicle's connector and that connector's blockedServices.
 */
internal val MBBService.mbbConnector: MBBConnector
    get() = vehicle.mbbConnector

/**
 * Sends a report request whose parsed result may be null (a 204 reply without content) and hands
 * a non-null report to [resultHandler]; a null report becomes ResourceGone, so the report
 * Loadable keeps no value.
 */
internal fun <T : Any> MBBService.sendOptionalReportRequest(
    request: Request<T?, *, *>,
    resultHandler: (Result<T, MBBError>) -> Unit,
) {
    mbbConnector.sendRequest(request = request) { result: Result<T?, MBBError> ->
        resultHandler(
            when (result) {
                is Success -> result.result?.let { Success<T, MBBError>(it) }
                    ?: Failure(MBBError.ResourceGone(ContextualizedErrorContext.ofReason("No report content.").withVin(vehicle.vin)))
                is Failure -> Failure(result.error)
            }
        )
    }
}
