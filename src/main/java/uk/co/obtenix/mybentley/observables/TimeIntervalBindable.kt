/*
 * Calls recompute() once per tick on the main looper while ticking is on: onActive() turns ticking
 * on and onInactive() turns it off. Each tick reposts scheduleTick after the interval before
 * calling recompute(). Stopping discards the handler together with its pending posts.
 */
package uk.co.obtenix.mybentley.observables

import android.os.Handler
import android.os.Looper
import de.ixmevex.bindables.DefaultBindable
import uk.co.obtenix.mybentley.util.kotlin.postDelayedAction

open class TimeIntervalBindable(private val tick: Long) : DefaultBindable() {
    private fun getHandler(): Handler? {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler
    }

    private fun setHandler(handler: Handler?) {
        if (handler != this.handler) {
            // Clears pending ticks on the old handler before it is replaced; getHandler() creates
            // a handler first if none exists yet.
            getHandler()?.removeCallbacksAndMessages(null)
        }
        this.handler = handler
    }

    private fun setTicking(ticking: Boolean) {
        // Acting only on a change keeps a second start from posting a parallel tick chain.
        if (ticking != this.ticking) {
            if (ticking) {
                getHandler()?.post {
                    scheduleTick()
                }
            } else {
                setHandler(null)
            }
            this.ticking = ticking
        }
    }

    fun scheduleTick() {
        this.getHandler()?.postDelayedAction(this.tick, this::scheduleTick)

        recompute()
    }

    // Lifecycle

    override fun onActive() {
        super.onActive()
        this.setTicking(true)
    }

    override fun onInactive() {
        super.onInactive()
        this.setTicking(false)
    }

    private var handler: Handler? = null
    private var ticking = false
}
