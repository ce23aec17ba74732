/*
 * Converts between bottom sheet behavior state integers and BottomSheetState in both directions,
 * and turns a Material behavior callback into a single handler for the hidden state. The getters
 * decode through stateFromValue and the setter encodes through toBehaviorValue, so the two tables
 * must stay mirror images.
 */
package uk.co.obtenix.mybentley.ui

import android.view.View
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior as MaterialBottomSheetBehavior

// The values are the bottom sheet behavior's state constants:
// 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden.
fun BottomSheetState.Companion.stateFromValue(value: Int) =
    when (value) {
        // Values outside 1 to 5 fall through to the throwing branch, so the state and targetState
        // getters throw for them too.
        3 -> BottomSheetState.Expanded
        4 -> BottomSheetState.Collapsed
        1 -> BottomSheetState.Dragging
        2 -> BottomSheetState.Settling
        5 -> BottomSheetState.Hidden
        else -> throw IllegalArgumentException("the state $value is unknown for a BottomSheet.")
    }

var BottomSheetBehavior<*>.state
    get() = BottomSheetState.stateFromValue(getState())
    set(value) {
        setState(value.toBehaviorValue())
    }

val BottomSheetBehavior<*>.targetState
    get() = BottomSheetState.stateFromValue(getLastStableState())

/**
 * The when covers every case of the sealed class, so a new state will not compile until it gets a
 * value here.
 */
fun BottomSheetState.toBehaviorValue() =
    when (this) {
        BottomSheetState.Expanded -> 3
        BottomSheetState.Collapsed -> 4
        BottomSheetState.Hidden -> 5
        BottomSheetState.Dragging -> 1
        BottomSheetState.Settling -> 2
    }

fun <T : View?> MaterialBottomSheetBehavior<T>.setOnHiddenListener(onHidden: () -> Unit) {
    addBottomSheetCallback(object : MaterialBottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(view: View, v: Float) {}

        // Only a change to the hidden state calls onHidden. Slides and all other state changes are
        // ignored.
        override fun onStateChanged(view: View, targetState: Int) {
            if (targetState == MaterialBottomSheetBehavior.STATE_HIDDEN)
                onHidden()
        }

    })
}
