/*
 * Shows a searchable list. Text typed in the search field is pushed to the view model's filter
 * query, and the adapter observes the filtered items, applies an optional transform and redraws
 * the whole list. Subclasses give the hint and build the view holders. The adapter is an inner
 * class, so it reads the fragment's view model and transform directly, and it is handed the view
 * lifecycle owner for observing.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import de.ixmevex.bindables.addLifecycleObserverNotifying
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.FragmentFilterListBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.PaddedDividerDecoration
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.util.SimpleTextWatcher
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment

abstract class FilterListFragment<VM : FilterListViewModel<ItemType>, ItemType : Any> :
    ToolBarViewModelFragment<VM>() {

    lateinit var binding: FragmentFilterListBinding
    lateinit var filterListAdapter: FilterListAdapter
    protected abstract val hint: String
    /**
     * When set, this runs on every filtered list before the list reaches the adapter; null leaves
     * the list as filtered.
     */
    protected open val listTransform: ((List<ItemType>) -> List<ItemType>)? = null
    /**
     * Passed to setHasFixedSize on the recycler view, and subclasses may turn it off.
     */
    protected open val fixedSize = true

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFilterListBinding.inflate(inflater, container, false)
        binding.searchInput.hint = hint
        binding.searchInput.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                // Invisible rather than gone keeps the button's space, so the field does not
                // shift. An empty query hides the button.
                binding.clearButton.visibility =
                    if (string.isNotEmpty()) View.VISIBLE else View.INVISIBLE

                viewModel.filterViewModel.setFilterQuery(string)
            }
        })
        binding.clearButton.setOnClickListener {
            // Clearing the text fires the watcher with an empty string, so the query is set to
            // empty before the next line sets it to null.
            binding.searchInput.text = null
            viewModel.filterViewModel.setFilterQuery(null)
            hideKeyboardFromFragment()
            binding.clearButton.visibility = View.INVISIBLE
            binding.searchInput.clearFocus()
        }
        filterListAdapter = createAdapter(viewLifecycleOwner)
        binding.recyclerView.setHasFixedSize(fixedSize)
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.recyclerView.adapter = filterListAdapter
        binding.recyclerView.addItemDecoration(PaddedDividerDecoration(inflater.context, 1) { true })
        binding.recyclerView.applyRecyclerViewPaddingInsets()
        return binding.root
    }

    protected open fun createAdapter(parentLifecycleOwner: LifecycleOwner) =
        FilterListAdapter(parentLifecycleOwner)

    protected abstract fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        parentLifecycleOwner: LifecycleOwner
    ): BindableAdapter.BindableViewHolder<ItemType>

    open inner class FilterListAdapter(private val parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter<ItemType>() {

        // Starts with the unfiltered items until the first observer callback replaces them.
        override var items: List<ItemType> = viewModel.filterViewModel.allItems
            set(value) {
                field = value
            }

        init {
            viewModel.filterViewModel.filteredItems.addLifecycleObserverNotifying(
                parentLifecycleOwner,
                notifyImmediately = true
            ) {
                // The list is read and swapped on the main thread, since the adapter and
                // notifyDataSetChanged must be touched there. The value is read fresh rather than
                // taken from the callback.
                launch(Dispatchers.Main) {
                    val filteredList = viewModel.filterViewModel.filteredItems.value

                    val list = listTransform?.invoke(filteredList) ?: filteredList
                    items = list

                    // Redraws every row, because the transformed list may differ from the old one
                    // in any position.
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): BindableViewHolder<ItemType> {
            return createViewHolder(viewGroup, viewType, parentLifecycleOwner)
        }
    }

    /**
     * Holders keep the binding so subclasses can reach their views, and the binding's root becomes
     * the item view.
     */
    abstract class ViewHolder<ItemType>(
        val binding: ViewBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : BindableAdapter.BindableViewHolder<ItemType>(binding.root, parentLifecycleOwner)
}
