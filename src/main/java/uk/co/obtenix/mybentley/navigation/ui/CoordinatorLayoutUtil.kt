/*
 * Reads the CoordinatorLayout behavior attached to a view, or null when the view's layout params
 * are not CoordinatorLayout params; coordinatorLayoutBehavior reads it as a property of the view.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

object CoordinatorLayoutUtil {
    fun getBehavior(view: View): CoordinatorLayout.Behavior<*>? =
        (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
}

val View.coordinatorLayoutBehavior: CoordinatorLayout.Behavior<*>?
    get() = CoordinatorLayoutUtil.getBehavior(this)
