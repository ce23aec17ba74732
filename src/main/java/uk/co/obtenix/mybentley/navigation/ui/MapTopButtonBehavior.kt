/*
 * Pads a map button view so its content starts below a header. It depends on siblings whose
 * behavior is HeaderBehavior, and on each layout sets the child's top padding to the bottom of the
 * first such header. Bottom sheet callbacks are accepted and ignored, so this view does not move
 * with the sheet.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import uk.co.obtenix.mybentley.ui.BottomSheetState

class MapTopButtonBehavior(
    context: Context, attrs: AttributeSet?
) : MovableViewBehavior<View>(context, attrs), BottomSheetCoordinatorLayout.BottomSheetCallbackBehavior {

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
    }

    override fun onBottomSheetStateChanged(
        parent: BottomSheetCoordinatorLayout,
        child: View,
        bottomSheet: View,
        newState: BottomSheetState
    ) {
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) =
        dependency.coordinatorLayoutBehavior is HeaderBehavior

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        for (dependency in parent.getDependencies(child)) {
            if (dependency.coordinatorLayoutBehavior is HeaderBehavior) {
                // For example, a header ending at y=120 gives 120 px of top padding; only the
                // first header found is used.
                with(child) { setPadding(0, dependency.bottom, 0, 0) }
                break
            }
        }
        return super.onLayoutChild(parent, child, layoutDirection)
    }
}
