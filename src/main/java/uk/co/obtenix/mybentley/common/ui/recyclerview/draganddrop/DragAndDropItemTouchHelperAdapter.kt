/*
 * Contract the drag callback uses to report moves, drag end and whether dragging is allowed.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.draganddrop

interface DragAndDropItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onDragEnded()
    fun canDrag(): Boolean
}
