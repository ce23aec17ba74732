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
 * Coroutine exception handler logging the exception with the given log message. The exception ends
 * here, so a failing coroutine does not take down the process.
 */
internal open class LoggingCoroutineExceptionHandler(val logMessage: () -> Any?) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        L.logError(utilityModuleName, exception) { "${logMessage()}" }
    }
}
