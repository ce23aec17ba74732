/*
 * Paints a solid strip of colour into the gap that opens while the item animator closes up rows.
 * onDraw acts only while an animator is running. It finds the views shifted up and down, turns
 * their edges into a vertical span, and fills that span across the full width of the list.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SwipeToDeleteItemDecoration(
    backgroundColor: Int
) : RecyclerView.ItemDecoration() {

    private val background: Drawable = ColorDrawable(backgroundColor)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val animator = parent.itemAnimator
        // Nothing is drawn when no animation is running, so the strip exists only while rows
        // slide.
        val isAnimating = animator != null && animator.isRunning
        if (isAnimating) {
            drawSwipeBackground(
                c,
                parent
            )
        }
        super.onDraw(c, parent, state)
    }

    private fun drawSwipeBackground(
        c: Canvas,
        parent: RecyclerView
    ) {
        // Get dimensions of the RecyclerView
        val width = parent.width

        val boundaryViews = findBoundaryViews(parent)
        // The pair comes back as (bottom, top), which is why it is unpacked in swapped order
        // below.
        val bounds = computeSwipeBounds(boundaryViews.first, boundaryViews.second)
        val bottom = bounds.first
        val top = bounds.second

        // Draw the background in the middle of the view(s) being swiped
        background.setBounds(0, top, width, bottom)
        background.draw(c)
    }

    private fun findBoundaryViews(recyclerView: RecyclerView): Pair<View?, View?> {
        var lastViewComingDown: View? = null
        var firstViewComingUp: View? = null
        // Iterate through all the visible views
        val childCount = recyclerView.layoutManager?.childCount ?: 0
        // A later child with negative translation replaces an earlier one, so the last such child
        // in layout order is kept; with positive translation, only the first is kept.
        for (i in 0 until childCount) {
            // Get the view
            val child = recyclerView.layoutManager?.getChildAt(i) ?: continue
            // Check if they're moving up or down and assign as needed.
            if (child.translationY < 0) {
                lastViewComingDown = child
            } else if (child.translationY > 0) {
                if (firstViewComingUp == null) {
                    firstViewComingUp = child
                }
            }
        }
        return Pair(lastViewComingDown, firstViewComingUp)
    }

    // Returns the bounds as (bottom, top)
    private fun computeSwipeBounds(lastViewComingDown: View?, firstViewComingUp: View?): Pair<Int, Int> {
        var top = 0
        var bottom = 0
        // If neither view is found, both values stay 0 and an empty band is drawn.
        when {
            lastViewComingDown != null && firstViewComingUp != null -> {
                // The span runs from the drawn bottom of the upper view to the drawn top of the
                // lower one: a bottom of 300 with translationY -40 gives top 260, and a top of 400
                // with translationY 60 gives bottom 460.
                top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
            }
            // When only one side moves, the span runs between that view's laid-out edge and its
            // drawn edge.
            lastViewComingDown != null -> {
                top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                bottom = lastViewComingDown.bottom
            }
            firstViewComingUp != null -> {
                top = firstViewComingUp.top
                bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
            }
        }
        return Pair(bottom, top)
    }
}
