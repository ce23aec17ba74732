/*
 * Sizes and places a CoordinatorLayout child below its first dependency, a view whose behavior is
 * a HeaderBehavior. Measuring gives the child the parent height minus the header's measured
 * height. Layout puts it in an area starting at the header's bottom, and each header change
 * re-offsets it so its top follows the header's bottom. With no such header, layout falls to super
 * and measurement to CoordinatorLayout's default.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat

class ContentBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    ViewOffsetBehavior<V>(context, attrs) {

    private val childRect = Rect()
    private val outRect = Rect()

    private fun resolveGravity(gravity: Int) =
        if (gravity == Gravity.NO_GRAVITY) GravityCompat.START or Gravity.TOP else gravity

    override fun layoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int) {
        val dependency = parent.getDependencies(child).firstOrNull()
        if (dependency != null) {
            val lp = child.layoutParams as CoordinatorLayout.LayoutParams
            // The area starts at the header's bottom and ends at the parent's bottom:
            // with a 1000 px parent, a header bottom at 200 and no padding or margins, it spans
            // 200 to 1000.
            childRect.set(
                parent.paddingStart + lp.marginStart, dependency.bottom + lp.topMargin,
                parent.width - parent.paddingEnd - lp.marginEnd,
                parent.height - parent.paddingBottom - lp.bottomMargin
            )
            val out = outRect
            GravityCompat.apply(
                resolveGravity(lp.gravity),
                child.measuredWidth, child.measuredHeight,
                childRect, out, layoutDirection
            )
            child.layout(out.left, out.top, out.right, out.bottom)
        } else
            super.layoutChild(parent, child, layoutDirection)
    }

    private fun resolveParentHeight(
        parentHeightMeasureSpec: Int,
        parent: CoordinatorLayout
    ): Int {
        // A spec size of 0 falls back to the parent's current height.
        val height = MeasureSpec.getSize(parentHeightMeasureSpec)
        return if (height == 0) parent.height else height
    }

    private fun toMeasureSpecMode(childLpHeight: Int) =
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) MeasureSpec.EXACTLY
        else MeasureSpec.AT_MOST

    /**
     * Makes the content follow a header that fits system windows, and lays it out again so the new
     * flag takes effect.
     */
    private fun syncFitsSystemWindows(target: View, header: View) {
        if (header.fitsSystemWindows && !target.fitsSystemWindows) {
            target.fitsSystemWindows = true
            if (target.fitsSystemWindows) {
                target.requestLayout()
            }
        }
    }

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: V,
        dependency: View
    ) = dependency.coordinatorLayoutBehavior is HeaderBehavior

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: V,
        dependency: View
    ): Boolean {
        // Shifts by the gap between header bottom and child top: a header bottom of 180 and a
        // child top of 200 moves the child up by 20.
        ViewCompat.offsetTopAndBottom(child, dependency.bottom - child.top)
        return false
    }

    override fun onMeasureChild(
        parent: CoordinatorLayout,
        child: V, parentWidthMeasureSpec: Int, widthUsed: Int,
        parentHeightMeasureSpec: Int, heightUsed: Int
    ): Boolean {
        // Fixed heights return false so CoordinatorLayout measures the child itself.
        val childLpHeight = child.layoutParams.height
        if (childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT ||
            childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT
        ) {
            val dependency = parent.getDependencies(child).firstOrNull()
            if (dependency != null) {
                syncFitsSystemWindows(child, dependency)
                // With a 1000 px parent and a 200 px header, the child gets 800 px, exactly for
                // MATCH_PARENT and at most for WRAP_CONTENT.
                parent.onMeasureChild(
                    child,
                    parentWidthMeasureSpec,
                    widthUsed,
                    MeasureSpec.makeMeasureSpec(
                        resolveParentHeight(parentHeightMeasureSpec, parent) -
                                dependency.measuredHeight,
                        toMeasureSpecMode(childLpHeight)
                    ),
                    heightUsed
                )
                return true
            }
        }
        return false
    }
}
