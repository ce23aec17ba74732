/*
 * Reads the CoordinatorLayout behavior attached to a view, or null when the view's layout params
 * are not CoordinatorLayout params.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

object CoordinatorLayoutUtil {
    fun getBehavior(view: View): CoordinatorLayout.Behavior<*>? =
        (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
}
