/*
 * Extension helpers for building and reading MBBError contexts. Each key getter creates a new
 * ContextualizedErrorContextKey from a fixed name on every access, so lookups rely on keys
 * matching by that name. The with* setters use apply, mutating the receiver and returning it so
 * calls chain, as InsufficientPermissionsException does; the contextWith* factories start from an
 * empty context.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

// MBBAuthError to MBBError
fun MBBAuthError.asMBBError(): MBBError.Auth {
    return MBBError.Auth(this)
}

/**
 * Rewraps a success as a new Success with the same value and wraps a failure's error in
 * MBBError.Auth; the cast requires every failure passed here to hold an MBBAuthError, otherwise it
 * throws ClassCastException.
 */
fun Result<*, *>.asMBBResult(): Result<*, MBBError> {
    return when (this) {
        is Success -> Success<Any?, MBBError>(this.result)
        is Failure -> Failure<Any?, MBBError>(MBBError.Auth(this.error as MBBAuthError))
    }
}

val ContextualizedErrorContextKey.Companion.mbbOperationId: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbOperationId")

val ContextualizedErrorContextKey.Companion.mbbPendingActionCoordinatorState: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbPendingActionCoordinatorState")

val ContextualizedErrorContextKey.Companion.mbbServiceId: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbServiceId")

val ContextualizedErrorContextKey.Companion.mbbVehicleIdentifier: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("mbbVehicleIdentifier")

fun ContextualizedErrorContext.withOperationId(operationId: OperationId) = apply {
    this[ContextualizedErrorContextKey.mbbOperationId] = operationId.rawValue
}

/**
 * Writes the same key as withOperationId, so whichever of the two is called last determines the
 * stored operation id.
 */
fun ContextualizedErrorContext.withSystemOperationId(operationId: SystemOperationList.Service.Operation.Id) = apply {
    this[ContextualizedErrorContextKey.mbbOperationId] = operationId.rawValue
}

/**
 * A null state leaves the context unchanged rather than storing null; withVehicleIdentifier
 * behaves the same way.
 */
fun ContextualizedErrorContext.withState(state: String?) = apply {
    state?.let {
        this[ContextualizedErrorContextKey.mbbPendingActionCoordinatorState] = it
    }
}

fun ContextualizedErrorContext.withServiceId(serviceId: ServiceId) = apply {
    this[ContextualizedErrorContextKey.mbbServiceId] = serviceId.rawValue
}

fun ContextualizedErrorContext.withSystemServiceId(serviceId: SystemOperationList.Service.Id) = apply {
    this[ContextualizedErrorContextKey.mbbServiceId] = serviceId.rawValue
}

fun ContextualizedErrorContext.withVehicleIdentifier(identifier: String?) = apply {
    identifier?.let {
        this[ContextualizedErrorContextKey.mbbVehicleIdentifier] = it
    }
}

fun ContextualizedErrorContext.Companion.contextWithState(state: String?) =
    ContextualizedErrorContext()
        .withState(state)

fun ContextualizedErrorContext.Companion.contextWithVehicleIdentifier(identifier: String?) =
    ContextualizedErrorContext()
        .withVehicleIdentifier(identifier)
