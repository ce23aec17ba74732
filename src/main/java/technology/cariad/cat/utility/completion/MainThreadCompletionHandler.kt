/*
 * Singleton that queues runnables onto the Android main looper through one Handler, created when
 * the object is first used.
 */
package technology.cariad.cat.utility.completion

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * Completion handler running on main-thread.
 */
internal object MainThreadCompletionHandler : CompletionHandler {

    /**
     * Mainloop to exec runnables on main-thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun post(runnable: Runnable) {
        // Handler.post returns false if the looper is quitting, and that result is ignored here.
        mainHandler.post(runnable)
    }

    override fun postDelayed(delay: Long, timeUnit: TimeUnit, runnable: Runnable) {
        return
    }
}
