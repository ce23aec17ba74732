/*
 * Reruns recompute on the main looper every tickInterval while endTime lies in the future or now.
 * onActive starts the loop by posting recompute, and onInactive stops it by clearing pending
 * callbacks and dropping the handler; running prevents a double start. wasExpired keeps the
 * previous tick's state so that one last tick runs just after the end time passes.
 */
package uk.co.obtenix.mybentley.observables

import android.os.Handler
import android.os.Looper
import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.ValueBindable
import java.time.Instant
import uk.co.obtenix.mybentley.util.kotlin.inFutureOrNow
import uk.co.obtenix.mybentley.util.kotlin.postDelayedAction

class CountdownBindable(
        val endTime: ValueBindable<Instant?>,
        val tickInterval: Long
) : DefaultDependentBindable() {
    private var wasExpired = false
    private var handler: Handler? = null
    private var running = false

    init {
        addDependency(endTime)
    }

    /**
     * Created lazily, so after setHandler(null) the next access builds a fresh Handler.
     */
    private val mainHandler: Handler?
        get() {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }

            return handler
        }

    override fun onActive() {
        super.onActive()
        setActive(true)
    }

    override fun onInactive() {
        super.onInactive()
        setActive(false)
    }

    private fun setHandler(value: Handler?) {
        if (value != handler) {
            mainHandler?.removeCallbacksAndMessages(null)
        }
        handler = value
    }

    private fun setActive(value: Boolean) {
        if (value != running) {
            if (value) {
                mainHandler?.post {
                    recompute()
                }
            } else {
                mainHandler?.run {
                    removeCallbacksAndMessages(null)
                }

                setHandler(null)
            }

            running = value
        }
    }

    override fun recompute() {
        val isExpired = endTime.value?.inFutureOrNow ?: false
        // Example: an endTime one second ahead gives isExpired true and a rescheduled tick; on the
        // first tick after it passes, isExpired is false but justExpired is true, so one final
        // tick runs and the next schedules nothing. A null endTime never schedules.
        val justExpired = wasExpired && !isExpired

        if (isExpired || justExpired) {
            mainHandler?.postDelayedAction(tickInterval) {
                recompute()
            }

            super.recompute()
        }

        wasExpired = isExpired
    }
}
