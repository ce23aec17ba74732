/*
 * Models the five bottom sheet states. The stable flag marks the three resting states, while
 * Dragging and Settling are transitional.
 */
package uk.co.obtenix.mybentley.ui

sealed class BottomSheetState(val stable: Boolean) {
    data object Collapsed : BottomSheetState(stable = true)
    data object Expanded : BottomSheetState(stable = true)
    data object Hidden : BottomSheetState(stable = true)

    data object Dragging : BottomSheetState(stable = false)
    data object Settling : BottomSheetState(stable = false)

    /**
     * Empty, so that stateFromValue can be declared as an extension on it.
     */
    companion object
}
