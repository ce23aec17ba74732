/*
 * Gives a filterable list screen its filter view model, which holds the items, the query and the
 * filtered result.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist

import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.FilterViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel

interface FilterListViewModel<ItemType : Any> : ViewModel {
    val filterViewModel: FilterViewModel<ItemType>
}
