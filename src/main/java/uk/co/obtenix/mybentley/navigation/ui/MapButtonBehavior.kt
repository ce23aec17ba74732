/*
 * Moves a map button view in step with a bottom sheet hosted by BottomSheetCoordinatorLayout, so
 * the button stays clear of the sheet's top edge. The coordinator layout sends it slide and state
 * callbacks. During a slide, the button either follows the sheet directly through scrollBy or
 * starts a settleTo towards the settled state's offset. State changes settle the button once the
 * sheet stops or hides, and onLayoutChild applies the offset again after each layout. The fields
 * keep the previous callback's state, slide offset and peek height, so each callback can compare
 * against the one before it.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlin.math.min
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ui.BottomSheetState
import uk.co.obtenix.mybentley.ui.state

class MapButtonBehavior(
    context: Context, attrs: AttributeSet?
) : MovableViewBehavior<View>(context, attrs), BottomSheetCoordinatorLayout.BottomSheetCallbackBehavior {

    /**
     * Last sheet state seen; it is null until the first state callback, which only records it.
     */
    private var oldState: BottomSheetState? = null
    /**
     * The resting state whose offset getCurrentOffset returns as the button's current target.
     */
    private var settledState: BottomSheetState = BottomSheetState.Collapsed
    private var bottomOffset = 0
    private var lastSlideOffset = 0f
    private var lastPeekHeight = 0

    private val topOffset: Int
        @JvmName("topOffsetValue") get() = -bottomOffset

    private fun getCurrentOffset(
        bottomSheetBehavior: BottomSheetBehavior<*>
    ) = offsetForState(bottomSheetBehavior, settledState)

    /**
     * Offsets are negative sheet heights: with peekHeight 200 and viewHeight 800, Collapsed gives
     * -200 and Expanded gives -800, while Hidden or any transitional state gives 0. A sheet whose
     * peekHeight is 0 shows all of itself collapsed, so Collapsed then gives -800 too.
     */
    fun offsetForState(
        bottomSheetBehavior: BottomSheetBehavior<*>, state: BottomSheetState
    ) = when (state) {
        BottomSheetState.Collapsed -> bottomSheetBehavior.getStateOffset(BottomSheetBehavior.STATE_COLLAPSED) -
            bottomSheetBehavior.getStateOffset(BottomSheetBehavior.STATE_HIDDEN)
        BottomSheetState.Expanded -> -bottomSheetBehavior.getViewHeight()
        BottomSheetState.Hidden -> 0
        else -> 0
    }

    override fun onBottomSheetVelocity(
        parent: BottomSheetCoordinatorLayout, child: View, bottomSheet: View, yvel: Float
    ) {
    }

    override fun onBottomSheetSlide(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        slideOffset: Float,
        dy: Int
    ) {
        L.logVerbose { "onSlide() called with: slideOffset = [$slideOffset], dy = [$dy]" }

        val bottomSheetBehavior = parent.bottomSheetBehavior
        val currentState = bottomSheetBehavior.state
        val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
        // This is the gap between the button's bottom margin edge and the sheet top. For example,
        // bottom 900, margin 16 and sheet top 880 give 36, which is passed to scrollBy so the
        // button follows the sheet.
        val bottomCorrection = child.bottom + layoutParams.bottomMargin - bottomSheet.top
        val currentOffset = getCurrentOffset(bottomSheetBehavior)
        val topOffset = topOffset
        if (slideOffset <= 0) {
            // A switch into Dragging from any other known state means a new drag has begun, so a
            // running animation is stopped before the button tracks the sheet.
            if (oldState != null && oldState != BottomSheetState.Dragging && currentState == BottomSheetState.Dragging) {
                cancelAnimation()
            }
            if (bottomCorrection != 0) {
                scrollBy(bottomCorrection, min(currentOffset, topOffset), topOffset)
            }
        } else {
            if (settledState == BottomSheetState.Expanded) {
                if (bottomCorrection != 0) {
                    scrollBy(bottomCorrection, min(currentOffset, topOffset), topOffset)
                }
            } else {
                if (lastPeekHeight != bottomSheetBehavior.peekHeight) {
                    settleTo(child, currentOffset, 0f, min(currentOffset, topOffset), topOffset)
                } else if (lastSlideOffset * slideOffset <= 0) {
                    settleTo(child, currentOffset, 0f, min(currentOffset, topOffset), topOffset)
                }
            }
        }
        // These are stored after the branches, so the next callback compares against this one.
        lastPeekHeight = bottomSheetBehavior.peekHeight
        lastSlideOffset = slideOffset
        oldState = currentState
    }

    override fun onBottomSheetStateChanged(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        newState: BottomSheetState
    ) {
        L.logVerbose { "onStateChanged() called with: newState = [$newState]" }

        val bottomSheetBehavior = parent.bottomSheetBehavior
        val oldState = oldState
        // The first state change only seeds the history, so no settle runs before a previous state
        // is known.
        if (oldState == null) {
            this.oldState = newState
            lastPeekHeight = bottomSheetBehavior.peekHeight
            return
        }
        // The button settles only when the sheet comes out of a drag or a settle. Landing on
        // settledState pins it at that state's offset, and hiding the sheet settles it from 0
        // towards that offset.
        if (oldState == BottomSheetState.Dragging || this.oldState == BottomSheetState.Settling) {
            if (newState == settledState) {
                val currentOffset = getCurrentOffset(bottomSheetBehavior)
                settleTo(
                    child, currentOffset, 0f, currentOffset, topOffset
                )
            }
            if (newState == BottomSheetState.Hidden) {
                settleTo(
                    child, 0, 0f, getCurrentOffset(bottomSheetBehavior), topOffset
                )
            }
        }
        // Only resting states are remembered here; Dragging can still be stored through
        // onBottomSheetSlide.
        if (newState == BottomSheetState.Collapsed || newState == BottomSheetState.Expanded || newState == BottomSheetState.Hidden) {
            this.oldState = newState
        }
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        (parent as? BottomSheetCoordinatorLayout)?.bottomSheetBehavior?.let { bottomSheetBehavior ->
            val currentOffset = getCurrentOffset(bottomSheetBehavior)
            val topOffset = topOffset
            // Layout resets the view, so the offset for the sheet's current state is applied
            // again. A resting state that differs from settledState passes that state's own offset
            // as the second value.
            when (val state = bottomSheetBehavior.state) {
                BottomSheetState.Collapsed, BottomSheetState.Expanded -> {
                    if (settledState == state) {
                        applyOffset(currentOffset, currentOffset, topOffset)
                    } else {
                        applyOffset(currentOffset, offsetForState(bottomSheetBehavior, state), topOffset)
                    }
                }
                BottomSheetState.Hidden -> applyOffset(topOffset, min(currentOffset, topOffset), topOffset)
                else -> {}
            }
        }
        return super.onLayoutChild(parent, child, layoutDirection)
    }
}
