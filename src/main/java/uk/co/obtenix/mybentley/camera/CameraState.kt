/*
 * Gives CameraX its own LifecycleOwner that follows a parent lifecycle and can also be resumed
 * directly. It starts at CREATED, goes to RESUMED or back to CREATED as the parent resumes and
 * pauses, and steps down to DESTROYED with the parent. After that, onResume and onPause do
 * nothing.
 */
package uk.co.obtenix.mybentley.camera

import androidx.camera.core.Camera
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import uk.co.obtenix.mybentley.util.kotlin.SpecificLifecycleStateObserver
import uk.co.obtenix.mybentley.util.kotlin.stepDownTo
import uk.co.obtenix.mybentley.util.kotlin.stepUpTo

class CameraState(private val parentLifecycle: Lifecycle) : LifecycleOwner {

    /**
     * Compose state, so UI that reads camera recomposes when startCamera assigns it.
     */
    var camera: Camera? by mutableStateOf<Camera?>(null)

    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED

        // Mirrors the parent's resume and pause onto the camera lifecycle
        val eventsObserver = LifecycleEventObserver { _, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                else -> Unit
            }
        }

        parentLifecycle.addObserver(eventsObserver)
        parentLifecycle.addObserver(
            SpecificLifecycleStateObserver(Lifecycle.State.DESTROYED, {
                lifecycleRegistry.stepDownTo(Lifecycle.State.DESTROYED)
                // After destruction, the resume and pause observer is removed, so later parent
                // events no longer reach the registry.
                parentLifecycle.removeObserver(eventsObserver)
            })
        )
    }

    fun onResume() {
        // DESTROYED is final for a LifecycleRegistry, and this check stops a late resume or pause
        // from trying to leave it.
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.stepUpTo(Lifecycle.State.RESUMED)
        }
    }

    fun onPause() {
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.stepDownTo(Lifecycle.State.CREATED)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry
}
