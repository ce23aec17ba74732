/*
 * Holds an ItemTouchHelper and hands it a view holder through its startDrag method when onStartDrag is
 * called.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class StartDragListener(private val touchHelper: ItemTouchHelper) {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }
}
