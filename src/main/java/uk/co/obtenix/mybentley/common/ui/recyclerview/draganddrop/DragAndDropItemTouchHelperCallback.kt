/*
 * Lets the user reorder list rows by dragging, forwarding each move and the end of a drag to a
 * DragAndDropItemTouchHelperAdapter. The adapter decides whether long-press dragging starts, and
 * swiping is turned off. onSelectedChanged detects the end of a drag from changes in action state.
 * onChildDraw and clearView share a flag, so the elevation read from resources is not passed again
 * right after clearView passes 0.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop

import android.graphics.Canvas
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R

open class DragAndDropItemTouchHelperCallback(private val adapter: DragAndDropItemTouchHelperAdapter) :
    ItemTouchHelper.Callback() {

    /**
     * Set by clearView and consumed by the next onChildDraw, which then returns early.
     */
    private var skipNextElevation: Boolean = false
    /**
     * The previous action state, so onSelectedChanged can see a transition out of dragging. It
     * starts at 0, which is ACTION_STATE_IDLE.
     */
    private var dragState: Int = 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        L.logDebug { onMoveLogMessage(recyclerView, viewHolder, target) }
        adapter.onItemMove(
            fromPosition = viewHolder.adapterPosition,
            toPosition = target.adapterPosition
        )
        // Always accepts the move after passing both adapter positions to the adapter.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {} // no-op

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int
        = ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.START or ItemTouchHelper.END
        )

    /**
     * Asks adapter.canDrag() each time, so long-press dragging can be switched on and off at run
     * time.
     */
    override fun isLongPressDragEnabled(): Boolean = adapter.canDrag()

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val elevation = ApplicationContextProvider.applicationContext
            .resources
            .getDimension(R.dimen.drag_item_elevation)
        // Right after clearView, one draw pass skips the setElevation call, so the 0 passed there is not
        // replaced at once.
        if (skipNextElevation) {
            skipNextElevation = false
            return
        }
        ViewCompat.setElevation(viewHolder.itemView, elevation)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        L.logDebug { onSelectedChangedLogMessage(viewHolder, actionState) }

        // Fires onDragEnded once per drag. DRAG followed by IDLE calls it, while IDLE followed by
        // IDLE does not, because dragState was not DRAG.
        if (dragState == ItemTouchHelper.ACTION_STATE_DRAG
            && (actionState == ItemTouchHelper.ACTION_STATE_IDLE || actionState == ItemTouchHelper.ACTION_STATE_SWIPE)) {
            adapter.onDragEnded()
        }
        // Updated after the check so that the comparison above sees the previous state.
        dragState = actionState
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        ViewCompat.setElevation(viewHolder.itemView, 0.toFloat())
        // Raised after the reset so the following onChildDraw returns before calling setElevation with the
        // resource elevation.
        skipNextElevation = true
    }

    private fun onMoveLogMessage(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder?,
        target: RecyclerView.ViewHolder?
    ) =
        "onMove() called with: recyclerView = [$recyclerView], viewHolder = [$viewHolder], target = [$target]"

    private fun onSelectedChangedLogMessage(viewHolder: RecyclerView.ViewHolder?, actionState: Int) =
        "onSelectedChanged() called with: viewHolder = [$viewHolder], actionState = [$actionState]"
}
