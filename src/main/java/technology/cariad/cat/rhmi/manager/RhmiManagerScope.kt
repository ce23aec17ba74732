/*
 * Builds the context for RhmiManager coroutines from the manager's base context, a coroutine name,
 * a dispatcher and the logging exception handler.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class RhmiManagerScope : CoroutineScope {
    /**
     * Later elements replace earlier ones with the same key, so these override any name or handler
     * in the manager job.
     */
    override val coroutineContext = RhmiManager.scopeJob +
            CoroutineName("RhmiManager") +
            Dispatchers.IO +
            RhmiManagerExceptionHandler(CoroutineExceptionHandler.Key, this)
}
