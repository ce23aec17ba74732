package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle

/**
 * Consumer input to the state machine.
 * Use this interface to report the lifecycle state of your app.
 */
interface LifecycleListening {
    /**
     * The Lifecycle has changed. See [Lifecycle] properties for further details.
     *
     * May be called more often than expected. Consider the lifecycle to have the value set whenever you call.
     */
    fun lifecycleChanged(lifecycle: Lifecycle)
}
