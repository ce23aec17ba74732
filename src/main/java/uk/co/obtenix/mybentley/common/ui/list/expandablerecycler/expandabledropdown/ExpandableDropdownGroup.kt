/*
 * Drives a group header whose arrow icon turns while its expandable layout opens or closes, and
 * keeps an expanded flag in step. The binding must be assigned before expand or collapse is
 * called, and subclasses supply the child items.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown

import android.animation.ObjectAnimator
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableDropdownGroupBinding

abstract class ExpandableDropdownGroup(
    key: String,
    open val items: List<ExpandableDropdownItem>,
    expanded: Boolean = false
) : ExpandableGroup(key, expanded) {
    override val isExpandable get() = expanded

    lateinit var binding: LayoutExpandableDropdownGroupBinding

    abstract val childItems: List<ExpandableItem>

    override fun collapse() {
        // Collapse turns the arrow from 180 to 360 degrees, which ends where 0 starts. The layout
        // gets the same duration before the animation starts.
        ObjectAnimator.ofFloat(binding.imageView, "rotation", 180f, 360f).apply {
            duration = delayMillis.toLong()
            binding.expandableLayout.duration = delayMillis
            start()
        }
        binding.expandableLayout.collapse()
        expanded = false
    }

    override fun expand() {
        ObjectAnimator.ofFloat(binding.imageView, "rotation", 0f, 180f).apply {
            duration = delayMillis.toLong()
            binding.expandableLayout.duration = delayMillis
            start()
        }
        binding.expandableLayout.expand()
        expanded = true
    }
}
