/*
 * Drives swipe-to-delete for a RecyclerView through ItemTouchHelper, and asks the adapter contract
 * which rows may move and what a finished swipe does. getMovementFlags checks each row by its
 * position and isSwipeable, isItemViewSwipeEnabled switches swiping on or off for the whole list,
 * and drag is turned off. During a swipe, onChildDraw paints a coloured background behind the row
 * and a tinted delete icon on the side the row uncovers, then lets the base class move the row.
 * When a swipe completes, onSwiped passes the position to showUndo or to removeItem, depending on
 * isUndoEnabled.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.resolveString

class SwipeToDeletableItemTouchHelperCallback(
    context: Context,
    private val swipeToDeletableAdapter: SwipeToDeletableItemTouchHelperAdapter,
    private var swipeFlags: Int,
    itemBackground: Int = R.color.swipe_to_delete_background
) : ItemTouchHelper.Callback() {

    companion object

    /**
     * The colour is resolved once from the passed context; itemBackground is a colour resource id
     * and defaults to the swipe-to-delete background.
     */
    private val background = ColorDrawable(ContextCompat.getColor(context, itemBackground))
    /**
     * The icon and its tint come from the application context, not the passed one; if the icon is
     * null, only the background is drawn.
     */
    private val icon: Drawable? = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        R.drawable.ic_swipe_delete
    )
    private val iconTint = ApplicationContextProvider.applicationContext
        .resources.getColor(R.color.swipe_to_delete_icon_tint, null)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val adapterPosition = viewHolder.adapterPosition
        // A negative position means the holder is no longer bound to an adapter row, so nothing is
        // removed and only a log entry is written.
        if (adapterPosition >= 0) {
            if (swipeToDeletableAdapter.isUndoEnabled()) {
                swipeToDeletableAdapter.showUndo(adapterPosition)
            } else {
                swipeToDeletableAdapter.removeItem(adapterPosition)
            }
        } else {
            L.logWarn {
                "onSwiped: adapterPosition is -1"
            }
        }
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val position = viewHolder.adapterPosition
        // Returning 0 blocks all movement for this row, so an unbound holder or a row the adapter
        // refuses cannot be swiped.
        return if (position < 0 || !swipeToDeletableAdapter.isSwipeable(position)) {
            0
        } else {
            // Default to swiping in both horizontal directions
            if (swipeFlags == 0) {
                // The default is written back into swipeFlags, so later calls reuse it instead of
                // recomputing it.
                swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
            }

            // The drag flags are 0, so rows can be swiped but never dragged to a new place.
            makeMovementFlags(0, swipeFlags)
        }
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A row must travel past 45% of its width before a swipe counts.
        return 0.45f
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // A fling faster than 200 pixels per second also completes the swipe, even below the
        // distance threshold.
        return 200f
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return swipeToDeletableAdapter.isSwipeEnabled()
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // This is set on every draw call, in every action state, not only while swiping.
        itemView.contentDescription = resolveString(R.string.swipe_to_delete_content_description)

        val isSwipeMovement = actionState == ItemTouchHelper.ACTION_STATE_SWIPE
        val hasValidPosition = viewHolder.adapterPosition != RecyclerView.NO_POSITION
        if (hasValidPosition && isSwipeMovement) {
            val itemViewTop = itemView.top
            val itemViewBottom = itemView.bottom

            val itemViewLeft = itemView.left
            val itemViewRight = itemView.right

            // The background covers the whole row; the row is drawn over it and shows it only
            // where it has slid away.
            background.setBounds(itemViewLeft, itemViewTop, itemViewRight, itemViewBottom)
            background.draw(canvas)

            icon?.let {
                // The margin centres the icon vertically and uses the same gap horizontally: a
                // 100px row with a 24px icon gives a margin of 38, so the icon sits 38px in from
                // the uncovered edge.
                val margin = (itemView.height - it.intrinsicHeight) / 2
                val top = itemView.top + (itemView.height - it.intrinsicHeight) / 2
                val bottom = top + it.intrinsicHeight
                when {
                    // Swiping right uncovers the left edge, so the icon is placed against it.
                    dX > 0 -> { // Swiping to the right
                        val left = itemView.left + margin
                        val right = left + it.intrinsicWidth
                        it.setBounds(left, top, right, bottom)
                        // Color the icon
                        it.setTint(iconTint)
                        it.draw(canvas)
                    }
                    // Swiping left places the icon against the right edge; when dX is exactly 0,
                    // no icon is drawn.
                    dX < 0 -> { // Swiping to the left
                        val left = itemView.right - margin - it.intrinsicWidth
                        val right = itemView.right - margin
                        it.setBounds(left, top, right, bottom)
                        // Color the icon
                        it.setTint(iconTint)
                        it.draw(canvas)
                    }
                }
            }
        }

        // The base call applies the dX translation to the row; without it the row would not follow
        // the finger.
        super.onChildDraw(
            canvas,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }
}
