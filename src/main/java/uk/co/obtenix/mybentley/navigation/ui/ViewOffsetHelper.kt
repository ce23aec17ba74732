/*
 * Holds a view at a set pixel offset from where its parent laid it out. Call onViewLayout after
 * every layout pass to record the laid-out top and left and re-apply both offsets.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Keeps a view offset from its laid-out position, re-applying the offsets after each layout.
 */
class ViewOffsetHelper(private val view: View) {
    var topAndBottomOffset = 0
    var leftAndRightOffset = 0
    private var layoutTop = 0
    private var layoutLeft = 0

    fun onViewLayout() {
        // Now grab the intended top
        layoutTop = view.top
        layoutLeft = view.left

        // And offset it as needed
        applyOffsets()
    }

    private fun applyOffsets() {
        // Moves the view by the wanted offset minus its current offset. For example, with
        // layoutTop 100, top now 110 and offset 20, the view moves by 20 - 10 = 10 and ends at
        // 120.
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.top - layoutTop))
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.left - layoutLeft))
    }

    /**
     * Set the top and bottom offset for this helper's view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    fun setTopAndBottomOffset(offset: Int): Boolean {
        if (topAndBottomOffset != offset) {
            topAndBottomOffset = offset
            applyOffsets()
            return true
        }
        return false
    }

    /**
     * Set the left and right offset for this helper's view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    fun setLeftAndRightOffset(offset: Int): Boolean {
        if (leftAndRightOffset != offset) {
            leftAndRightOffset = offset
            applyOffsets()
            return true
        }
        return false
    }
}
