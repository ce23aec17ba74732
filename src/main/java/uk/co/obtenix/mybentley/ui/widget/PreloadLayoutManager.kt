/*
 * Makes a vertical list lay out extra space beyond the visible area, equal to the summed heights
 * of its first few items. After each layout pass it measures up to preloadAmount items from the
 * start of the adapter and keeps the largest total seen so far. calculateExtraLayoutSpace then
 * applies that figure to both ends.
 */
package uk.co.obtenix.mybentley.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min

/**
 * [LinearLayoutManager] which preloads an assured number of entries of UI Objects.
 *
 * @property context [Context] instance.
 * @property recyclerView [RecyclerView] instance.
 * @property preloadAmount [Int] amount to preload.
 */
class PreloadLayoutManager(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val preloadAmount: Int
) :
    LinearLayoutManager(context) {

    /**
     * [Int] preload height.
     */
    var preloadHeight = 0

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {

        // Index 0 is extra space before the visible items and index 1 is extra space after them;
        // both get the same value.
        extraLayoutSpace[0] = preloadHeight
        extraLayoutSpace[1] = preloadHeight
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)

        // The count is capped by the adapter size: 3 items with preloadAmount 5 measures only
        // indices 0..2. With no adapter the cap is 0 and the loop is skipped.
        val rangeEnd = min(recyclerView.adapter?.itemCount ?: 0, preloadAmount)

        var total = 0

        for (i in 0 until rangeEnd) {

            // Positions without a view holder add 0, so the total can be smaller than the
            // real height of those rows.
            total += recyclerView.findViewHolderForAdapterPosition(i)?.itemView?.measuredHeight ?: 0
        }

        // The value only ever grows, so a later pass with fewer or shorter items never shrinks the
        // extra space.
        if (preloadHeight < total) {

            preloadHeight = total
        }
    }
}
