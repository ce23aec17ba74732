/*
 * Builds the header row of the metric dropdown. A separately inflated title view takes its text
 * from viewModel.selectedMetricTitle for the lifetime of parentLifecycleOwner. That view is placed
 * in the frame of the group binding before the base class handles inflation. The title passed to
 * the base constructor is read once, when the group is created, and falls back to an empty string
 * when the value is null.
 */
package uk.co.obtenix.mybentley.rts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown.ExpandableDropdownGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown.ExpandableDropdownItem
import uk.co.obtenix.mybentley.databinding.LayoutExpandableDropdownGroupBinding
import uk.co.obtenix.mybentley.databinding.LayoutRtsMetricDropdownGroupBinding
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSViewModel
import uk.co.obtenix.mybentley.ui.bindTextToValue

class RTSMetricDropdownGroup(
    private val viewModel: RTSViewModel,
    override val items: List<ExpandableDropdownItem>,
    private val parentLifecycleOwner: LifecycleOwner
) : ExpandableDropdownGroup(viewModel.selectedMetricTitle.value.orEmpty(), items) {
    override val childItems get() = items

    override fun onViewInflated(parent: ViewGroup, binding: ViewBinding) {
        val titleBinding = LayoutRtsMetricDropdownGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        titleBinding.title.bindTextToValue(parentLifecycleOwner, viewModel.selectedMetricTitle)

        // The cast assumes the base group always inflates LayoutExpandableDropdownGroupBinding;
        // any other binding type throws ClassCastException here.
        val dataBinding = binding as LayoutExpandableDropdownGroupBinding
        // If this runs again on the same binding, the earlier title view is removed first, so the
        // frame always ends up holding exactly one title.
        if (dataBinding.frameLayout.childCount != 0) {
            dataBinding.frameLayout.removeAllViews()
        }
        dataBinding.frameLayout.addView(titleBinding.root)

        // The binding is stored before delegating to super, so the base call already sees it set.
        this.binding = dataBinding
        super.onViewInflated(parent, binding)
    }
}
