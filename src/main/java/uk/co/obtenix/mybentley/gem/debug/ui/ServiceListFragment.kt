/*
 * Base for debug screens that show a searchable list of RowItems under a toolbar. Subclasses
 * supply the bindable for the rows, a bindable used as the toolbar title, a filter for query text,
 * and a hook for when search opens or closes. onCreateContentView binds a RecyclerView adapter to
 * the rows bindable, and configureToolbar adds the search menu and wires its SearchView. Typed
 * text goes through filterQuery to the subclass, which updates its bindable, and the adapter then
 * redraws the rows.
 */
package uk.co.obtenix.mybentley.gem.debug.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.databinding.LayoutListRecyclerviewBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

abstract class ServiceListFragment<VM : AndroidViewModel> : ToolBarViewModelFragment<VM>() {

    private var screenTitle: String? = null
    /**
     * Kept so onSearchClose can collapse it. It stays null until configureToolbar runs, and also
     * stays null if the menu item has no action view.
     */
    private var searchView: SearchView? = null

    abstract fun getItemsBindable(): ValueBindable<List<RowItem>>
    /**
     * Returned from getTitleBindable, so this bindable drives the toolbar title.
     */
    abstract fun getListBindable(): ValueBindable<*>

    /**
     * Called with true when the search view opens and with false when it closes.
     */
    abstract fun setListHidden(shouldHide: Boolean)

    /**
     * Both typing and submitting filter the list. Returning true marks each event as handled, so
     * SearchView skips its default action.
     */
    private val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            filterQuery(newText)
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            filterQuery(query)
            return true
        }
    }

    abstract fun filterQuery(query: String)

    override val title: String? get() = screenTitle

    override val titleBindable: ValueBindable<*>? get() = getListBindable()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            LayoutListRecyclerviewBinding.inflate(inflater, container, false)
        val recyclerView = binding.recyclerview

        // The adapter observes bindables through viewLifecycleOwner, so its updates are tied to
        // the view's lifetime and not to the fragment's.
        val adapter = listAdapter(viewLifecycleOwner, inflater) {
            items {
                mainItemList = getItemsBindable()
                // Every row inflates the same layout. The lifecycle owner and the edit mode state
                // are ignored, and bindRow fills in the text.
                mainItem = ViewBindingItem(
                    creator = LayoutListItemRowBinding::inflate,
                    binder = { rowBinding: LayoutListItemRowBinding, _: LifecycleOwner, rowItem: RowItem, _: EditModeViewState<*>? ->
                        bindRow(rowItem, rowBinding)
                    }
                )
            }
        }

        recyclerView.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(
                inflater.context, LinearLayoutManager.VERTICAL, false
            )
            // The divider inset is given as 16 dp and converted to pixels with the application
            // context.
            it.addDividerAt(paddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f))
            recyclerView.applyRecyclerViewPaddingInsets()
        }

        return binding.root
    }

    override fun configureToolbar(toolbar: Toolbar) {
        super.configureToolbar(toolbar)

        toolbar.inflateMenu(R.menu.menu_search)

        // The cast yields null when the item or its action view is missing, but any action view
        // that is not a SearchView throws.
        searchView = toolbar.menu?.findItem(R.id.action_search)?.actionView as SearchView?
        searchView?.setOnQueryTextListener(queryListener)
        searchView?.setOnSearchClickListener(this::onSearchClick)
        searchView?.setOnCloseListener(this::onSearchClose)
    }

    private fun onSearchClick(view: View?) {
        setListHidden(true)
    }

    private fun onSearchClose(): Boolean {
        setListHidden(false)
        // Returning true below stops SearchView's default close behaviour, so the view is
        // collapsed back to its icon here instead.
        searchView?.onActionViewCollapsed()
        return true
    }

    fun bindRow(item: RowItem, binding: LayoutListItemRowBinding) {
        binding.rowTitle.text = item.title

        val subtitle = binding.rowSubtitle
        // Made visible on every bind, so the subtitle view shows even when subTitle is empty.
        subtitle.visibility = View.VISIBLE
        subtitle.text = item.subTitle
    }
}
