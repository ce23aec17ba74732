/*
 * Gives a view the default CoordinatorLayout behaviour with no overrides, typed as a
 * HeaderBehavior; it can be created in code or inflated from layout XML.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

class StaticHeaderBehavior : CoordinatorLayout.Behavior<View>, HeaderBehavior {

    constructor()

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
}
