/*
 * Follows the same expand and collapse flow as the dropdown group, but uses a list group layout
 * and also hides a divider while the group is open. The expanded flag is set after the
 * animations start.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist

import android.animation.ObjectAnimator
import android.view.View
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableListGroupBinding

abstract class ExpandableListGroup(
    key: String,
    open val items: List<ExpandableItem>,
    expanded: Boolean
) : ExpandableGroup(key, expanded) {

    lateinit var binding: LayoutExpandableListGroupBinding

    abstract val childItems: List<ExpandableItem>

    override fun collapse() {
        ObjectAnimator.ofFloat(binding.imageView, "rotation", 180f, 360f).apply {
            duration = delayMillis.toLong()
            // The divider shows only when the group is collapsed, since expand sets it to gone.
            // Rotation runs from 180 to 360 here and from 0 to 180 on expand.
            binding.divider.visibility = View.VISIBLE
            binding.expandableLayout.duration = delayMillis
            start()
        }
        binding.expandableLayout.collapse()
        // Called last, after the layout's collapse call has been made.
        expanded = false
    }

    override fun expand() {
        ObjectAnimator.ofFloat(binding.imageView, "rotation", 0f, 180f).apply {
            duration = delayMillis.toLong()
            binding.divider.visibility = View.GONE
            binding.expandableLayout.duration = delayMillis
            start()
        }
        binding.expandableLayout.expand()
        expanded = true
    }
}
