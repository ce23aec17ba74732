/*
 * Contract for a source that owns the current selection and supplies the items, hint and header a
 * picker shows.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel

import de.ixmevex.bindables.MutableBindable

interface SelectableFilterList<ItemType> {
    val selectedItemBindable: MutableBindable<SelectableFilterListItem<ItemType>>
    val items: List<SelectableFilterListItem<ItemType>>
    val filterHint: String
    val headerText: String?
}
