/*
 * Wraps a caller's view in an inflated dropdown item layout and keeps that layout's binding. The
 * binding is only set once addComponent has run.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.ExpandableItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableDropdownItemBinding

abstract class ExpandableDropdownItem : ExpandableItem {
    lateinit var binding: LayoutExpandableDropdownItemBinding

    fun addComponent(parent: ViewGroup, componentView: View): ViewBinding {
        binding = inflateBinding(parent)
        binding.frameLayout.addView(componentView)
        return binding
    }

    /**
     * Passing false leaves attaching the inflated layout to whoever receives it, while the parent
     * still supplies the layout parameters.
     */
    fun inflateBinding(parent: ViewGroup): LayoutExpandableDropdownItemBinding =
        LayoutExpandableDropdownItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
}
