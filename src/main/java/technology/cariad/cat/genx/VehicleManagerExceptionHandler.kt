/*
 * Serves as the vehicle manager's coroutine exception handler: every exception it receives is
 * logged at error level under the GenX tag and then rethrown, so the failure keeps propagating.
 */
package technology.cariad.cat.genx

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Logs exceptions that reach the vehicle manager's coroutine exception handler and rethrows them.
 */
internal class VehicleManagerExceptionHandler
(
    key: CoroutineExceptionHandler.Key,
    private val manager: VehicleManagerImpl,
): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The entry records the current thread's name and a class derived from the manager, so the
        // log shows where the exception surfaced.
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Error,
                UncaughtExceptionMessage,
                exception,
                manager.correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        // Rethrowing means the handler never swallows the failure; the exception leaves
        // handleException on the calling thread.
        throw exception
    }
}
