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

fun deliverValue(value: Any?, completionHandler: CompletionHandler, completion: (Any?) -> Unit) {
    // The == check is equality with the WorkerHandler object, so every other handler takes the
    // posting branch.
    if (completionHandler == WorkerHandler) {
        completion(value)
    }
    else {
        completionHandler.postOnFunction {
            completion(value)
        }
    }
}

fun deliverFailure(error: Any?, completionHandler: CompletionHandler, resultHandler: (Result<Any?>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        resultHandler(Failure(error))
    }
    else {
        // The Failure is built before posting, so the posted closure captures a finished object.
        val failure = Failure(error)
        completionHandler.postOnFunction {
            resultHandler(failure)
        }
    }
}

fun deliverResult(result: Result<Any?>, completionHandler: CompletionHandler, resultHandler: (Result<Any?>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        resultHandler(result)
    }
    else {
        completionHandler.postOnFunction {
            resultHandler(result)
        }
    }
}

fun deliverSuccess(value: Any?, completionHandler: CompletionHandler, resultHandler: (Result<Any?>) -> Unit) {
    if (completionHandler == WorkerHandler) {
        resultHandler(Success(value))
    }
    else {
        val success = Success(value)
        completionHandler.postOnFunction {
            resultHandler(success)
        }
    }
}
