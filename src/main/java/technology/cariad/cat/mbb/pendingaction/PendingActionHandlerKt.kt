/*
 * Helpers for the handler: a default retry delay and two checks on a coordinator's retry options
 * that decide which errors are retried.
 */
@file:JvmName("PendingActionHandlerKt")

package technology.cariad.cat.mbb.pendingaction

import java.util.concurrent.TimeUnit

/**
 * Five seconds in milliseconds, that is 5000.
 */
internal val defaultRetryDelay = TimeUnit.SECONDS.toMillis(5)

internal fun PendingActionCoordinator<out PendingAction<*,*>, out PendingActionUpdate>.retryOnNetworkErrors(): Boolean {
    return this.retryOptions.contains(PendingActionCoordinator.RetryOption.NETWORK_ERROR)
}

internal fun PendingActionCoordinator<out PendingAction<*,*>, out PendingActionUpdate>.retryOnServerErrors(): Boolean{
    return this.retryOptions.contains(PendingActionCoordinator.RetryOption.SERVER_ERROR)
}
