/*
 * Keeps a full item list and a text query and publishes the subset that matcher accepts as
 * filteredItems. Changing either the list or the query runs the filter again.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

open class FilterViewModel<ItemType>(
    private val matcher: (ItemType, String) -> Boolean
) : AndroidViewModel() {

    private val _filteredItems = mutableBindableOf(listOf<ItemType>())
    val filteredItems: ValueBindable<List<ItemType>> = _filteredItems

    private var filterQuery: String? = null
    var allItems: List<ItemType> = emptyList()
        set(value) {
            field = value
            applyFilter()
        }

    fun setFilterQuery(filterQuery: String?) {
        this.filterQuery = filterQuery
        applyFilter()
    }

    fun applyFilter() {
        // A null or blank query such as "  " skips matching and publishes allItems as it is.
        _filteredItems.value = filterQuery?.takeIf { it.isNotBlank() }?.let { query ->
            allItems.filter { item ->
                matcher(item, query)
            }
        } ?: allItems
    }
}
