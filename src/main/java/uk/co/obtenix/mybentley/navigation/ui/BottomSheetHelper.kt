/*
 * Ties a BottomSheetBehavior to signals and back handling. From construction it collects the
 * behavior's state changes in the given scope until that scope ends. handleStateChange turns those
 * changes into collapsedSignal and hiddenSignal. hideSheet, showCollapsed, the back listener and
 * the click listener move the sheet by setting its state.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.ui.BottomSheetState.Collapsed
import uk.co.obtenix.mybentley.ui.BottomSheetState.Expanded
import uk.co.obtenix.mybentley.ui.BottomSheetState.Hidden
import uk.co.obtenix.mybentley.ui.state
import uk.co.obtenix.mybentley.ui.targetState

abstract class BottomSheetHelper(
    val bottomSheetBehavior: BottomSheetBehavior<*>,
    coroutineScope: CoroutineScope,
) {
    val backPressedListener: DetailCardOnBackPressedListener = DetailCardOnBackPressedListener()
    val collapsedSignal = SignalEmitter()
    val hiddenSignal = SignalEmitter()

    class ExpandCollapseClickListener(private val bottomSheetBehavior: BottomSheetBehavior<*>) : View.OnClickListener {
        override fun onClick(v: View) {
            when {
                // Toggles only between Collapsed and Expanded; a click in any other state does
                // nothing.
                bottomSheetBehavior.state == Collapsed -> bottomSheetBehavior.state = Expanded
                bottomSheetBehavior.state == Expanded -> bottomSheetBehavior.state = Collapsed
            }
        }
    }

    init {
        coroutineScope.launch {
            bottomSheetBehavior.stateChangesFlow.collect { change ->
                handleStateChange(change.oldState, change.newState, change.targetState)
            }
        }
    }

    fun hideSheet() {
        // The sheet is hidden only when it is hideable; otherwise the call does nothing.
        if (bottomSheetBehavior.isHideable()) {
            bottomSheetBehavior.state = Hidden
        }
    }

    fun handleBackPressed(): Boolean = backPressedListener.onBackPressed()

    open fun onShown() = Unit

    /**
     * A subclass that overrides this without calling super stops hiddenSignal from firing.
     */
    open fun notifyHidden() {
        hiddenSignal.propagate()
    }

    open fun notifyCollapsed() {
        collapsedSignal.propagate()
    }

    open fun onCollapsed() = Unit

    fun handleStateChange(oldState: Int, newState: Int, targetState: Int) {
        // Settling (2) towards the collapsed state (4)
        if (newState == 2 && targetState == 4) {
            // Fires as soon as settling toward collapsed starts, before the sheet arrives there.
            notifyCollapsed()
        }
        // Entered the hidden state (5)
        if (newState == 5 && oldState != 5) {
            // The oldState check keeps a repeated hidden report from firing the signal twice.
            notifyHidden()
        }
    }

    fun showCollapsed() {
        // Only a sheet whose target is Hidden is brought back, so one already heading to another
        // state is left alone.
        if (bottomSheetBehavior.targetState == Hidden) {
            bottomSheetBehavior.state = Collapsed
        }
    }

    inner class DetailCardOnBackPressedListener : OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            // Returning false lets the caller handle back itself when the sheet is already hidden
            // or not fit to contents.
            if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.state != Hidden) {
                bottomSheetBehavior.state = Hidden
                return true
            }
            return false
        }
    }
}
