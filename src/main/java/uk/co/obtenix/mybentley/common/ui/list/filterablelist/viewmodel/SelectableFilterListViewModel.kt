/*
 * Keeps a local copy of the parent's selection, so the parent changes only when applyToParent
 * runs. hasChangesBindable compares the local choice with the one captured at construction.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class SelectableFilterListViewModel<ItemType>(val parentList: SelectableFilterList<ItemType>) : AndroidViewModel(), FilterListViewModel<SelectableFilterListItem<ItemType>> {

    /**
     * This is captured once at construction, so later changes to the parent's selection do not
     * reset it.
     */
    private val initialItem = parentList.selectedItemBindable.value
    val selectedItemBindable: MutableBindable<SelectableFilterListItem<ItemType>> = mutableBindableOf(initialItem)
    /**
     * Matching is a case-insensitive substring test on the label; for example "eng" matches
     * "English".
     */
    override val filterViewModel = FilterViewModel<SelectableFilterListItem<ItemType>> { item, query ->
        item.label.contains(query, true)
    }
    // True while the selection differs from the one taken over from the parent
    val hasChangesBindable: ValueBindable<Boolean> =
        computedBindable(selectedItemBindable) {
            initialItem != selectedItemBindable.value
        }

    fun selectItem(item: SelectableFilterListItem<ItemType>) {
        // Flags are set by equality across allItems, so at most the matching rows are marked. An
        // item not in the list leaves every flag false but still becomes the selection.
        filterViewModel.allItems.forEach { it.isSelected.value = it == item }
        selectedItemBindable.value = item
    }

    fun setItems(items: List<SelectableFilterListItem<ItemType>>) {
        // The list is copied, so later changes to the caller's list do not reach the filter.
        filterViewModel.allItems = items.toList()
    }

    fun applyToParent() {
        parentList.selectedItemBindable.value = selectedItemBindable.value
    }
}
