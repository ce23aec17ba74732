/*
 * Tracks which part of the map is not covered by overlays and signals when that changes. It keeps
 * two rects in parent coordinates. The outer rect is clipped by header views and the bottom sheet,
 * and the inner rect is also clipped by map button children. Layout, dependency changes, removals
 * and sheet state changes all call updateVisibleRects. It skips the work while anything is moving;
 * when a result differs, it stores the new rects, redraws the child and fires the signal. Slide
 * callbacks only record the offset for that check.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.ui.BottomSheetState
import uk.co.obtenix.mybentley.ui.state
import uk.co.obtenix.mybentley.ui.targetState

@Suppress("UsePropertyAccessSyntax")
class MapVisibleRectBehavior : CoordinatorLayout.Behavior<View>, BottomSheetCoordinatorLayout.BottomSheetCallbackBehavior {

    /**
     * These are replaced by new objects on each change and are never changed in place here, so
     * rects handed out earlier keep their old values.
     */
    private var outerVisibleRect = Rect()
    private var innerVisibleRect = Rect()

    private val visibleRectChangedSignal: SignalEmitter = SignalEmitter()

    internal var checkDependencies: Boolean = false
    /**
     * Sheet state read by the skip check and by the choice of bottom inset; it starts as
     * Collapsed.
     */
    private var sheetState: BottomSheetState = BottomSheetState.Collapsed
    private var slideOffset = 0f

    /**
     * Bottom inset used when the sheet is neither staying Expanded nor heading into Collapsed from
     * a resting state.
     */
    var fallbackHeight: Int = 0

    val horizontalInset: Int = 0

    val verticalInset: Int = 0


    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Returns true only when either rect changed; onDependentViewChanged passes that result back
     * to CoordinatorLayout.
     */
    private fun updateVisibleRects(parent: CoordinatorLayout, child: View): Boolean {
        var visibleRectChanged = false
        val bottomSheetBehavior = (parent as? BottomSheetCoordinatorLayout)?.bottomSheetBehavior
        val dependencies = parent.getDependencies(child)
        val movingDependency = hasMovingDependency(dependencies)
        val sheetState = bottomSheetBehavior?.state
        // Work is done only at rest: no animating movable dependency, no drag, and a last slide
        // offset at or below zero unless the stored state is Expanded. Otherwise the old rects
        // stay and false is returned.
        if (!movingDependency && sheetState != BottomSheetState.Dragging && (slideOffset <= 0 || this.sheetState == BottomSheetState.Expanded)) {
            val parentRect = Rect(parent.left, parent.top, parent.right, parent.bottom)
            // Both candidate rects start as the full parent and are only shrunk from there.
            val newOuterRect = Rect(0, 0, parent.width, parent.height)
            val newInnerRect = Rect(0, 0, parent.width, parent.height)

            dependencies.forEach { applyDependency(it, parentRect, newInnerRect, newOuterRect) }

            if (bottomSheetBehavior != null) {
                val sheetDestination = bottomSheetBehavior.targetState
                // For example, a parent of height 1000 with peekHeight 200 heading to Collapsed
                // leaves both rects ending at 800.
                val updatedBottomInset = when {
                    this.sheetState == BottomSheetState.Expanded && sheetDestination == BottomSheetState.Expanded -> {
                        bottomSheetBehavior.getViewHeight()
                    }
                    this.sheetState in listOf(
                        BottomSheetState.Collapsed, BottomSheetState.Expanded
                    ) && sheetDestination == BottomSheetState.Collapsed -> {
                        bottomSheetBehavior.peekHeight
                    }
                    else -> {
                        fallbackHeight
                    }
                }
                newOuterRect.inset(0, 0, 0, updatedBottomInset)
                newInnerRect.inset(0, 0, 0, updatedBottomInset)
            }
            newOuterRect.inset(horizontalInset * 2, verticalInset, horizontalInset * 2, horizontalInset)
            newInnerRect.inset(
                horizontalInset * 2, verticalInset, horizontalInset * 2, horizontalInset
            )
            // Rect equality compares coordinates, so an unchanged layout fires no signal.
            visibleRectChanged = newOuterRect != outerVisibleRect || newInnerRect != innerVisibleRect
            if (visibleRectChanged) {
                outerVisibleRect = newOuterRect
                innerVisibleRect = newInnerRect

                child.invalidate()
                visibleRectChangedSignal.propagate()
            }
        }
        return visibleRectChanged
    }

    internal fun getInnerVisibleRect() = innerVisibleRect

    internal fun getOuterVisibleRect() = outerVisibleRect

    internal fun getVisibleRectChangedSignal(): SignalEmitter = visibleRectChangedSignal

    private fun accumulateChildRects(globalVisibleRect: Rect, visibleRect: Rect, dependency: View) {
        // Views with MapButtonBehavior or MapTopButtonBehavior must be ViewGroups, or this cast
        // throws. Each child that is not GONE clips the inner rect in turn.
        val group = dependency as ViewGroup
        for (i in 0 until group.childCount) {
            val grandChild = group.getChildAt(i)
            if (grandChild.visibility != View.GONE) {
                clipHorizontal(globalVisibleRect, visibleRect, grandChild)
            }
        }
    }

    /**
     * Returns true as soon as any dependency's MovableViewBehavior reports isAnimating.
     */
    private fun hasMovingDependency(dependencies: List<View>): Boolean {
        dependencies.forEach {
            val behavior = it.coordinatorLayoutBehavior
            if (behavior is MovableViewBehavior<*> && behavior.isAnimating()) {
                return true
            }
        }
        return false
    }

    private fun applyDependency(
        dependency: View, parentRect: Rect, innerVisibleRect: Rect, outerVisibleRect: Rect
    ) {
        val behavior = dependency.coordinatorLayoutBehavior
        // ContentBehavior views and views with any other behavior leave both rects unchanged.
        // Buttons clip only the inner rect, and headers clip both.
        when (behavior) {
            is ContentBehavior<*> -> { }
            is MapButtonBehavior, is MapTopButtonBehavior -> {
                accumulateChildRects(parentRect, innerVisibleRect, dependency)
            }
            is MovableHeaderBehavior, is StaticHeaderBehavior -> {
                clipVertical(parentRect, outerVisibleRect, dependency)
                clipVertical(parentRect, innerVisibleRect, dependency)
            }
        }
    }

    private fun clipHorizontal(globalVisibleRect: Rect, visibleRect: Rect, dependency: View) {
        when {
            // Only views wholly on one side of the centre clip. With a centre of 540, a button at
            // 900..1040 moves the right edge to 900, one at 40..180 moves the left edge to 180,
            // and one spanning the centre is ignored.
            dependency.left < globalVisibleRect.centerX() && dependency.right < globalVisibleRect.centerX() -> {
                visibleRect.set(dependency.right, visibleRect.top, visibleRect.right, visibleRect.bottom)
            }
            dependency.left > globalVisibleRect.centerX() && dependency.right > globalVisibleRect.centerX() -> {
                visibleRect.set(visibleRect.left, visibleRect.top, dependency.left, visibleRect.bottom)
            }
        }
    }

    private fun clipVertical(globalVisibleRect: Rect, visibleRect: Rect, dependency: View) {
        when {
            // A view whose top lies above the vertical centre pushes the top edge down to its
            // bottom, and one below pulls the bottom edge up to its top. A top exactly at the
            // centre has no effect.
            dependency.top < globalVisibleRect.centerY() -> {
                visibleRect.set(visibleRect.left, dependency.bottom, visibleRect.right, visibleRect.bottom)
            }
            dependency.top > globalVisibleRect.centerY() -> {
                visibleRect.set(visibleRect.left, visibleRect.top, visibleRect.right, dependency.top)
            }
        }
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
        // The offset is only stored here; the next update reads it in its skip check.
        this.slideOffset = slideOffset
    }

    override fun onBottomSheetStateChanged(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        newState: BottomSheetState
    ) {
        sheetState = newState
        updateVisibleRects(parent, child)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Without checkDependencies, every sibling is a dependency, so any sibling change or
        // removal triggers an update.
        return if (checkDependencies) {
            ((dependency.layoutParams as CoordinatorLayout.LayoutParams).behavior as? MapButtonBehavior) != null
                    && ((dependency.layoutParams as CoordinatorLayout.LayoutParams).behavior as? MapTopButtonBehavior) != null
        } else {
            true
        }
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return updateVisibleRects(parent, child)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        updateVisibleRects(parent, child)
        super.onDependentViewRemoved(parent, child, dependency)
    }

    /**
     * Returning true tells CoordinatorLayout that the child has been positioned here, so the
     * full-parent frame set below is kept.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        updateVisibleRects(parent, child)

        // Always cover the whole parent
        child.left = 0
        child.top = 0
        child.right = parent.width
        child.bottom = parent.height

        return true
    }
}
