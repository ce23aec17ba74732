/*
 * Adapter that shows expandable groups in one of two fixed layouts, chosen once per adapter by
 * layoutType. onCreateViewHolder inflates the list or dropdown binding for that layout.
 * onBindViewHolder casts the holder and the group to the matching pair, so every group must be of
 * the subtype that fits layoutType. Each bind rebuilds the group's child rows from
 * ExpandableItem.createBinding and wires clicks on the root to ExpandableGroup.toggle. It then
 * reports the inflated view through onViewInflated, which lets deferred toggles proceed.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandabledropdown.ExpandableDropdownGroup
import uk.co.obtenix.mybentley.common.ui.list.expandablerecycler.expandablelist.ExpandableListGroup
import uk.co.obtenix.mybentley.databinding.LayoutExpandableDropdownGroupBinding
import uk.co.obtenix.mybentley.databinding.LayoutExpandableListGroupBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.rts.ui.RTSMetricDropdownItem

/**
 * An adapter that shows [ExpandableGroup]s in the layout given by [LayoutType].
 */
abstract class ExpandableRecyclerAdapter(
    groups: List<ExpandableGroup>,
    private val layoutType: LayoutType,
    private val parentLifecycleOwner: LifecycleOwner,
) : BindableAdapter<ExpandableGroup>() {

    /**
     * Common parent of both holder kinds, so onCreateViewHolder can return one type; each subclass
     * overrides binding with its concrete binding class.
     */
    abstract class GroupViewHolder(
        open val binding: ViewBinding,
        parentLifecycleOwner: LifecycleOwner,
    ) : BindableAdapter.BindableViewHolder<ExpandableGroup>(binding.root, parentLifecycleOwner)

    class ExpandableDropdownGroupViewHolder(
        override val binding: LayoutExpandableDropdownGroupBinding,
        parentLifecycleOwner: LifecycleOwner,
    ) : GroupViewHolder(binding, parentLifecycleOwner) {

        override fun bindData(item: ExpandableGroup, editModeViewState: EditModeViewState<*>?) {
            // The cast throws ClassCastException if the adapter was given a group that is not an
            // ExpandableDropdownGroup.
            val group = item as ExpandableDropdownGroup

            // Replaces the holder's lifecycle owner before any child views are added.
            super.bindData(item, editModeViewState)

            // reset view in case it is reused
            if (binding.secondLayout.childCount != 0) {
                // Without this step, a recycled holder would keep the previous group's rows, and
                // the new rows would be appended after them.
                binding.secondLayout.removeAllViews()
            }

            group.items.forEach { groupItem ->
                val groupItemBinding = groupItem.createBinding(binding.root)
                binding.secondLayout.addView(groupItemBinding.root)

                // Every item of a dropdown group must be an RTSMetricDropdownItem, otherwise this
                // click throws; choosing an item also opens or closes the group through toggle.
                groupItemBinding.root.setOnClickListener {
                    (groupItem as RTSMetricDropdownItem).select()
                    // toggle the group after selecting the item
                    group.toggle()
                }
                // rebinding the item - removes all listeners set previously
                binding.root.setOnClickListener {
                    group.toggle()
                }

                // Runs once per item, so a group with no items never reports inflation and its
                // toggles keep deferring.
                group.onViewInflated(parent = binding.root, binding = binding)
            }
        }
    }

    class ExpandableListGroupViewHolder(
        override val binding: LayoutExpandableListGroupBinding,
        parentLifecycleOwner: LifecycleOwner,
    ) : GroupViewHolder(binding, parentLifecycleOwner) {

        override fun bindData(item: ExpandableGroup, editModeViewState: EditModeViewState<*>?) {
            val group = item as ExpandableListGroup

            // Same order as the dropdown holder: a new lifecycle owner first, then the child rows
            // are rebuilt.
            super.bindData(group, editModeViewState)

            // reset view in case it is reused
            if (binding.secondLayout.childCount != 0) {
                binding.secondLayout.removeAllViews()
            }

            group.items.forEach { groupItem ->
                val groupItemBinding = groupItem.createBinding(binding.root)
                binding.secondLayout.addView(groupItemBinding.root)
                // rebinding the item - removes all listeners set previously
                binding.root.setOnClickListener {
                    group.toggle()
                }

                group.onViewInflated(parent = binding.root, binding = binding)
            }
        }
    }

    override fun onBindViewHolder(holder: BindableAdapter.BindableViewHolder<ExpandableGroup>, position: Int) {
        if (position >= 0 && position < items.size) {
            val item: ExpandableGroup = items[position]
            // layoutType is the same value onCreateViewHolder used, so the holder cast matches the
            // layout it inflated.
            when (layoutType) {
                LayoutType.EXPANDABLE_LIST -> {
                    (holder as ExpandableListGroupViewHolder).bindData(
                        item = item as ExpandableListGroup,
                        editModeViewState = null
                    )
                }
                LayoutType.EXPANDABLE_DROPDOWN -> {
                    (holder as ExpandableDropdownGroupViewHolder).bindData(
                        item = item as ExpandableDropdownGroup,
                        editModeViewState = null
                    )
                }
            }
        }
    }

    /**
     * viewType is not used; all holders share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)

        return when (layoutType) {
            LayoutType.EXPANDABLE_LIST -> {
                ExpandableListGroupViewHolder(
                    LayoutExpandableListGroupBinding.inflate(
                        inflater,
                        parent,
                        false
                    ),
                    parentLifecycleOwner
                )
            }
            LayoutType.EXPANDABLE_DROPDOWN -> {
                ExpandableDropdownGroupViewHolder(
                    LayoutExpandableDropdownGroupBinding.inflate(
                        inflater,
                        parent,
                        false
                    ),
                    parentLifecycleOwner
                )
            }
        }
    }

    /**
     * Read on every item count and every bind, so a new list shows once the adapter is refreshed.
     */
    override var items: List<ExpandableGroup> = groups
}
