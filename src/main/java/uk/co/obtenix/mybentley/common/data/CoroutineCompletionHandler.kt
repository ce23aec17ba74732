/*
 * Combines a coroutine scope with a completion handler and exposes its Job and a reset operation.
 */
package uk.co.obtenix.mybentley.common.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import technology.cariad.cat.utility.completion.CompletionHandler

interface CoroutineCompletionHandler : CoroutineScope, CompletionHandler {
    fun reset()

    val job: Job
}
