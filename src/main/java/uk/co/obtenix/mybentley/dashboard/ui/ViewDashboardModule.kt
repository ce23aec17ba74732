/*
 * Contract for dashboard modules that render a classic Android View instead of Compose content.
 * Each module is its own lifecycle owner and coroutine scope.
 */
package uk.co.obtenix.mybentley.dashboard.ui

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate

interface ViewDashboardModule : DashboardModule, LifecycleOwner, UIPresentingDelegate, CoroutineScope {
    /**
     * Coroutines launched on the module use its own lifecycle's scope, so they are cancelled once
     * that lifecycle is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycle.coroutineScope.coroutineContext

    /**
     * Builds the module's view inside the given container, taking the parent's lifecycle owner and
     * presenter.
     */
    fun createView(
        parentContainer: ViewGroup,
        parentLifecycleOwner: LifecycleOwner,
        uiPresenting: UIPresenting
    ): View

    /**
     * Hook run after the view exists; it does nothing by default.
     */
    fun onViewCreated() {}
}
