/*
 * Hands a finished unit of work to its completion callback, either directly or through the
 * caller's CompletionHandler. All three functions share one rule. When the handler is
 * WorkerHandler, the callback runs synchronously on the current thread; otherwise the call is
 * wrapped in a lambda and posted via postOnFunction. The callbacks are noinline because the posted
 * closure captures them.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Accepts work result value and delivers it to a completion handler.
 *
 * @param value Work result value.
 * @param completionHandler Completion handler which [value] will be delivered to.
 * @param completion Completion callback to be notified with the original result.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun <T> deliverSuccess(
    value: T,
    completionHandler: CompletionHandler?,
    noinline completion: (T) -> Unit
) {
    // Equality with WorkerHandler selects the direct call. Any other handler, including null, goes
    // through postOnFunction.
    if (completionHandler == WorkerHandler) {
        completion(value)
    } else {
        completionHandler.postOnFunction {
            completion(value)
        }
    }
}

/**
 * Accepts work result error and delivers it to a completion handler.
 *
 * @param error Work result error.
 * @param completionHandler Completion handler which [error] will be delivered to.
 * @param resultHandler Completion result callback to be notified with the original result.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun <T : Any?, E : Any?> deliverFailure(
    error: E,
    completionHandler: CompletionHandler?,
    noinline resultHandler: (Result<T, E>) -> Unit
) {
    if (completionHandler == WorkerHandler) {
        resultHandler(Failure(error))
    } else {
        // The Failure is built before posting and typed as Result<T, E>, so the posted closure
        // captures a value of the callback's exact type.
        val result: Result<T, E> = Failure(error)
        completionHandler.postOnFunction {
            resultHandler(result)
        }
    }
}

/**
 * Accepts work result and delivers it to a completion handler.
 *
 * @param result Work result.
 * @param completionHandler Completion handler which [result] will be delivered to.
 * @param resultHandler Completion result callback to be notified with the original result.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun <T : Any?, E : Any?> deliverResult(
    result: Result<T, E>,
    completionHandler: CompletionHandler?,
    noinline resultHandler: (Result<T, E>) -> Unit
) {
    if (completionHandler == WorkerHandler) {
        resultHandler(result)
    } else {
        // The same result reference is delivered on both paths; it is not rewrapped.
        completionHandler.postOnFunction {
            resultHandler(result)
        }
    }
}
