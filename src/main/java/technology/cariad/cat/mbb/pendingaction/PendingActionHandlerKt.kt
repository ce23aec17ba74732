/*
 * Helpers for the handler: a default retry delay and two checks on a coordinator's retry options
 * that decide which errors are retried.
 */
@file:JvmName("PendingActionHandlerKt")

package technology.cariad.cat.mbb.pendingaction

import technology.cariad.cat.mbb.exceptions.MBBHttpError
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.httpclient.getHttpResponseStatusCode
import technology.cariad.cat.httpclient.HttpError
import java.util.concurrent.TimeUnit

/**
 * Five seconds in milliseconds, that is 5000.
 */
internal val defaultRetryDelay = TimeUnit.SECONDS.toMillis(5)

internal fun PendingActionCoordinator<*>.retryOnNetworkErrors(): Boolean {
    return this.retryOptions.contains(PendingActionCoordinator.RetryOption.first)
}

internal fun PendingActionCoordinator<*>.retryOnServerErrors(): Boolean{
    return this.retryOptions.contains(PendingActionCoordinator.RetryOption.second)
}

/**
 * A request that never reached the backend, so trying again may succeed.
 */
internal fun isNetworkError(error: MBBError): Boolean =
    error is MBBError.Http && error.error is MBBHttpError.Client &&
        error.error.httpError is HttpError.Network

/**
 * A backend that answered with a 5xx status, so trying again later may succeed.
 */
internal fun isInServerErrorRange(error: MBBError): Boolean =
    (error.context.getHttpResponseStatusCode()?.statusCode ?: 0) in 500..599
