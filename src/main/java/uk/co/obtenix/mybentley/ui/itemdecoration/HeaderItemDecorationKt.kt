/*
 * Wires section headers and in-section dividers onto a RecyclerView from one group-name mapping.
 * addSectionHeaders builds an itemGetter over the adapter's main item list and adds a
 * HeaderItemDecoration with it, keeping the default showSingleHeader. It then adds a divider that
 * appears only between adjacent items of the same group, so each group boundary shows a header
 * instead of a divider.
 */
package uk.co.obtenix.mybentley.ui.itemdecoration

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.Adapter
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

fun <T : StringIdentifiable> RecyclerView.addSectionHeaders(
    inflater: LayoutInflater,
    listAdapter: Adapter<T>,
    sectionHeaderCreator: (String) -> View,
    headerMappings: (item: T) -> String?,
    dividerPaddingStart: Float
) {
    val itemGetter: (Int) -> T? = { index -> listAdapter.getItemAt(index) }
    this.addItemDecoration(HeaderItemDecoration(sectionHeaderCreator, itemGetter, headerMappings))
    this.addDivider(
        paddingStart = dividerPaddingStart,
    ) { currentItemIndex, nextItemIndex ->
        currentItemIndex.isSameGroup(nextItemIndex, itemGetter, headerMappings)
    }
}

/**
 * Adapter positions pass through toDataPosition before indexing the main list, and an out-of-range
 * index yields null rather than throwing.
 */
private fun <T : StringIdentifiable> Adapter<T>.getItemAt(index: Int): T? =
    mainItemList.value.getOrNull(toDataPosition(index)) as T?

private fun <T : StringIdentifiable> Int.isSameGroup(
    nextItem: Int,
    getItemAtIndex: (Int) -> T?,
    headerMappings: (item: T) -> String?,
) = getItemAtIndex(this).headerName(headerMappings)
    .compareGroupNames(getItemAtIndex(nextItem).headerName(headerMappings), String::isSameGroupName)

private fun String.isSameGroupName(nextGroup: String) = this == nextGroup

private fun <T : StringIdentifiable> T?.headerName(headerMappings: (item: T) -> String?): String? =
    this?.let { headerMappings(it) }

/**
 * Two items share a group only when both names are non-null and equal; a missing next item past
 * the end gives null, so no divider is drawn there.
 */
private fun String?.compareGroupNames(
    nextItemGroupName: String?,
    nameComparison: (currentName: String, nextName: String) -> Boolean
): Boolean {
    return if (this != null && nextItemGroupName != null) {
        nameComparison(this, nextItemGroupName)
    } else {
        false
    }
}
