/*
 * Moves a header view in step with a bottom sheet, between collapsedOffset and an expanded offset
 * derived from the sheet's height and peek height. While the sheet is mid-slide, the header
 * scrolls by the sheet's dy. When the slide reaches an end, or a drag or settle finishes in
 * Expanded or Collapsed, the header animates to the matching offset. oldState and lastSlideOffset
 * carry the previous callback's values. A state change must arrive before any slide, because the
 * slide handler reads oldState.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlin.math.abs
import uk.co.obtenix.mybentley.ui.BottomSheetState
import uk.co.obtenix.mybentley.ui.state

class MovableHeaderBehavior(context: Context, attrs: AttributeSet?) :
    MovableViewBehavior<ViewGroup>(
        context,
        attrs
    ), HeaderBehavior,
    BottomSheetCoordinatorLayout.BottomSheetCallbackBehavior {
    /**
     * Left unset until the first state change, which only records it.
     */
    private lateinit var oldState: BottomSheetState

    var collapsedOffset: Int = 0
    var autoSettle: Boolean = true
    var lastSlideOffset = 0.0f

    /**
     * For example, a height of 800 and a peek of 200 give -600. With no sheet behavior the peek
     * counts as 0, giving -800.
     */
    private fun expandedOffset(bottomSheet: View, bottomSheetBehavior: BottomSheetBehavior<*>?): Int {
        return -(bottomSheet.height - (bottomSheetBehavior?.peekHeight ?: 0))
    }

    override fun onBottomSheetVelocity(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        yVelocity: Float
    ) {
    }

    override fun onBottomSheetSlide(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        slideOffset: Float,
        dy: Int
    ) {
        // The cast throws if the sheet's behavior is not a BottomSheetBehavior.
        val bottomSheetBehavior = (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>
        val bottomSheetState = bottomSheetBehavior.state
        if (autoSettle) {
            val expandedOffset = expandedOffset(bottomSheet, bottomSheetBehavior)
            val collapsedOffset = collapsedOffset
            if (slideOffset > 0.0f && slideOffset < 1.0f) {
                // A slide that starts from a stable state stops any running settle animation, so
                // it does not fight the manual scroll.
                if (oldState != BottomSheetState.Dragging && oldState != BottomSheetState.Settling) {
                    cancelAnimation()
                }
                if (dy != 0) {
                    // The expanded offset is the lower clamp bound and collapsedOffset the upper
                    // one.
                    scrollBy(dy, expandedOffset, collapsedOffset)
                }
            }

            // Settles collapsed when the offset reaches zero, or when it crosses from positive to
            // zero or below.
            if (abs(slideOffset) < 0.0001 || (lastSlideOffset > 0 && slideOffset <= 0.0)) {
                settleTo(child, collapsedOffset, 0.0f, expandedOffset, collapsedOffset)
            } else if (abs(slideOffset - 1) < 0.0001) {
                // bottom sheet is fully open
                settleTo(child, expandedOffset, 0.0f, expandedOffset, collapsedOffset)
            }
        }
        // Recorded on every slide, even when autoSettle is off, so the next call compares against
        // this state.
        oldState = bottomSheetState
        lastSlideOffset = slideOffset
    }

    override fun onBottomSheetStateChanged(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        newState: BottomSheetState
    ) {
        if (!::oldState.isInitialized) {
            oldState = newState
            return
        }
        // Only the end of a drag or settle triggers a settle, so programmatic jumps between stable
        // states leave the header alone.
        if (autoSettle && (oldState == BottomSheetState.Dragging || oldState == BottomSheetState.Settling)) {
            val expandedOffset = expandedOffset(bottomSheet, parent.bottomSheetBehavior)
            if (newState == BottomSheetState.Expanded) {
                settleTo(child, expandedOffset, 0.0f, expandedOffset, collapsedOffset)
            } else if (newState == BottomSheetState.Collapsed) {
                settleTo(child, collapsedOffset, 0.0f, expandedOffset, collapsedOffset)
            }
        }
        // Only stable states are stored here. Transient ones reach oldState through the slide
        // handler.
        if (newState.stable) {
            oldState = newState
        }
    }
}
