/*
 * Runs a one-off callback when the observed lifecycle lands on a given state, then detaches.
 */
package de.ixmevex.bindables

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Automatically removed when lifecycle-owner is in removeInState.
 */
internal class RemoveLifecycleObserver(private val removeInState: Lifecycle.State, private val removeCallback: () -> Unit) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Exact equality, checked on every event, so it fires only when an event leaves the
        // lifecycle in exactly removeInState.
        if (removeInState == source.lifecycle.currentState) {
            removeCallback()
            source.lifecycle.removeObserver(this)
        }
    }
}
