/*
 * Shows a filterable list of StringIdentifiable items on top of BaseAdapter, and wires item clicks
 * and edit-state toggling into each bound row. FilterableAdapterFilter filters mainItemList off
 * the UI thread, then publishResults hands the result to setFilteredList, which submits it so
 * BaseAdapter can add the header and footer rows. filterQuery keeps the last query so that
 * reapplyFilter, and through it RefreshAdapterAction, can repeat it after the source list changes.
 * When a row is bound, its item comes from getItemAt, its edit state is found by equality in
 * filteredItems, and it gets a click listener only if the ClickConfiguration accepts the item.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.DefaultBindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindAll
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.util.kotlin.toggleBindable

class Adapter<MainType : StringIdentifiable> (
    lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    mainItemList: ValueBindable<List<StringIdentifiable>>,
    mainItem: AdapterItem<*, *>,
    header: ItemPlugin<*>?,
    footer: ItemPlugin<*>?,
    val clickConfiguration: ClickConfiguration<MainType>?,
    editConfiguration: EditConfiguration<MainType>?,
    private val mainItemFilter: ((List<StringIdentifiable>, String) -> List<StringIdentifiable>?)?
) : BaseAdapter<MainType>(
    lifecycleOwner, inflater, mainItemList, mainItem, header, footer
), Filterable {

    /**
     * Edit states searched by findStateForItem and findItemEditState; every setFilteredList call
     * replaces this list.
     */
    private var filteredItems: List<EditModeViewState<*>> = emptyList()

    val editModeEnabled: MutableBindable<Boolean?> = mutableBindableOf(false)

    fun onEditClick(it: EditModeViewState<*>, view: View?): Boolean {
        return toggleEditMode(it, this, view)
    }

    /**
     * Copies the items and submits them through BaseAdapter.submitList, which adds the header and
     * footer placeholders; it is called from publishResults on the UI thread or directly from
     * reapplyFilter.
     */
    private fun setFilteredList(filteredList: List<StringIdentifiable>) {
        val editableFilteredList = mutableListOf<EditModeViewState<*>>()
        val mainList = mutableListOf<StringIdentifiable>()
        for (filteredItem in filteredList) {
            mainList.add(filteredItem)
            findStateForItem(filteredItem)
        }
        filteredItems = editableFilteredList
        submitList(mainList)
    }

    /**
     * Last query seen by performFiltering, written on the filter's worker thread; null means the
     * whole list is shown.
     */
    var filterQuery: String? = null

    /**
     * Returns a new filter object on each call, but only when a filter function was given; without
     * one, this returns null and the adapter reports no filter.
     */
    override fun getFilter(): Filter? = mainItemFilter?.let { FilterableAdapterFilter() }

    /**
     * Filters the main items again with the last query, or shows all of them when there is no filter.
     */
    fun reapplyFilter() {
        // Filter.filter works asynchronously and submits later through publishResults, so the
        // early return keeps the unfiltered list from also being submitted here.
        getFilter()?.let {
            it.filter(filterQuery)
            return
        }
        setFilteredList(mainItemList.value)
    }

    inner class FilterableAdapterFilter : Filter() {
        /**
         * Invoked in a worker thread to filter the data according to the
         * constraint.
         *
         * @param constraint the constraint passed to perform the filtering
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Stored first so that a later reapplyFilter repeats exactly this query.
            filterQuery = constraint?.toString()
            val originalData = mainItemList.value
            // A null query, or a filter function that returns null, falls back to the whole list;
            // for example, query "ab" with a function returning null still yields every item, and
            // count matches the list size.
            val filteredList = filterQuery?.let { mainItemFilter?.invoke(originalData, it) }
                ?: originalData
            return FilterResults().apply {
                values = filteredList
                count = filteredList.size
            }
        }

        /**
         * Invoked in the UI thread to publish the filtering results in the
         * user interface.
         *
         * @param constraint the constraint used to filter the data
         * @param results the results of the filtering operation
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            (results?.values as? List<StringIdentifiable>)?.let(::setFilteredList)
        }
    }

    /**
     * Compares each state's value with the item by equals and returns the first match, or null
     * when none matches.
     */
    fun findStateForItem(item: StringIdentifiable): EditModeViewState<*>? {
        return filteredItems.find { it.value == item }
    }

    private fun findItemEditState(item: StringIdentifiable): EditModeViewState<*>? {
        return filteredItems.find { it.value == item }
    }

    // Notified whenever refreshAction runs.
    private val refreshBindable = DefaultBindable()

    val refreshAction: () -> Unit = { refreshBindable.recompute() }

    // The list is submitted at once, and again whenever mainItemList changes or refreshAction runs.
    init {
        bindAll(lifecycleOwner, mainItemList, refreshBindable, binder = RefreshAdapterAction(this))
    }

    /**
     * Forwards the click only if a ClickConfiguration exists and its isClickable accepts the item;
     * with no configuration the click does nothing.
     */
    fun onItemClick(
        editModeViewState: EditModeViewState<*>?,
        adapter: Adapter<*>,
        identifiable: StringIdentifiable,
        view: View
    ) {
        clickConfiguration?.let {
            if (it.isClickable(identifiable)) {
                it.onItemClicked(identifiable)
            }
        }
    }

    /**
     * A non-editable state gets saving set to true, while an editable one passes saving to
     * toggleBindable; the method returns true in every case, and onEditClick passes that value on.
     */
    fun toggleEditMode(
        it: EditModeViewState<*>,
        adapter: Adapter<*>,
        view: View?
    ): Boolean {
        if (it.editable.value) {
            it.saving.toggleBindable()
        } else {
            it.saving.value = true
        }
        return true
    }

    override fun onBindViewHolder(holder: BindableAdapter.BindableViewHolder<*>, position: Int) {
        if (holder is AdapterItem.ViewHolder<*>) {
            // getItemAt yields null for header and footer positions and past the main list, so
            // those holders are not bound here; for example, with a header, position 1 maps to
            // main item 0.
            getItemAt(position)?.let { item ->
                val editState = findItemEditState(item)
                mainItem.bindViewHolder(
                    holder,
                    item,
                    editState
                )
                // The listener is cleared for items that are not clickable because holders are
                // reused, and a recycled view would otherwise keep the listener of the item it
                // showed before.
                if (clickConfiguration?.let { it.isClickable(item) } == true) {
                    holder.itemView.setOnClickListener {
                        onItemClick(editState, this, item, it)
                    }
                } else {
                    holder.itemView.setOnClickListener(null)
                }
            }
        } else if (holder is ItemPlugin.ViewHolder) {
            // Plugin holders take no item; only main-item holders are bound to data.
            holder.bindUnit()
        }
    }

    data class ClickConfiguration<MainType>(
        val onItemClicked: (StringIdentifiable) -> Unit,
        val isClickable: (StringIdentifiable) -> Boolean
    )

    abstract class EditConfiguration<MainType>
}
