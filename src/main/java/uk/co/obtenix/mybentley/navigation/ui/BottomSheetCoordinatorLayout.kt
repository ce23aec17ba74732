/*
 * Hosts a bottom sheet inside a CoordinatorLayout and fans its callbacks out to the other
 * children. On each measure pass it finds the child whose behavior is a BottomSheetBehavior, keeps
 * that child and its behavior in bottomSheet and bottomSheetBehavior, and registers
 * bottomSheetCallback on the behavior. The callback then forwards state, slide and fling events to
 * every child whose layout behavior implements BottomSheetCallbackBehavior. Each forwarded call
 * passes this layout, that child and the sheet.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import uk.co.obtenix.mybentley.ui.BottomSheetState
import uk.co.obtenix.mybentley.ui.stateFromValue

@Suppress("UNCHECKED_CAST")
class BottomSheetCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by a child's layout behavior to react to the sheet; each call receives the child
     * that owns the behavior.
     */
    interface BottomSheetCallbackBehavior {
        fun onBottomSheetVelocity(
            parent: BottomSheetCoordinatorLayout,
            child: View,
            bottomSheet: View,
            yvel: Float
        )

        fun onBottomSheetSlide(
            parent: BottomSheetCoordinatorLayout,
            child: View,
            bottomSheet: View,
            slideOffset: Float,
            dy: Int
        )

        fun onBottomSheetStateChanged(
            parent: BottomSheetCoordinatorLayout,
            child: View,
            bottomSheet: View,
            newState: BottomSheetState
        )
    }

    /**
     * Set only in onMeasure, so reading either field before the first measure throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheet: View
    lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Throws NoSuchElementException if no child carries a BottomSheetBehavior, and every
        // child's layoutParams must be CoordinatorLayout.LayoutParams or the cast fails.
        bottomSheet = children.first { (it.layoutParams as CoordinatorLayout.LayoutParams).behavior is BottomSheetBehavior<*> }
        val behavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior = (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>
        behavior.setBottomSheetCallback(bottomSheetCallback)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback {

        // Recomputed on every dispatch, so children added or removed later are included; the sheet
        // itself takes part if its own behavior implements the interface.
        private val bottomSheetCallbackBehaviors: Sequence<Pair<View, BottomSheetCallbackBehavior>>
            get() = children.mapNotNull { view -> ((view.layoutParams as CoordinatorLayout.LayoutParams).behavior as? BottomSheetCallbackBehavior)?.let { view to it } }

        private fun dispatchToChildren(action: (behavior: BottomSheetCallbackBehavior, view: View) -> Unit) {
            bottomSheetCallbackBehaviors.forEach { (view, behavior) ->
                action(behavior, view)
            }
        }

        override fun onStateChanged(
            bottomSheet: View,
            oldState: Int,
            newState: Int
        ) {
            // The raw int state is mapped through stateFromValue, and oldState is not passed on.
            dispatchToChildren { behavior, view -> behavior.onBottomSheetStateChanged(this@BottomSheetCoordinatorLayout, view, bottomSheet, BottomSheetState.stateFromValue(newState)) }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float, dy: Int) {
            dispatchToChildren { behavior, view -> behavior.onBottomSheetSlide(this@BottomSheetCoordinatorLayout, view, bottomSheet, slideOffset, dy) }
        }

        override fun onFling(bottomSheet: View, yvel: Float) {
            dispatchToChildren { behavior, view -> behavior.onBottomSheetVelocity(this@BottomSheetCoordinatorLayout, view, bottomSheet, yvel) }
        }

    }
}
