/*
 * Places a caller's view inside the frame of an inflated list item layout and stores the binding.
 * The binding must not be read before addComponent.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableListItemBinding

abstract class ExpandableListItem: ExpandableItem {
    lateinit var binding: LayoutExpandableListItemBinding

    /**
     * Each call inflates a new wrapper and replaces the stored binding, so only the latest wrapper
     * stays reachable.
     */
    fun addComponent(parent: ViewGroup, componentView: View): ViewBinding {
        binding = inflateBinding(parent)
        binding.frameLayout.addView(componentView)
        return binding
    }

    fun inflateBinding(parent: ViewGroup): LayoutExpandableListItemBinding {
        return LayoutExpandableListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    }
}
