/*
 * Keeps a child view's offset across layouts. Each onLayoutChild first lets the parent lay out the
 * child, creates a ViewOffsetHelper for it on first use and refreshes it, then applies any offset
 * requested before the first layout. Subclasses change how the child is placed by overriding
 * layoutChild.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * The default implementation to control the pixel offset of a view
 */
open class ViewOffsetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<V>(context, attrs) {

    /**
     * The [ViewOffsetHelper] that is responsible for setting top/bottom
     * and left/right view offsets. This control the view geometry
     */
    private var viewOffsetHelper: ViewOffsetHelper? = null

    /**
     * Offsets requested while no helper exists yet. Zero also means nothing is pending, so a
     * pending offset of 0 is never applied.
     */
    private var pendingTopOffset = 0
    private var pendingLeftOffset = 0

    /**
     * Returns the top offset of the provided child.
     */
    fun getTopOffset(): Int {
        // Before the first layout there is no helper, so this reports 0 even if a pending offset
        // has been requested.
        return viewOffsetHelper?.topAndBottomOffset ?: 0
    }

    /**
     * Sets the top offset of the provided child. If the child has not been laid out yet,
     * the offset is applied on the next layout.
     */
    fun setTopOffset(offset: Int): Boolean {
        // Once laid out, the helper applies the offset at once and its result is returned. Before
        // that the value is stored and false is returned; for example, setTopOffset(40) before
        // layout returns false and 40 is applied on the next onLayoutChild.
        if (viewOffsetHelper != null) {
            return viewOffsetHelper?.setTopAndBottomOffset(offset) ?: false
        } else {
            pendingTopOffset = offset
        }
        return false
    }

    /**
     * Default implementation of [CoordinatorLayout.Behavior.onLayoutChild] which
     * layouts the child as normal.
     */
    protected open fun layoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int) {
        // Let the parent lay it out by default
        parent.onLayoutChild(child, layoutDirection)
    }

    /**
     * The helper is created only once, and onViewLayout runs after the parent's layout so the
     * helper records the freshly placed position before pending offsets are applied on top.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        // Now let the parent lay it out
        layoutChild(parent, child, layoutDirection)
        // Create the helper, if needed
        if (viewOffsetHelper == null) {
            viewOffsetHelper = ViewOffsetHelper(child)
        }
        // Make sure we update the offsets in case layout affected it,
        // and then apply pending offsets
        viewOffsetHelper?.onViewLayout()
        // Pending values are cleared after use so each is applied only once.
        if (pendingTopOffset != 0) {
            viewOffsetHelper?.setTopAndBottomOffset(pendingTopOffset)
            pendingTopOffset = 0
        }
        if (pendingLeftOffset != 0) {
            viewOffsetHelper?.setLeftAndRightOffset(pendingLeftOffset)
            pendingLeftOffset = 0
        }
        // Always report the child as laid out
        return true
    }
}
