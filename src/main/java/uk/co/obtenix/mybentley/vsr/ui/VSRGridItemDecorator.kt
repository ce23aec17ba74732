/*
 * Spaces the items of a grid RecyclerView evenly: each item's offsets come from its position and
 * the column count, and the first row gets no top gap.
 */
package uk.co.obtenix.mybentley.vsr.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.obtenix.mybentley.ui.dpToPx

class VSRGridItemDecorator(
    private val context: Context,
    private val spacingDp: Int,
    private val gridSize: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Example: 16 px spacing and gridSize 3 give 5 px per column, so rows after the first get
        // 15 px on top, column 0 gets left 0 and right 10, and column 2 gets left 10 and right 0.
        val spacingPx = spacingDp.dpToPx(context)
        // Spacing share per column, at least one pixel
        val spacingDiv = if (spacingPx > gridSize) spacingPx / gridSize else 1

        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = layoutParams.absoluteAdapterPosition

        outRect.top = if (position < gridSize) 0 else spacingDiv * gridSize
        outRect.bottom = 0
        val column = position % gridSize
        outRect.left = column * spacingDiv
        outRect.right = (gridSize - column - 1) * spacingDiv
    }
}
