/*
 * Runs all GenX work serially on one dedicated HandlerThread via a Handler bound to its looper.
 * Fire-and-forget and delayed tasks are wrapped so that a thrown error is logged instead of
 * escaping. The suspending variants post the work and suspend the caller until it finishes on the
 * dispatcher thread, then hand back a Result. The delayed overload sends native function pointers
 * back into native code through nativeExecute. close() ends the thread, after which posted work no
 * longer runs.
 */
package technology.cariad.cat.genx

import android.os.Handler
import android.os.HandlerThread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

class GenXDispatcherImpl : GenXDispatcher {

    /**
     * The thread is started during construction so its looper exists before the Handler below is
     * created.
     */
    private val handlerThread = HandlerThread("GenX.Dispatcher").also {
        it.start()
    }

    /**
     * Tasks posted here run one at a time, in post order for equal delays.
     */
    private val handler = Handler(handlerThread.looper)

    override fun dispatch(function: () -> Unit) {
        handler.post {
            // Catching every Throwable keeps one failing task from killing the looper thread and
            // the tasks queued behind it.
            try {
                function()
            } catch (error: Throwable) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "dispatch(): Caught unexpected error" },
                        error,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }
        }
    }

    override fun dispatch(nativeFunc: Long, delayMs: Long, context: Long) {
        // The raw millisecond count becomes a Duration and is converted back when posted, so
        // delayMs = 250 schedules the native call 250 ms later.
        dispatch(delayMs.milliseconds) {
            nativeExecute(nativeFunc, context)
        }
    }

    private fun dispatch(delay: Duration, function: () -> Unit) {
        handler.postDelayed({
            try {
                function()
            } catch (error: Throwable) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "dispatch(): Caught unexpected error" },
                        error,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }
        }, delay.inWholeMilliseconds)
    }

    override fun close() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "close()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        // quitSafely lets messages already due finish but drops delayed ones not yet due, and
        // later posts are not run.
        handlerThread.quitSafely()
    }

    override suspend fun <T> dispatch(function: () -> Result<T>): Result<T> =
        suspendCoroutine { continuation ->
            handler.post {
                // The outer runCatching is unwrapped by resumeWith: a Result returned by function
                // reaches the caller unchanged, while an exception thrown by function is rethrown
                // in the suspended caller.
                continuation.resumeWith(
                    runCatching {
                        function()
                    }
                )
            }
        }

    // Failures of [function] are returned inside the result instead of being thrown.
    override suspend fun <T> dispatchCatching(function: () -> T): Result<T> =
        suspendCoroutine { continuation ->
            handler.post {
                // Unlike the overload above, the whole runCatching result is delivered as the
                // value.
                continuation.resume(
                    runCatching {
                        function()
                    }
                )
            }
        }
}
