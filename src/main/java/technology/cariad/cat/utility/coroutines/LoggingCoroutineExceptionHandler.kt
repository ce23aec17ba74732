/*
 * Coroutine context element that logs uncaught coroutine exceptions with a message supplied lazily
 * by logMessage.
 */
package technology.cariad.cat.utility.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.utilityModuleName

/**
 * Coroutine exception handler logging the exception with the given log message. Exceptions are
 * re-thrown after logging.
 */
internal open class LoggingCoroutineExceptionHandler(val logMessage: () -> Any?) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        L.logError(utilityModuleName, exception) { "${logMessage()}" }
        // Rethrowing after logging keeps the failure from being swallowed, so it continues to the
        // coroutine machinery's own uncaught handling.
        throw exception
    }
}
