/*
 * Debug list of operations that links ServiceListFragment's hooks to an
 * OperationListDetailsViewModel. The list shows rowItems and the toolbar follows title. Typed
 * queries call filterServices, and the search view opening or closing calls setTitleHidden.
 */
package uk.co.obtenix.mybentley.gem.debug.ui

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.gem.debug.ui.viewmodel.OperationListDetailsViewModel

class OperationListDetailsFragment : ServiceListFragment<OperationListDetailsViewModel>() {
    override fun getItemsBindable(): ValueBindable<List<RowItem>> = viewModel.rowItems

    override fun setListHidden(shouldHide: Boolean) {
        viewModel.setTitleHidden(shouldHide)
    }

    override fun filterQuery(query: String) {
        viewModel.filterServices(query)
    }

    override fun getListBindable(): MutableBindable<*> = viewModel.title

    companion object {
        /**
         * Builds the fragment around a view model passed in by the caller, so setViewModel has run
         * before any hook reads viewModel.
         */
        fun newInstance(viewModel: OperationListDetailsViewModel): OperationListDetailsFragment {
            val fragment = OperationListDetailsFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
