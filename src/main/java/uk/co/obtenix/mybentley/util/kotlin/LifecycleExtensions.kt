/*
 * Lifecycle helpers that move a LifecycleRegistry between states, make one lifecycle follow
 * another, and scope a Fragment property to its view. Stepping moves one state at a time using
 * ascendState or descendState. bindToLifecycle puts an observer on the parent that copies the
 * parent's state into this registry on every event, and unhooks it once this registry is
 * destroyed. destroyableLifecycleOf builds on that binding, and destroy() can end the child before
 * the parent does. viewLifecycle stores a value that is cleared whenever a view lifecycle is
 * destroyed.
 */
package uk.co.obtenix.mybentley.util.kotlin

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L

/**
 * Gives the next state up; DESTROYED and RESUMED have nothing above them, so they throw.
 */
internal fun Lifecycle.State.ascendState(): Lifecycle.State {
    return when (this) {
        Lifecycle.State.DESTROYED -> throw IllegalStateException("Cannot ascend from DESTROYED")
        Lifecycle.State.INITIALIZED -> Lifecycle.State.CREATED
        Lifecycle.State.CREATED -> Lifecycle.State.STARTED
        Lifecycle.State.STARTED -> Lifecycle.State.RESUMED
        Lifecycle.State.RESUMED -> throw IllegalStateException("Cannot ascend from RESUMED")
    }
}

/**
 * Sets each state in between, for example INITIALIZED to RESUMED goes through CREATED, STARTED and
 * RESUMED; it does nothing if the target is not above the current state.
 */
internal fun LifecycleRegistry.stepUpTo(newState: Lifecycle.State) {
    while (currentState < newState) {
        currentState = currentState.ascendState()
    }
}

/**
 * INITIALIZED and CREATED both drop straight to DESTROYED, and going down from DESTROYED throws.
 */
internal fun Lifecycle.State.descendState(): Lifecycle.State {
    return when (this) {
        Lifecycle.State.DESTROYED -> throw IllegalStateException("Cannot descend from DESTROYED")
        Lifecycle.State.INITIALIZED -> Lifecycle.State.DESTROYED
        Lifecycle.State.CREATED -> Lifecycle.State.DESTROYED
        Lifecycle.State.STARTED -> Lifecycle.State.CREATED
        Lifecycle.State.RESUMED -> Lifecycle.State.STARTED
    }
}

/**
 * RESUMED down to DESTROYED goes through STARTED, CREATED and DESTROYED; once the registry is at
 * or below the target, the loop ends at once.
 */
internal fun LifecycleRegistry.stepDownTo(newState: Lifecycle.State) {
    while (currentState > newState) {
        currentState = currentState.descendState()
    }
}

// Makes this lifecycle follow the state of the parent lifecycle owner until this lifecycle is destroyed.
internal fun LifecycleRegistry.bindToLifecycle(parentLifecycleOwner: LifecycleOwner) {
    val observer = LifecycleEventObserver { _, _ ->
        syncStateWithOwner(this, parentLifecycleOwner)
    }
    // The callback registered for DESTROYED removes the parent observer, so the parent stops
    // driving a finished child.
    addObserver(
        SpecificLifecycleStateObserver(Lifecycle.State.DESTROYED) {
            parentLifecycleOwner.lifecycle.removeObserver(observer)
        },
    )
    parentLifecycleOwner.lifecycle.addObserver(observer)
    // Copies the parent's current state straight away, without waiting for its next event.
    currentState = parentLifecycleOwner.lifecycle.currentState
}

private fun syncStateWithOwner(
    lifecycleRegistry: LifecycleRegistry,
    otherLifecycleOwner: LifecycleOwner,
) {
    // Once destroyed, this registry stays destroyed even when the parent sends more events.
    if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
        try {
            lifecycleRegistry.currentState =
                otherLifecycleOwner.lifecycle.currentState
        } catch (exception: IllegalStateException) {
            // A rejected state change is logged, so the exception does not propagate out of the
            // parent's event dispatch.
            L.logError(exception) { stateSetFailureMessage(otherLifecycleOwner) }
        }
    }
}

private fun stateSetFailureMessage(otherLifecycleOwner: LifecycleOwner): String {
    return "Trying to set the currentState of the lifecycle to: ${otherLifecycleOwner.lifecycle.currentState}"
}

internal fun LifecycleOwner.destroyableLifecycleOf(): DestroyableLifecycleOwner {
    return object : DestroyableLifecycleOwner {
        /**
         * The registry's owner is this wrapper object, and it starts in step with the receiver.
         */
        private val lifecycleRegistry = LifecycleRegistry(this)

        // Bound once the field is set: binding dispatches events that read `lifecycle`.
        init { lifecycleRegistry.bindToLifecycle(this@destroyableLifecycleOf) }

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry

        override fun destroy() {
            // Ends this lifecycle on its own; the DESTROYED guard in syncStateWithOwner stops
            // later parent events from bringing it back.
            lifecycleRegistry.stepDownTo(Lifecycle.State.DESTROYED)
        }
    }
}

internal fun Fragment.viewLifecycle(): ReadWriteProperty<Fragment, Any?> =
    object : ReadWriteProperty<Fragment, Any?>, DefaultLifecycleObserver {
        var viewValue: Any? = null

        init {
            val propertyObserver = this
            // Observing LiveData has to start on the main thread; each new non-null view lifecycle
            // gets this object as an observer, and the null sent when a view goes away is skipped.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                viewLifecycleOwnerLiveData.observe(this@viewLifecycle) {
                    it?.lifecycle?.addObserver(propertyObserver)
                }
            }
        }

        override fun getValue(
            thisRef: Fragment,
            property: KProperty<*>,
        ): Any? {
            // Null means "unset", so a value that was set to null also throws here.
            return viewValue ?: throw IllegalStateException("Called before onCreateView or after onDestroyView.")
        }

        override fun setValue(
            thisRef: Fragment,
            property: KProperty<*>,
            value: Any?,
        ) {
            this.viewValue = value
        }

        // Runs when the view lifecycle is destroyed, not the fragment's, so the value is gone
        // before the next view is created.
        override fun onDestroy(owner: LifecycleOwner) {
            viewValue = null
        }
    }
