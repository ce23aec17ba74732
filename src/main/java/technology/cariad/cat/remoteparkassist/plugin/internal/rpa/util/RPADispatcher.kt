/*
 * Implements the core's Dispatcher with Android handlers: park assist work runs on the RPA_HT
 * thread, I/O on RPA_IO_HT, and UI work on the main looper. Both background threads start at
 * construction. close and cancelAllDispatchJobs quit them, after which posts to them fail and are
 * only logged.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import java.io.Closeable

import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.DispatcherCancellable

internal class RPADispatcher: Dispatcher, Closeable {
    private var rpaHandlerThread = HandlerThread("RPA_HT").apply {
        start()
    }
    private val rpaHandler = Handler(rpaHandlerThread.looper)
    private var ioHandlerThread = HandlerThread("RPA_IO_HT").apply {
        start()
    }
    private var ioHandler = Handler(ioHandlerThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())
    internal var handlerThreadsAreTerminated: Boolean = false
        private set

    override fun close() {
        logDebug {
            "close()"
        }

        cancelAllDispatchJobs()
    }

    override fun cancelAllDispatchJobs() {
        logDebug {
            "cancelAllDispatchJobs()"
        }

        // quit drops pending messages, including delayed ones. The main looper is not touched, so
        // main-thread posts still run after cancelling.
        rpaHandlerThread.quit()
        ioHandlerThread.quit()

        handlerThreadsAreTerminated = true
    }

    override fun dispatchToMainThread(
        delayInMilliseconds: Long,
        function: () -> Unit
    ): DispatcherCancellable {
        // A fresh Runnable for each call gives every post its own identity, so the returned cancel
        // removes only this post even when the same function is dispatched twice.
        val r = Runnable { function() }
        val isSuccess = mainHandler.postDelayed(r, delayInMilliseconds)

        // postDelayed returns false once the looper is quitting. A handle is still returned in
        // that case, and cancelling it does nothing.
        if (!isSuccess) {
            logError {
                "dispatchToMainThread(): failed!"
            }
        }

        return DispatcherCancellable {
            mainHandler.removeCallbacks(r)
        }
    }

    override fun dispatchToIOThread(
        delayInMilliseconds: Long,
        function: () -> Unit
    ): DispatcherCancellable {
        val r = Runnable { function() }
        val isSuccess = ioHandler.postDelayed(r, delayInMilliseconds)

        if (!isSuccess) {
            logError {
                "dispatchToIOThread(): failed! HandlerThread already quit."
            }
        }

        return DispatcherCancellable {
            ioHandler.removeCallbacks(r)
        }
    }

    override fun dispatchToRPAThread(
        delayInMilliseconds: Long,
        function: () -> Unit
    ): DispatcherCancellable {
        val r = Runnable { function() }
        val isSuccess = rpaHandler.postDelayed(r, delayInMilliseconds)

        if (!isSuccess) {
            logError {
                "dispatchToRPAThread(): failed! HandlerThread already quit."
            }
        }

        return DispatcherCancellable {
            rpaHandler.removeCallbacks(r)
        }
    }
}
