/*
 * Lets a swipe callback ask which rows may be swiped, then remove them or offer undo.
 */
package uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete

interface SwipeToDeletableItemTouchHelperAdapter {

    fun isUndoEnabled(): Boolean
    fun isSwipeEnabled(): Boolean
    fun isSwipeable(swipedPosition: Int): Boolean
    fun showUndo(swipedPosition: Int)
    fun removeItem(swipedPosition: Int)
}
