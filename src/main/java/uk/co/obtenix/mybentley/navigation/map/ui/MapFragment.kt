/*
 * A base fragment for map screens that queues work until a map controller is ready and works out
 * how much of the map is covered by overlays. Callers register through whenMapReady, and
 * onMapControllerReady runs every queued callback and then empties the queue. DefaultVisibleRect
 * takes the visible area from an optional delegate or from the root view and turns it into
 * padding, adding the bottom offset that the map button controller publishes.
 */
package uk.co.obtenix.mybentley.navigation.map.ui

import android.graphics.Rect
import android.view.View
import uk.co.obtenix.mybentley.common.signal.ProxySignalEmitter
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel

abstract class MapFragment<MC : MapController<*>, MapView : View, VM : ViewModel> :
    AppViewModelFragment<VM>() {

    var rootView: View? = null
    val defaultVisibleRect = DefaultVisibleRect()
    private val pendingCallbacks = mutableListOf<(MapController<*>) -> Unit>()
    abstract val mapController: MC?

    abstract val isMapReady: Boolean

    /**
     * If the map is ready but mapController is null, the callback is neither run nor queued.
     */
    fun whenMapReady(mapControllerInitCallback: (MapController<*>) -> Unit) {
        if (isMapReady) {
            mapController?.let {
                mapControllerInitCallback.invoke(it)
            }
        } else {
            pendingCallbacks.add(mapControllerInitCallback)
        }
    }

    fun onMapControllerReady(mapController: MapController<*>) {
        pendingCallbacks.forEach {
            it.invoke(mapController)
        }
        pendingCallbacks.clear()
    }

    fun removeMapReadyCallback(mapControllerInitCallback: (MapController<*>) -> Unit) {
        // Removal matches only the same lambda instance that was passed to whenMapReady.
        pendingCallbacks.remove(mapControllerInitCallback)
    }

    fun setVisibleRectDelegate(delegate: VisibleRectDelegate?) {
        defaultVisibleRect.setDelegate(delegate)
    }

    inner class DefaultVisibleRect : VisibleRectDelegate {
        override val signalEmitter = ProxySignalEmitter()

        private var delegate: VisibleRectDelegate? = null

        /**
         * Example: a 1080x1920 view with visible rect (0, 200, 1080, 1920) gives padding (0, 200,
         * 0, 0); because the rect's bottom equals the height, a buttons offset of 344 makes the
         * bottom padding 344.
         */
        fun computePadding(): Padding {
            var padding = Padding(0, 0, 0, 0)
            val view = rootView
            if (view != null) {
                if (view.width > 0 && view.height > 0) {
                    val visibleRect = visibleRect
                    padding = padding.copy(
                        left = visibleRect.left,
                        top = visibleRect.top,
                        right = view.width - visibleRect.right,
                        bottom = view.height - visibleRect.bottom,
                    )
                }

                // Add the map buttons' offset when the visible rect reaches the view's bottom edge
                if (visibleRect.bottom == view.height) {
                    // Assumes the fragment's viewModel is a MapViewViewModel; the cast fails
                    // otherwise.
                    padding = padding.copy(bottom = padding.bottom + (viewModel as MapViewViewModel).zoomLevel.value)
                }
            }
            return padding
        }

        override val visibleRect: Rect
            get() {
                // Falls back from the delegate's rect to the root view's bounds in its parent's
                // coordinates, then to an empty Rect.
                return delegate?.visibleRect
                    ?: rootView?.let { view -> Rect(view.left, view.top, view.right, view.bottom) }
                    ?: Rect()
            }

        fun setDelegate(delegate: VisibleRectDelegate?) {
            this.delegate = delegate
            // Passing null stops delegating the rect but leaves the emitter's current source
            // unchanged.
            delegate?.let {
                signalEmitter.current = it.signalEmitter
            }
        }
    }

    interface VisibleRectDelegate {
        val visibleRect: Rect?
        val signalEmitter: SignalEmitter
    }
}
