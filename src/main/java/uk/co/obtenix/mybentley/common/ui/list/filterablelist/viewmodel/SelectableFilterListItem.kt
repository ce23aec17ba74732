/*
 * A selectable row: its shown label, the wrapped item and an observable selected flag.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel

import de.ixmevex.bindables.MutableBindable

interface SelectableFilterListItem<ItemType> : Comparable<Any> {
    val isSelected: MutableBindable<Boolean>
    val label: String
    val item: ItemType
}
