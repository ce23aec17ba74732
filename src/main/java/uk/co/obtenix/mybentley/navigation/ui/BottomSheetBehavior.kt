/*
 * Keeps a sheet inside a CoordinatorLayout at one of three top offsets: expanded, collapsed or
 * hidden. onLayoutChild computes these offsets. The sheet moves by touch drags through a
 * ViewDragHelper and by nested scrolls from scrolling children found inside it. Touch and
 * nested-scroll handlers pick a target state, then either commit it at once or start a slide that
 * SettleRunnable advances each frame until it commits. Every change passes through
 * setStateInternal, which notifies the callback and emits on a shared flow. Drags only work after
 * the first layout, which creates the drag helper, the weak view reference and the nested child
 * list.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild
import androidx.core.view.ViewCompat
import androidx.customview.view.AbsSavedState
import androidx.customview.widget.ViewDragHelper
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Bottom sheet behavior with collapsed, expanded and hidden states whose state changes are also
 * published as a [Flow].
 */
@SuppressLint("PrivateResource")
class BottomSheetBehavior<V : View>(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<V>(context, attrs) {

    companion object {
        /**
         * Fraction of peekHeight the projected fling position must pass below the collapsed offset
         * for shouldHide to choose hidden.
         */
        private const val HIDE_THRESHOLD = 0.5f
        /**
         * Scales the release velocity into a projected travel distance in shouldHide, so 1000 px/s
         * projects 100 px.
         */
        private const val HIDE_FRICTION = 0.1f
        /**
         * Marks that no pointer is being tracked; set after a gesture ends or the velocity tracker
         * is reset.
         */
        private const val INVALID_POINTER_ID = -1

        /**
         * Transient states never become lastStableState and are restored as collapsed.
         */
        private const val STATE_DRAGGING: Int = 1
        private const val STATE_SETTLING: Int = 2
        private const val STATE_EXPANDED: Int = 3

        /** Collapsed state for bottom sheet. */
        public const val STATE_COLLAPSED: Int = 4

        /** Hidden state for bottom sheet. */
        public const val STATE_HIDDEN: Int = 5

        /**
         * Recursively use DFS to search the view tree for views matching the id
         *
         * @param view The current view node
         * @param id The target id we're looking for
         * @return All the views in the subtree which have the target id
         */
        private fun findViewsById(
            view: View,
            id: Int
        ): List<View> {

            // Depth-first, pre-order search that includes the starting view, so children come
            // after their parent in the result.
            val result = ArrayList<View>()
            if (view.id == id) {
                result.add(view)
            }
            if (view is ViewGroup) {
                for (i in 0..<view.childCount) {
                    val child = view.getChildAt(i)
                    result.addAll(findViewsById(child, id))
                }
            }
            return result
        }

        /**
         * Fails with IllegalArgumentException unless the view's CoordinatorLayout params carry a
         * BottomSheetBehavior; the cast only restores the caller's view type.
         */
        @Suppress("unchecked_cast")
        public fun <V : View> from(view: V): BottomSheetBehavior<V> {
            val params = view.layoutParams
            require(params is CoordinatorLayout.LayoutParams) { "The view is not a child of CoordinatorLayout" }
            val behavior = params.getBehavior()
            require(behavior is BottomSheetBehavior<*>) { "The view is not associated with BottomSheetBehavior" }
            return behavior as BottomSheetBehavior<V>
        }

    }

    /**
     * Callback for a single listener; setBottomSheetCallback replaces any earlier one.
     */
    public interface BottomSheetCallback {
        public fun onStateChanged(
            bottomSheet: View,
            oldState: Int,
            newState: Int
        )

        /**
         * slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), and dy is
         * sign-flipped by the caller before delivery.
         */
        public fun onSlide(bottomSheet: View, slideOffset: Float, dy: Int)
        /**
         * Receives the release velocity negated, so a positive value means an upward fling.
         */
        public fun onFling(bottomSheet: View, yvel: Float)
    }

    /**
     * targetState carries lastStableState at the moment of emission, so it names the destination
     * while oldState and newState may be transient settling values.
     */
    public data class StateChange(
        val oldState: Int,

        val newState: Int,

        val targetState: Int
    )

    /**
     * Drives a slide started by smoothSlideViewTo or settleCapturedViewAt; it must only be posted
     * after one of those returned true.
     */
    public inner class SettleRunnable(
        private val view: View,
        private val targetState: Int
    ) : Runnable {

        override fun run() {
            // continueSettling returns true while the view is still moving, so the runnable
            // reposts itself for the next animation frame until motion ends.
            if (getViewDragHelper() != null && getViewDragHelper()!!.continueSettling(true)) {
                view.postOnAnimation(this)
                return
            }
            // Clearing settleRunnable after committing lets settleToState tell later that no slide
            // is in flight.
            setStateInternal(targetState)
            settleRunnable = null
        }
    }

    /**
     * Parcels only the sheet state after the superclass state; both constructors and writeToParcel
     * must keep this order.
     */
    public class SavedState : AbsSavedState {
        public val state: Int

        public constructor(source: Parcel, loader: ClassLoader? = null) : super(source, loader) {
            state = source.readInt()
        }

        public constructor(superState: Parcelable, state: Int) : super(superState) {
            this.state = state
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(this.state)
        }

        public companion object {
            /**
             * JvmField exposes CREATOR as a static Java field, which the Parcelable machinery
             * looks up by reflection.
             */
            @JvmField
            public val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                        return SavedState(source, loader)
                    }


                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Requested visible height when collapsed, in pixels; onLayoutChild replaces it with the
     * measured height when a peek height view id is set.
     */
    var peekHeight: Int = 0

    /**
     * expandedOffset, collapsedOffset and hiddenOffset are top positions of the sheet in parent
     * coordinates, recomputed on each layout; expandedOffset is never greater than
     * collapsedOffset.
     */
    private var expandedOffset: Int = 0
    private var collapsedOffset: Int = 0

    private var hideableMode: Boolean = false
    private var skipCollapsed: Boolean = false
    private var viewDragHelper: ViewDragHelper? = null
    private var ignoreEvents: Boolean = false
    /**
     * Last dy passed to onNestedPreScroll; positive means the finger moved up. onStopNestedScroll
     * uses it to pick the target state.
     */
    private var lastNestedScrollDy: Int = 0
    /**
     * Set once a nested pre-scroll has moved or tracked the sheet; onStopNestedScroll settles only
     * when this is true.
     */
    private var nestedScrolled: Boolean = false
    private var hiddenOffset: Int = 0
    private var viewRef: WeakReference<V>? = null
    private var bottomSheetCallback: BottomSheetCallback? = null
    /**
     * Becomes true during a downward nested scroll once the target can scroll up, and stays true
     * until the next start or stop. Until then the target keeps the remaining scroll.
     */
    private var nestedTargetScrollable: Boolean = false
    private var velocityTracker: VelocityTracker? = null
    /**
     * Pointer of the gesture's down event, used when reading velocity and in tryCaptureView.
     */
    private var activePointerId: Int = 0
    /**
     * Y of the down event; later moves compare against it for the touch slop.
     */
    private var initialY: Int = 0
    /**
     * Set when a gesture starts over a nested scrolling child, which stops the drag helper
     * capturing the sheet until the gesture ends.
     */
    private var touchingScrollingChild: Boolean = false

    /**
     * Non-null while a settle slide is in progress; settleToState reports SETTLING instead of the
     * target while it exists.
     */
    private var settleRunnable: SettleRunnable? = null

    /**
     * Deferred settle from setState or postSettleToLastStableState; removed before each new one is
     * posted, so at most one is queued.
     */
    private var pendingStateRunnable: Runnable? = null

    /**
     * Peek height actually used for the collapsed offset after clamping to the child's height.
     */
    private var computedCollapsedPeekHeight: Int = 0

    /**
     * Weak references to the outermost NestedScrollingChild views inside the sheet, rebuilt on
     * every layout.
     */
    private var nestedScrollingChildRefs: MutableList<WeakReference<View>> =
        ArrayList()

    /**
     * Starts hidden, so until setState or a restore changes it, the first layout places the sheet
     * off screen.
     */
    private var currentState: Int = STATE_HIDDEN

    /**
     * Last non-transient state the sheet was heading to; HIDDEN is only recorded when the sheet is
     * hideable.
     */
    private var lastStableState: Int = STATE_HIDDEN

    /**
     * When false, dispatchOnSlide reports nothing; turning it back on pushes one update with the
     * current position.
     */
    private var dispatchSlide: Boolean = true
    private val savesState: Boolean = true

    /**
     * Upper bound for computed velocities, from the platform's scaled maximum fling velocity.
     */
    private var maxFlingVelocity: Float = 0f

    private var peekHeightViewId: Int = 0
    /**
     * Added to the measured peek height in peekHeightFromView.
     */
    private var peekHeightAdjustment: Int = 0



    /**
     * tryEmit never suspends. With one extra slot and DROP_OLDEST, a slow collector sees the
     * newest change and may miss earlier ones.
     */
    private val stateChanges =
        MutableSharedFlow<StateChange>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    public val stateChangesFlow: Flow<StateChange> = stateChanges


    /**
     * Every state commit goes through here. The callback and flow are only told when the sheet
     * view is still referenced, though currentState is updated regardless.
     */
    private fun setStateInternal(state: Int) {
        val oldState = currentState
        currentState = state
        setLastStableState(state)
        val view = viewRef?.get()
        if (view != null) {
            bottomSheetCallback?.onStateChanged(view, oldState, state)
            stateChanges.tryEmit(StateChange(oldState, state, lastStableState))
        }
    }

    /**
     * Expects the Parcelable produced by onSaveInstanceState; the restored state becomes both
     * current and last stable state.
     */
    override fun onRestoreInstanceState(parent: CoordinatorLayout, child: V, state: Parcelable) {
        if (savesState) {
            val ss: SavedState = state as SavedState
            val superState = ss.superState
            if (superState != null) {
                super.onRestoreInstanceState(parent, child, superState)
                // Dragging and settling are transient, so they are restored as collapsed
                currentState = if (ss.state != STATE_DRAGGING && ss.state != STATE_SETTLING)
                    ss.state
                else
                    STATE_COLLAPSED
                setLastStableState(currentState)
                return
            }
            super.onRestoreInstanceState(parent, child, state)
            return
        }
        super.onRestoreInstanceState(parent, child, state)
    }


    /**
     * Filters out transient states, and hidden when not hideable, so lastStableState is always a
     * place the sheet can rest.
     */
    private fun setLastStableState(stableState: Int) {
        if (stableState != STATE_SETTLING && stableState != STATE_DRAGGING &&
            (hideableMode || stableState != STATE_HIDDEN)
        ) {
            lastStableState = stableState
        }
    }

    /**
     * Wraps the superclass state only when there is one; otherwise the superclass result, possibly
     * null, is returned unchanged.
     */
    override fun onSaveInstanceState(parent: CoordinatorLayout, child: V): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState(parent, child)
        if (savesState && superState != null) {
            return SavedState(superState, currentState)
        }
        return superState

    }


    /**
     * Recycles the TypedArray, so callers must not read it afterwards.
     */
    public fun readAttributes(
        attributes: TypedArray,
        viewConfiguration: ViewConfiguration
    ) {
        peekHeight = attributes.getDimensionPixelSize(R.styleable.BottomSheetBehavior_behavior_peekHeight, 0)
        hideableMode = attributes.getBoolean(R.styleable.BottomSheetBehavior_behavior_hideable, false)
        skipCollapsed = attributes.getBoolean(R.styleable.BottomSheetBehavior_behavior_skipCollapsed, false)
        attributes.recycle()
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity().toFloat()
    }


    /**
     * True for a MOVE that is not ignored, starts outside every nested scrolling child, and has
     * travelled more than the drag helper's touch slop vertically from initialY while the sheet is
     * not already dragging.
     */
    protected fun shouldStartDrag(parent: CoordinatorLayout, event: MotionEvent): Boolean {
        val touchInNestedChild = isTouchInNestedChild(parent, event)
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !ignoreEvents &&
            currentState != STATE_DRAGGING && !touchInNestedChild && viewDragHelper != null
        ) {
            if (abs(initialY - event.getY()) > (viewDragHelper?.getTouchSlop() ?: 0)) {
                return true
            }
        }
        return false
    }

    /**
     * Lets ViewDragHelper claim the gesture by its own rules unless the current gesture is being
     * ignored.
     */
    protected fun shouldInterceptDrag(event: MotionEvent): Boolean {
        return viewDragHelper != null &&
                !ignoreEvents &&
                viewDragHelper!!.shouldInterceptTouchEvent(event)
    }


    /**
     * Resets the per-gesture nested scroll bookkeeping and accepts only vertical nested scrolls.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        lastNestedScrollDy = 0
        nestedScrolled = false
        nestedTargetScrollable = false
        return (nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    /**
     * Projects the release position as top + velocity × HIDE_FRICTION and hides if it lands more
     * than half a peek height from the collapsed offset. Example: collapsed 850, peek 150, top
     * 870, velocity 1000 gives 970, a change of 120, ratio 0.8, so hide. A sheet above the
     * collapsed offset never hides, and skipCollapsed always hides.
     */
    fun shouldHide(child: View, yVel: Float): Boolean {
        if (skipCollapsed) return true
        if (child.getTop() < collapsedOffset) return false


        val newTop = child.getTop() + yVel * HIDE_FRICTION
        val desiredChange = abs(newTop - collapsedOffset)
        return (desiredChange / peekHeight > HIDE_THRESHOLD)
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        type: Int
    ) {
        // A sheet already at the expanded offset needs no settling.
        if (child.getTop() == expandedOffset) {
            setStateInternal(STATE_EXPANDED)
            return
        }

        // Settles only for scrolls from a known nested child that moved the sheet. An upward last
        // step beyond the slop expands, a qualifying fling hides, a zero last step snaps to the
        // nearer offset, and anything else collapses.
        if (containsView(nestedScrollingChildRefs, target) && nestedScrolled) {
            val targetState: Int
            val top: Int
            if (viewDragHelper != null && lastNestedScrollDy > viewDragHelper!!.getTouchSlop()) {
                top = expandedOffset
                targetState = STATE_EXPANDED
            } else if (hideableMode && shouldHide(child, computeYVelocity())) {
                top = hiddenOffset
                targetState = STATE_HIDDEN
            } else if (lastNestedScrollDy == 0) {
                val currentTop = child.getTop()
                if (abs(currentTop - expandedOffset) < abs(currentTop - collapsedOffset)) {
                    top = expandedOffset
                    targetState = STATE_EXPANDED
                } else {
                    top = collapsedOffset
                    targetState = STATE_COLLAPSED
                }
            } else {
                top = collapsedOffset
                targetState = STATE_COLLAPSED
            }

            // Cancels any earlier settle so only one runnable drives the slide.
            child.removeCallbacks(settleRunnable)
            val released =
                viewDragHelper != null && viewDragHelper!!.smoothSlideViewTo(child, child.getLeft(), top)

            // smoothSlideViewTo returns false when the sheet is already at top, so the target is
            // committed directly without SETTLING.
            if (released) {
                setLastStableState(targetState)
                setStateInternal(STATE_SETTLING)
                settleRunnable = SettleRunnable(child, targetState)

                child.postOnAnimation(
                    settleRunnable
                )
            } else {
                setStateInternal(targetState)
            }
            nestedScrolled = false
            nestedTargetScrollable = false
        }
    }

    /**
     * onLayoutChild recomputes peekHeight from this id, so a layout is requested only when the
     * collapsed offset is what is showing.
     */
    public fun setPeekHeightViewId(peekHeightViewId: Int) {
        this.peekHeightViewId = peekHeightViewId
        if (currentState == STATE_COLLAPSED) {
            val view: V? = viewRef?.get()
            view?.requestLayout()
        }
    }


    /**
     * No-op when the sheet is already in the requested state and headed there. Before the first
     * layout, only collapsed, expanded, or hidden on a hideable sheet are stored, for
     * onLayoutChild to apply.
     */
    public fun setState(state: Int) {
        if (state == currentState && lastStableState == state) {
            return
        }
        val reference = viewRef
        if (reference == null) {
            // The view is not laid out yet; modify currentState and let the layout process handle it
            // later
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (hideableMode && state == STATE_HIDDEN)
            ) {
                currentState = state
                setLastStableState(state)
            }
            return
        }
        // A reference whose view was collected drops the request.
        val child: V = reference.get() ?: return
        val parent = child.getParent()
        val targetState = state

        setLastStableState(targetState)
        child.removeCallbacks(pendingStateRunnable)

        // With a layout pending on an attached view, the offsets may be about to change, so
        // settling waits for the posted runnable.
        if (parent != null && parent.isLayoutRequested() && child.isAttachedToWindow()) {
            // Wait for the pending layout before settling
            val runnable = Runnable { settleToState(child, targetState) }
            pendingStateRunnable = runnable
            child.post(runnable)
            return
        }
        // Settle immediately
        settleToState(child, targetState)
    }

    /**
     * Used after each layout to move the sheet to where it was last headed; any earlier pending
     * settle is dropped first.
     */
    public fun postSettleToLastStableState(child: View) {
        child.removeCallbacks(pendingStateRunnable)
        val runnable = Runnable { settleToState(child, lastStableState) }
        pendingStateRunnable = runnable
        child.post(runnable)
    }

    /**
     * Slides to the state's offset when movement is needed. Otherwise the state is committed only
     * if no layout is pending, and stays SETTLING while an earlier settle runnable is still
     * active.
     */
    public fun settleToState(child: View, state: Int) {
        val top = getStateOffset(state)
        if (viewDragHelper != null && viewDragHelper!!.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING)
            child.removeCallbacks(settleRunnable)
            settleRunnable = SettleRunnable(child, state)
            child.postOnAnimation(settleRunnable)
            return
        }
        if (!child.isLayoutRequested()) {
            setStateInternal(if (settleRunnable != null) STATE_SETTLING else state)
        }
    }

    /**
     * On re-enable, sends the current top with dy 0 so the listener catches up with moves it
     * missed.
     */
    public fun setDispatchSlide(dispatchSlide: Boolean) {
        val wasDispatching = this.dispatchSlide
        this.dispatchSlide = dispatchSlide
        if (!wasDispatching && dispatchSlide) {
            val view = getView()
            if (view != null) {
                dispatchOnSlide(view.getTop(), 0)
            }
        }
    }

    /**
     * Compares by identity against the referenced views; cleared references never match.
     */
    public fun containsView(list: List<WeakReference<View>>, item: View): Boolean {
        for (reference in list) {
            if (reference.get() === item) {
                return true
            }
        }
        return false
    }

    /**
     * Logs the velocity and forwards it negated.
     */
    public fun dispatchOnFling(yVel: Float) {
        L.logDebug { "dispatchOnFling() called with: yvel = $yVel" }
        val view = viewRef?.get()
        if (view != null) {
            bottomSheetCallback?.onFling(view, -yVel)
        }
    }

    /**
     * Reports the slide offset: 1 when expanded, 0 when collapsed and -1 when hidden.
     */
    public fun dispatchOnSlide(top: Int, dy: Int) {
        // Below collapsed the offset divides by the collapsed-to-hidden span, above it by the
        // expanded-to-collapsed span. Example with expanded 400, collapsed 850, hidden 1000: top
        // 625 gives 0.5, top 1000 gives -1. Zero spans can yield 0/0, which becomes 0.
        if (viewRef != null && dispatchSlide) {
            val view = viewRef?.get()
            if (view != null && bottomSheetCallback != null) {
                var slideOffset = if (top > collapsedOffset) {
                    (collapsedOffset - top).toFloat() / (hiddenOffset - collapsedOffset).toFloat()
                } else {
                    (collapsedOffset - top).toFloat() / (collapsedOffset - expandedOffset).toFloat()
                }
                if (slideOffset.isNaN()) {
                    slideOffset = 0f
                }
                bottomSheetCallback?.onSlide(view, slideOffset, -dy)
            }
        }
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: V,
        dependency: View
    ): Boolean {
        // Pushes the sheet below a static header by matching its top margin to the header height.
        // It reports a change only when the margin changed and the header has no pending layout.
        if (dependency.coordinatorLayoutBehavior is StaticHeaderBehavior) {
            val layoutParams =
                child.getLayoutParams() as ViewGroup.MarginLayoutParams
            val headerHeight = dependency.getHeight()
            if (layoutParams.topMargin != headerHeight) {
                layoutParams.topMargin = headerHeight
                return ((!dependency.isLayoutRequested))
            }
        }
        return false
    }

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: V,
        dependency: View
    ): Boolean {
        // Makes the sheet re-layout when a static header or a peek height view changes.
        val behavior = dependency.coordinatorLayoutBehavior
        return (behavior is StaticHeaderBehavior ||
                behavior is PeekHeightBehavior<*>)
    }


    public fun getViewDragHelper(): ViewDragHelper? {
        return viewDragHelper
    }

    public fun getView(): V? {
        return viewRef?.get()
    }

    /**
     * Returns false, so the children keep the touch, while the sheet is hidden or a content view
     * is showing. Otherwise it intercepts once the drag helper or a vertical slop drag claims the
     * gesture.
     */
    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        // Don't handle touches while the sheet is not shown or a content view is visible.
        if (!child.isShown() || hasVisibleContentChild(parent)) {
            ignoreEvents = true
            return false
        }

        val action = event.getActionMasked()
        // Record the velocity
        if (action == MotionEvent.ACTION_DOWN) {
            // Resetting on DOWN also clears activePointerId, which handleTouchAction then sets
            // again from the same event.
            resetVelocityTracker()
        }
        trackVelocity(event)

        // True only when a gesture that was being ignored ends; the flag is cleared so the next
        // gesture is judged afresh.
        if (handleTouchAction(action, event, parent, child)) {
            return false
        }

        // Intercept once the drag helper or a vertical drag claims the gesture
        return (shouldInterceptDrag(event) || shouldStartDrag(parent, event))
    }




    private fun handleTouchAction(
        action: Int,
        event: MotionEvent,
        parent: CoordinatorLayout,
        child: V
    ): Boolean {
        when (action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> return endTouch()

            MotionEvent.ACTION_DOWN -> updateTouchState(event, parent, child)

            else -> {}
        }
        return false
    }

    /**
     * Records where the gesture started. It ignores the rest of the gesture unless the down point
     * lies inside both the given child and the referenced sheet; before the first layout
     * ignoreEvents is left as it was.
     */
    private fun updateTouchState(
        event: MotionEvent,
        parent: CoordinatorLayout,
        child: V
    ) {
        val x = event.getX().toInt()
        initialY = event.getY().toInt()
        activePointerId = event.getPointerId(event.getActionIndex())
        if (isTouchInNestedChild(parent, event)) {
            touchingScrollingChild = true
        }

        // Ignore gestures that do not start inside the sheet.
        if (viewRef != null) {
            var ignore = true
            if (activePointerId != INVALID_POINTER_ID && parent.isPointInChildBounds(child, x, initialY)) {
                val view = viewRef?.get()
                if (view != null && parent.isPointInChildBounds(view, x, initialY)) {
                    ignore = false
                }
            }
            ignoreEvents = ignore
        }


    }

    /**
     * Returns true only when the finished gesture was being ignored, and clears that flag.
     */
    private fun endTouch(): Boolean {
        touchingScrollingChild = false
        activePointerId = INVALID_POINTER_ID

        if (ignoreEvents) {
            ignoreEvents = false
            return true
        }
        return false
    }

    /**
     * Hit-tests the event point against every tracked nested scrolling child.
     */
    public fun isTouchInNestedChild(parent: CoordinatorLayout, event: MotionEvent): Boolean {
        for (reference in nestedScrollingChildRefs) {
            val view = reference.get()
            if (view != null && parent.isPointInChildBounds(view, event.getX().toInt(), event.getY().toInt())) {
                return true
            }
        }
        return false
    }



    /**
     * Only the first child with a ContentBehavior is checked; its visibility alone decides the
     * result.
     */
    private fun hasVisibleContentChild(parent: CoordinatorLayout): Boolean {
        val count = parent.getChildCount()
        for (i in 0..<count) {
            val child = parent.getChildAt(i)
            val behaviour = child.coordinatorLayoutBehavior
            if (behaviour is ContentBehavior<*>) {
                return child.isShown()
            }
        }

        return false
    }

    /**
     * A DOWN while already dragging is consumed without reaching the drag helper. Otherwise the
     * helper processes the event, velocity is recorded, and after the slop the sheet is captured
     * explicitly. Events are consumed unless the gesture is ignored.
     */
    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (!child.isShown()) {
            return false
        }
        val action = event.getActionMasked()
        if (currentState == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true
        }
        viewDragHelper?.processTouchEvent(event)

        // Record the velocity
        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker()
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        // Capture the sheet once the drag passes the touch slop
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
            val y = event.getY()
            if (abs(initialY - y) > (viewDragHelper?.getTouchSlop() ?: 0)) {
                viewDragHelper?.captureChildView(child, event.getPointerId(event.getActionIndex()))
            }
        }
        return !ignoreEvents
    }

    /**
     * Consumes flings from tracked nested children while the sheet is not expanded, so the inner
     * content does not fling; when expanded the base behavior decides.
     */
    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout, child: V, target: View,
        velocityX: Float, velocityY: Float
    ): Boolean {
        return ((containsView(nestedScrollingChildRefs, target) &&
                (currentState != STATE_EXPANDED ||
                        super.onNestedPreFling(
                    coordinatorLayout,
                    child,
                    target,
                    velocityX,
                    velocityY
                ))))
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Only scrolls from tracked nested children move the sheet.
        if (!containsView(nestedScrollingChildRefs, target)) {
            return
        }
        val currentTop = child.getTop()
        val newTop = currentTop - dy

        // Upward scroll moves the sheet up and consumes it, stopping at the expanded offset.
        // Example: top 500, expanded 200, dy 400 consumes 300 and expands.
        if (dy > 0) { // Upward
            if (newTop < expandedOffset) {
                consumed[1] = currentTop - expandedOffset
                ViewCompat.offsetTopAndBottom(child, -consumed[1])
                setStateInternal(STATE_EXPANDED)
            } else {
                consumed[1] = dy
                ViewCompat.offsetTopAndBottom(child, -dy)
                setStateInternal(STATE_DRAGGING)
            }
        } else if (dy < 0) { // Downward
            // Once the target could scroll up, the rest of this gesture belongs to it
            if (target.canScrollVertically(-1)) {
                nestedTargetScrollable = target.canScrollVertically(-1)
            }
            // Downward scroll moves the sheet down unless the target can still scroll. A
            // non-hideable sheet stops at the collapsed offset; a hideable one follows the finger.
            if (!nestedTargetScrollable) {
                if (newTop > collapsedOffset && !hideableMode) {
                    consumed[1] = currentTop - collapsedOffset
                    ViewCompat.offsetTopAndBottom(child, -consumed[1])
                    setStateInternal(STATE_COLLAPSED)
                } else {
                    consumed[1] = dy
                    ViewCompat.offsetTopAndBottom(child, -dy)
                    setStateInternal(STATE_DRAGGING)
                }
            }
        }

        // Reported even when the target kept the scroll, and dy is negated here and again inside
        // dispatchOnSlide.
        dispatchOnSlide(child.getTop(), -dy)
        lastNestedScrollDy = dy
        nestedScrolled = true
    }


    public fun setBottomSheetCallback(callback: BottomSheetCallback) {
        bottomSheetCallback = callback
    }

    public fun getState(): Int {
        return currentState
    }

    public fun getLastStableState(): Int {
        return lastStableState
    }

    public fun isHideable(): Boolean {
        return hideableMode
    }

    /**
     * Unknown states, and hidden on a non-hideable sheet, map to the collapsed offset.
     */
    public fun getStateOffset(state: Int): Int {
        if (state == STATE_COLLAPSED) {
            return collapsedOffset
        }
        if (state == STATE_EXPANDED) {
            return expandedOffset
        }
        if (hideableMode && state == STATE_HIDDEN) {
            return hiddenOffset
        }
        return collapsedOffset
    }

    /**
     * Recycles the tracker so the next gesture starts with no earlier samples, and forgets the
     * active pointer.
     */
    private fun resetVelocityTracker() {
        activePointerId = INVALID_POINTER_ID
        if (velocityTracker != null) {
            velocityTracker!!.recycle()
            velocityTracker = null
        }
    }

    /**
     * Units of 1000 give pixels per second, capped at maxFlingVelocity; positive means downward.
     * Returns 0 when no gesture has been tracked.
     */
    private fun computeYVelocity(): Float {
        if (velocityTracker != null) {
            velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity)
            return velocityTracker!!.getYVelocity(activePointerId)
        }
        return 0f
    }

    /**
     * Lays the child out normally, then recomputes the offsets. Example: parent 1000, child 600,
     * peek 150 gives hidden 1000, expanded 400, collapsed 850. A zero peek height uses the whole
     * child, so collapsed equals expanded.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        if (parent.getFitsSystemWindows() && !child.getFitsSystemWindows()) {
            child.setFitsSystemWindows(true)
        }
        val savedTop = child.getTop()
        val savedHeight = child.getHeight()

        parent.onLayoutChild(child, layoutDirection)

        val calculatedPeekHeight = peekHeightFromView(child)
        if (peekHeightViewId != 0) {
            peekHeight = calculatedPeekHeight
        }

        // Offset the bottom sheet
        hiddenOffset = parent.height
        computedCollapsedPeekHeight =
            if (peekHeight == 0)
                child.height
            else if (child.height != 0 && peekHeight > child.height)
                child.height
            else peekHeight

        expandedOffset = Math.max(0, hiddenOffset - child.height)
        collapsedOffset = Math.max(hiddenOffset - computedCollapsedPeekHeight, expandedOffset)

        if (currentState != STATE_HIDDEN) {
            // After the normal layout the top is reset, so it is moved back to the saved top and
            // then settled toward lastStableState, unless a drag is in progress.
            if (savedTop != 0 && savedHeight != 0) {
                // Keep the sheet where it was before this layout pass
                ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop())
                if (currentState != STATE_DRAGGING) {
                    postSettleToLastStableState(child)
                }
            } else {
                // First layout: start below the parent and settle in from there
                ViewCompat.offsetTopAndBottom(child, hiddenOffset)
                if (currentState != STATE_DRAGGING) {
                    postSettleToLastStableState(child)
                }
            }
        } else {
            ViewCompat.offsetTopAndBottom(child, hiddenOffset)
        }

        // The drag helper is created once and reused across layouts; 1.5 raises its touch
        // sensitivity.
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, 1.5f, dragCallback)
        }
        viewRef = WeakReference<V>(child)
        // Rebuilt every layout so views added or removed inside the sheet are tracked.
        nestedScrollingChildRefs = ArrayList()
        findScrollingChildren(child, nestedScrollingChildRefs)

        return true
    }

    /**
     * Creates the tracker lazily; resetVelocityTracker releases it.
     */
    internal fun trackVelocity(event: MotionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
    }

    /**
     * Stops at the first NestedScrollingChild on each branch, so scrolling views nested inside it
     * are not added.
     */
    public fun findScrollingChildren(view: View, nestedScrollViews: MutableList<WeakReference<View>>) {
        if (view is NestedScrollingChild) {
            nestedScrollViews.add(WeakReference(view))
            return
        }

        if (view is ViewGroup) {
            for (i in 0..<view.childCount) {
                findScrollingChildren(view.getChildAt(i), nestedScrollViews)
            }
        }
    }

    /**
     * Zero when the sheet has not been laid out or its view is gone.
     */
    internal fun getViewHeight(): Int {
        val view = viewRef?.get()
        return view?.height ?: 0
    }

    /**
     * Measures the distance from the top of [child] to the bottom of the view with
     * [peekHeightViewId], preferring the last such view that lies horizontally on screen.
     */
    public fun peekHeightFromView(child: View): Int {
        // Every view with the id is a candidate. The first is taken as a fallback, then each later
        // one whose left edge lies within the display width replaces it, so the last on-screen
        // match wins.
        val targetViews: List<View> = findViewsById(child, peekHeightViewId)

        val parentSize: Point = Point()
        child.display.getSize(parentSize)

        var foundTarget: View? = null
        for (targetView in targetViews) {
            val locationOnScreen = IntArray(2)
            targetView.getLocationOnScreen(locationOnScreen)
            if (foundTarget == null || (locationOnScreen[0] >= 0 && locationOnScreen[0] < parentSize.x)) {
                foundTarget = targetView
            }
        }

        // Walks up from the target adding each top until reaching the sheet, giving the distance
        // from the sheet's top to the target's bottom. Example: height 40 at top 20 in a container
        // at top 60 gives 120 plus the adjustment. A hidden or missing target gives 0.
        if (foundTarget != null && foundTarget.isShown()) {
            var peekHeight = foundTarget.height + peekHeightAdjustment
            var current: View = foundTarget
            while (current != child) {
                peekHeight += current.getTop()
                current = current.getParent() as View
            }
            return peekHeight
        } else {
            return 0
        }
    }


    /**
     * Connects ViewDragHelper to the sheet: it decides capture, reports motion, picks the release
     * target and clamps the vertical position.
     */
    private val dragCallback: ViewDragHelper.Callback =
        object : ViewDragHelper.Callback() {
            // Refuses capture during an active drag or over a nested scrolling child. It also
            // refuses when expanded and an inner child can still scroll up for the same pointer,
            // and otherwise accepts only the sheet view.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                if (currentState == STATE_DRAGGING) {
                    return false
                }
                if (touchingScrollingChild) {
                    return false
                }
                if (currentState == STATE_EXPANDED &&
                    activePointerId == pointerId && canNestedChildScrollUp()
                ) {
                    // Let the content scroll up
                    return false
                }
                return viewRef?.get() === child
            }

            override fun onViewPositionChanged(
                changedView: View, left: Int, top: Int, dx: Int,
                dy: Int
            ) {
                dispatchOnSlide(top, dy)
            }

            // Compares the helper's drag state with this class's STATE_DRAGGING value to report
            // that a drag has begun.
            override fun onViewDragStateChanged(state: Int) {
                if (state == STATE_DRAGGING) {
                    setStateInternal(STATE_DRAGGING)
                }
            }

            // Any upward velocity expands, a qualifying downward fling hides a hideable sheet,
            // zero velocity snaps to the nearer of expanded and collapsed, and any other downward
            // release collapses.
            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                val top: Int
                val targetState: Int
                if (yvel < 0) { // Moving up
                    top = expandedOffset
                    targetState = STATE_EXPANDED
                } else if (isHideable() && shouldHide(releasedChild, yvel)) {
                    top = hiddenOffset
                    targetState = STATE_HIDDEN
                } else if (yvel == 0f) {
                    val currentTop = releasedChild.getTop()
                    if (abs(currentTop - expandedOffset) < abs(currentTop - collapsedOffset)) {
                        top = expandedOffset
                        targetState = STATE_EXPANDED
                    } else {
                        top = collapsedOffset
                        targetState = STATE_COLLAPSED
                    }
                } else {
                    top = collapsedOffset
                    targetState = STATE_COLLAPSED
                }

                releasedChild.removeCallbacks(settleRunnable)
                // settleCapturedViewAt returns true while the view still has to move, so SETTLING
                // is reported and SettleRunnable commits the target when motion ends.
                if ((getViewDragHelper() != null && getViewDragHelper()!!.settleCapturedViewAt(
                        releasedChild.getLeft(),
                        top
                    ))
                ) {
                    setLastStableState(targetState)
                    setStateInternal(STATE_SETTLING)
                    val runnable = SettleRunnable(releasedChild, targetState)
                    settleRunnable = runnable
                    releasedChild.postOnAnimation(runnable)
                } else {
                    setStateInternal(targetState)
                }
                dispatchOnFling(yvel)
            }

            // Drag range is the expanded-to-hidden span when hideable, else expanded-to-collapsed.
            // Example: 600 or 450 with offsets 400, 850 and 1000.
            override fun getViewVerticalDragRange(child: View): Int {
                if (isHideable()) {
                    return hiddenOffset - expandedOffset
                } else {
                    return collapsedOffset - expandedOffset
                }
            }

            /**
             * @param top Position to which the sheet would be clamped
             * @param dy The change of top between frames
             * @return Clamped value (expandedOffset <= top <= hiddenOffset or collapsedOffset)
             */
            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                return constrain(top, expandedOffset, if (isHideable()) hiddenOffset else collapsedOffset)
            }

            // Keeps the current left, so horizontal finger motion never moves the sheet.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                return child.getLeft()
            }

            // Clamps to low first, so if high were below low the result would be high.
            private fun constrain(amount: Int, low: Int, high: Int): Int {
                if (amount < low) {
                    return low
                }
                return Math.min(amount, high)
            }

            // True if any tracked nested child can scroll toward its top, meaning its content is
            // not at the start.
            private fun canNestedChildScrollUp(): Boolean {
                for (reference in nestedScrollingChildRefs) {
                    val view = reference.get()
                    if (view != null && view.canScrollVertically(-1)) {
                        return true
                    }
                }
                return false
            }
        }


    /**
     * Reads the XML attributes as soon as the behavior is inflated from layout attributes.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior)
        val configuration = ViewConfiguration.get(context)
        readAttributes(typedArray, configuration)
    }


}
