/*
 * Forwards hide requests to the currently attached Delegate under one lock. A hide requested while
 * no delegate is attached is remembered. The next attach then replays it as a non-immediate hide.
 */
package uk.co.obtenix.mybentley.common.progress

object ProgressManager {
    interface Delegate {
        fun hide(hideImmediately: Boolean)
        fun setProgressText(progressText: String)
    }

    private var delegate: Delegate? = null

    @Synchronized
    fun attachDelegate(delegate: Delegate) {
        this.delegate = delegate

        if (pendingShow) {
            hide()
        }
    }

    @Synchronized
    fun detachDelegate(delegate: Delegate) {
        // Identity check, so a delegate that detaches late cannot clear a newer delegate that has
        // already been attached.
        if (this.delegate === delegate) {
            this.delegate = null
        }
    }

    // Set when hide was requested while no delegate was attached; replayed on attach.
    private var pendingShow = false

    @Synchronized
    fun hide(hideImmediately: Boolean = false) {
        delegate?.let {
            it.hide(hideImmediately)
            pendingShow = false
        } ?: run { pendingShow = true }
    }
}
