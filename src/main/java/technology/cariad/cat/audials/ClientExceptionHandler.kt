/*
 * Acts as a coroutine exception handler for an Audials client. It logs each uncaught coroutine
 * exception at error level under the "Audials" tag, together with the client's class and the name
 * of the current thread, and then rethrows it.
 */
package technology.cariad.cat.audials

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Because it is keyed as CoroutineExceptionHandler, adding it to a context replaces any other
 * handler already there.
 */
class ClientExceptionHandler(
    private val client: Audials.Client
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        LCCLog.log(
            LogMessage(
                "Audials",
                LogLevel.Error,
                { "Unhandled coroutine exception" },
                exception,
                client.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // Rethrowing means logging never swallows the failure: the exception still leaves this
        // handler after it has been recorded.
        throw exception
    }
}
