/*
 * Runs a Runnable on the main thread. On the main thread it runs inline; on any other thread it is
 * posted to the main looper, so the call returns before the Runnable has run.
 */
package uk.co.obtenix.mybentley.navigation

import android.os.Handler
import android.os.Looper

object UIThreadUtil {
    fun runOnUiThread(runnable: Runnable) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            val handler = Handler(Looper.getMainLooper())
            handler.post(runnable)
        } else {
            runnable.run()
        }
    }
}
