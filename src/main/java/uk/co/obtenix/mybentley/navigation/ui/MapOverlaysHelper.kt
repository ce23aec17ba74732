/*
 * Builds map overlay controls. It inflates a button layout into a container of the map buttons
 * binding, sets the button's icon, click handler and visibility, and returns it. It also wraps a
 * MapVisibleRectView in a delegate fed by its behavior's change signal.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.viewbinders.bindVisibility
import uk.co.obtenix.mybentley.databinding.LayoutMapButtonBinding
import uk.co.obtenix.mybentley.databinding.LayoutMapButtonsBinding

private fun LayoutMapButtonsBinding.addMapButton(
    buttonContainer: LinearLayout,
    @DrawableRes resId: Int, enabledBinding: ValueBindable<Boolean>?,
    onClickListener: () -> Unit, viewLifecycleOwner: LifecycleOwner
) = LayoutMapButtonBinding.inflate(
    LayoutInflater.from(root.context), buttonContainer, false
).apply {
    // With a ValueBindable, the button's visibility follows it for the owner's lifecycle; without
    // one, the button is always shown.
    enabledBinding?.let { button.bindVisibility(viewLifecycleOwner, it) } ?: run {
        button.visibility = View.VISIBLE
    }

    root.apply {
        button.setImageResource(resId)
        button.setOnClickListener { onClickListener() }
        // The view is inflated without attaching and added only here, at index 0, so the newest
        // button comes first in the container.
        buttonContainer.addView(this, 0)
    }
}

/**
 * Returns the image button itself rather than its binding, placed in the right-hand container.
 */
fun LayoutMapButtonsBinding.addRightMapButton(
    @DrawableRes resId: Int, enabledBinding: ValueBindable<Boolean>?,
    viewLifecycleOwner: LifecycleOwner, onClickListener: () -> Unit
) = addMapButton(
    layoutOne, resId, enabledBinding, onClickListener, viewLifecycleOwner
).button

internal fun createVisibleRectDelegate(
    mapBoundsView: MapVisibleRectView
) = MapVisibleRectDelegate(
    mapBoundsView, mapBoundsView.behavior.getVisibleRectChangedSignal()
)
