/*
 * Adapts a MapVisibleRectView to MapFragment.VisibleRectDelegate. It reads the behavior's inner
 * visible rect on every call and exposes the supplied change signal, so listeners know when to
 * read it again.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.graphics.Rect
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment

class MapVisibleRectDelegate(
    private val mapBoundsView: MapVisibleRectView,
    private val visibleRectChangedSignalEmitter: SignalEmitter
) : MapFragment.VisibleRectDelegate {
    override val visibleRect: Rect
        get() = mapBoundsView.behavior.getInnerVisibleRect()

    override val signalEmitter: SignalEmitter
        get() = visibleRectChangedSignalEmitter
}
