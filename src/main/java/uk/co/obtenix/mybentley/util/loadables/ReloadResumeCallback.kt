/*
 * Adapts a suspended coroutine to a plain result callback: calling the object with a Result
 * resumes the continuation with that Result, so it should be called at most once.
 */
package uk.co.obtenix.mybentley.util.loadables

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result

internal class ReloadResumeCallback(val continuation: Continuation<Any?>) : (Result<Any, SDKError>) -> Unit {

    fun resume(result: Result<Any, SDKError>) {
        continuation.resume(result)
    }

    override fun invoke(result: Result<Any, SDKError>) {
        resume(result)
    }
}
