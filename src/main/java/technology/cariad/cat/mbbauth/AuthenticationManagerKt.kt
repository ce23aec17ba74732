/*
 * Hands a value or Result to a callback on the CompletionHandler the caller chose. When the
 * handler is WorkerHandler, the callback runs at once on the calling thread; any other handler
 * gets it through postOnFunction. deliverFailure and deliverSuccess wrap a raw value first,
 * deliverResult forwards a Result it is given, and deliverValue passes the bare value.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

fun <T> deliverValue(value: T, completionHandler: CompletionHandler?, completion: (T) -> Unit) {
    // The == check is equality with the WorkerHandler object, so every other handler takes the
    // posting branch.
    if (completionHandler == WorkerHandler) {
        completion(value)
    }
    else {
        postOnFunction(completionHandler) {
            completion(value)
        }
    }
}

fun <T, E> deliverFailure(error: E, completionHandler: CompletionHandler?, completion: (Result<T, E>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        completion(Failure(error))
    }
    else {
        // The Failure is built before posting, so the posted closure captures a finished object.
        val failure = Failure<T, E>(error)
        postOnFunction(completionHandler) {
            completion(failure)
        }
    }
}

fun <T, E> deliverResult(result: Result<T, E>, completionHandler: CompletionHandler?, completion: (Result<T, E>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        completion(result)
    }
    else {
        postOnFunction(completionHandler) {
            completion(result)
        }
    }
}

fun <T, E> deliverSuccess(result: T, completionHandler: CompletionHandler?, completion: (Result<T, E>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        completion(Success(result))
    }
    else {
        val success = Success<T, E>(result)
        postOnFunction(completionHandler) {
            completion(success)
        }
    }
}
