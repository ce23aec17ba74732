/*
 * Debug list of capabilities that links ServiceListFragment's abstract hooks to a
 * CapabilityListDetailsViewModel. Rows come from rowItems and the toolbar title from title. Search
 * text goes to filterServices, and opening or closing search toggles the title's visibility
 * through setTitleHidden.
 */
package uk.co.obtenix.mybentley.gem.debug.ui

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.gem.debug.ui.viewmodel.CapabilityListDetailsViewModel

class CapabilityListDetailsFragment : ServiceListFragment<CapabilityListDetailsViewModel>() {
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
         * The view model is set right after construction, because the hooks read viewModel once
         * the content view is built.
         */
        fun newInstance(viewModel: CapabilityListDetailsViewModel): CapabilityListDetailsFragment {
            val fragment = CapabilityListDetailsFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }
}
