/*
 * A coroutine context element that logs an uncaught coroutine exception at error level, tagged
 * with the manager's class and the current thread name. The caller passes the key. It must be
 * CoroutineExceptionHandler.Key for the coroutine context to find this element as its exception
 * handler.
 */
package technology.cariad.cat.car2phone.pairing

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal class PairingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: PairingManagerImpl,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val message = LogMessage(
            "Car2PhonePairing",
            LogLevel.Error,
            CoroutineUncaughtMessage,
            exception,
            manager.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
        LCCLog.log(message)
    }
}
