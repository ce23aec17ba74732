/*
 * Base for view-based modules whose own lifecycle is driven by two sources: the parent owner's
 * resume, pause and destroy events, and the view attaching to or detaching from a window.
 * createView may run only once per instance; later calls fail the INITIALIZED check. Attaching
 * moves the module to STARTED, or straight to RESUMED when the parent is already resumed.
 * Detaching drops it back to CREATED, and destroy unhooks every listener and ends at DESTROYED.
 */
package uk.co.obtenix.mybentley.dashboard.ui.viewmodel

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import de.ixmevex.viewbinders.bindVisibility

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.ViewDashboardModule
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.stepDownTo
import uk.co.obtenix.mybentley.util.kotlin.stepUpTo

abstract class DefaultViewDashboardModule :
    ViewDashboardModule {

    open var view: View? = null
    override lateinit var uiPresenting: UIPresenting
    private var lifecycleOwner: LifecycleOwner? = null
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Generated once per instance and assigned to the created view.
     */
    open val viewId = View.generateViewId()

    abstract fun createView(parent: ViewGroup): View

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            // ON_RESUME is acted on only while STARTED, meaning the view is attached; a detached
            // module stays CREATED.
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {
                /* no-op */
            }
        }
    }

    override fun createView(
        parentContainer: ViewGroup,
        parentLifecycleOwner: LifecycleOwner,
        uiPresenting: UIPresenting
    ): View {
        lifecycleOwner = parentLifecycleOwner
        this.uiPresenting = uiPresenting
        parentLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        // A second call fails here because the first call moved the registry to CREATED.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Trying to re-use a DashboardView which already created a view" }
        val view = createView(parentContainer)
        this.view = view
        this.view?.id = viewId
        // CREATED must be reached before the attach listener is added, so that attach steps up
        // from CREATED.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        // lets the view be mapped back to its module
        view.setTag(R.id.tag_dashboard_module, this)

        onViewCreated()

        view.addOnAttachStateChangeListener(attachStateListener)

        view.bindVisibility(this, visibleBindable)

        return view
    }

    private fun resume() {
        if (lifecycle.currentState == Lifecycle.State.STARTED) {
            lifecycleRegistry.stepUpTo(Lifecycle.State.RESUMED)
        }
    }

    private fun pause() {
        lifecycleRegistry.stepDownTo(Lifecycle.State.STARTED)
    }

    private fun onViewAttached() {
        // If the parent is RESUMED at attach time, the module goes to RESUMED. If the parent is
        // only STARTED, the module stops at STARTED, and a later ON_RESUME lifts it through
        // resume().
        if (lifecycleOwner?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
            lifecycleRegistry.stepUpTo(Lifecycle.State.RESUMED)
        } else {
            lifecycleRegistry.stepUpTo(Lifecycle.State.STARTED)
        }
    }

    private fun onViewDetached() {
        // Dropping to CREATED lets a later re-attach step up again.
        lifecycleRegistry.stepDownTo(Lifecycle.State.CREATED)
    }

    private val attachStateListener: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = onViewAttached()

        override fun onViewDetachedFromWindow(v: View) = onViewDetached()
    }

    /**
     * Runs on the parent's ON_DESTROY. It clears the parent reference and the view so neither is
     * kept after teardown.
     */
    open fun destroy() {
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        view?.removeOnAttachStateChangeListener(attachStateListener)
        lifecycleRegistry.stepDownTo(Lifecycle.State.DESTROYED)
        lifecycleOwner = null
        view = null
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
}
