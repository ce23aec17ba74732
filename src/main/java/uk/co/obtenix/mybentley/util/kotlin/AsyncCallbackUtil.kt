/*
 * Coroutine helpers for Result: one runs awaitResult with a handler inside async, the other reads
 * the value out of a Success.
 */
package uk.co.obtenix.mybentley.util.kotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

inline fun <R, E> CoroutineScope.asyncWithResultHandler(
    crossinline handler: ((Result<R, E>) -> Unit) -> Unit
): Deferred<Result<R, E>> = async {
    awaitResult(handler)
}

/**
 * Any Result that is not a Success yields null, so null cannot tell a failure from a success
 * holding null.
 */
inline val <R, E> Result<R, E>.successResultOrNull: R?
    get() = (this as? Success<R, E>)?.result
