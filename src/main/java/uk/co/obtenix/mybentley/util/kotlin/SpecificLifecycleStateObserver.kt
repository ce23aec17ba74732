/*
 * Runs a callback once, the first time a lifecycle event leaves its owner in the given state. The
 * observer unregisters itself before calling back, so later events never fire it again.
 */
package uk.co.obtenix.mybentley.util.kotlin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A callback class that can be used to set callbacks for `LifeCycle.Event` changes.
 */
class SpecificLifecycleStateObserver(private val state: Lifecycle.State, private val stateEntered: () -> Unit): LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (source.lifecycle.currentState == state) {
            source.lifecycle.removeObserver(this)
            stateEntered()
        }
    }
}
