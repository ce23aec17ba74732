/*
 * Coroutine exception handler for WifiScope that logs an uncaught exception as a Reachability
 * warning attributed to the scope and then rethrows it, so the failure is recorded without being
 * swallowed here.
 */
package technology.cariad.cat.reachability

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import technology.cariad.cat.lcclog.logWarn

internal class WifiScopeExceptionHandler(
    private val scope: WifiScope
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        scope.logWarn(
            "Reachability",
            exception,
            CoroutineExceptionMessage
        )

        throw exception
    }
}
