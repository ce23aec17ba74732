/*
 * Logs uncaught exceptions from coroutines in RhmiManagerScope as warnings under the "RHMIService"
 * tag, with the scope passed to logWarn.
 */
package technology.cariad.cat.rhmi.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import technology.cariad.cat.lcclog.logWarn

internal class RhmiManagerExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val scope: RhmiManagerScope
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val logMessage: () -> String = {
            "RhmiManager.handleException(): Uncaught exception occurred in coroutines"
        }
        scope.logWarn("RHMIService", exception, logMessage)
    }
}
