/*
 * Shows the items of a parent SelectableFilterList in a filterable picker and writes the chosen
 * item back to that parent. newInstance builds the fragment around a SelectableFilterListViewModel
 * and sets saveChangesMandatory, which must be set before the view is created because that
 * delegate throws if read unset. onCreateContentView loads the parent's items, marks the current
 * selection and nests the base list view inside the picker layout. A row tap selects its item in
 * the view model. When saving is not mandatory the tap also applies the choice and leaves;
 * otherwise the save button does that.
 */
package uk.co.obtenix.mybentley.common.ui.list.filterablelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.button.MaterialButton
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindVisibility
import kotlin.properties.Delegates
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListItem
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterListViewModel
import uk.co.obtenix.mybentley.databinding.FragmentLanguagePickerBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemLanguageBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.ui.applyBottomPaddingForIme
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.ui.dpToPx

open class SelectableFilterListFragment<ItemType>() : FilterListFragment<SelectableFilterListViewModel<ItemType>, SelectableFilterListItem<ItemType>>() {

    override var title: String? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before assignment;
     * onCreateContentView and row clicks both read it.
     */
    var saveChangesMandatory by Delegates.notNull<Boolean>()
    /**
     * Returns a new list holding the same item objects, so the items themselves are shared, not
     * duplicated.
     */
    override val listTransform: ((List<SelectableFilterListItem<ItemType>>) -> List<SelectableFilterListItem<ItemType>>)? = { it.toList() }

    companion object {

        /**
         * Use this rather than the constructor, since it sets both the view model and the notNull
         * flag that view creation reads.
         */
        fun <ItemType> newInstance(parentViewModel: SelectableFilterList<ItemType>, saveChangesMandatory: Boolean): SelectableFilterListFragment<ItemType> {
            return SelectableFilterListFragment<ItemType>().apply {
                viewModel = SelectableFilterListViewModel(parentViewModel)
                this.saveChangesMandatory = saveChangesMandatory
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentBinding = FragmentLanguagePickerBinding.inflate(inflater, container, false)

        // Items must be loaded before selectItem, because selectItem only sets flags on rows
        // already in allItems; with an empty list no row would be marked.
        viewModel.setItems(viewModel.parentList.items)
        viewModel.selectItem(viewModel.selectedItemBindable.value)
        // The base list view is added as a child of the picker root, and the picker root is what
        // this method returns.
        super.onCreateContentView(inflater, container, savedInstanceState).also {
            contentBinding.root.addView(it)
        }

        // When saving is mandatory the list gets an 80 dp bottom padding, converted to pixels, and
        // the save button is wired; otherwise the button is hidden and the list only gets the
        // inset padding.
        if (saveChangesMandatory) {
            binding.recyclerView.applyBottomPaddingForIme(80.dpToPx(getApplicationContext()))
            contentBinding.button.bindSaveButton()
        } else {
            binding.recyclerView.applyRecyclerViewPaddingInsets()
            contentBinding.button.isVisible = false
        }

        return contentBinding.root
    }

    /**
     * hasChangesBindable is true only while the local choice differs from the one taken from the
     * parent; it enables the button for the view's lifecycle.
     */
    private fun MaterialButton.bindSaveButton() {
        applySystemBarsPadding()
        bindEnabled(viewLifecycleOwner, viewModel.hasChangesBindable)
        setOnClickListener {
            onSaveClicked(this@SelectableFilterListFragment, it)
        }
    }

    /**
     * The view argument is ignored; a save click only confirms the selection.
     */
    private fun onSaveClicked(fragment: SelectableFilterListFragment<*>, view: View) {
        fragment.confirmSelection()
    }

    /**
     * The header text and the hint are read from the parent list on every call.
     */
    override val titleText: String get() = viewModel.parentList.headerText.orEmpty()

    override val hint: String get() {
        return viewModel.parentList.filterHint
    }

    override fun onToolbarReady() {
        // Scroll the list to the currently selected item
        val currentItem = viewModel.filterViewModel.allItems.find { it == viewModel.selectedItemBindable.value }
        // The index is taken from the unfiltered allItems; if the selection is not found,
        // currentItem is null and indexOf returns -1.
        binding.recyclerView.scrollToPosition(viewModel.filterViewModel.allItems.indexOf(currentItem))
    }

    /**
     * Every row uses the same layout; position does not affect which layout is inflated.
     */
    override fun createViewHolder(parent: ViewGroup, position: Int, parentLifecycleOwner: LifecycleOwner): BindableAdapter.BindableViewHolder<SelectableFilterListItem<ItemType>> {
        val binding = LayoutListItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, parentLifecycleOwner)
    }

    /**
     * The selection is written to the parent before the fragment is popped, so the parent already
     * holds the new value when the previous screen resumes.
     */
    private fun confirmSelection() {
        viewModel.applyToParent()
        popBackStack()
    }

    /**
     * The holder is an inner class so that its click handler can reach the fragment's view model
     * and flag.
     */
    inner class ViewHolder(private val binding: LayoutListItemLanguageBinding, parentLifecycleOwner: LifecycleOwner) : BindableAdapter.BindableViewHolder<SelectableFilterListItem<ItemType>>(binding.root, parentLifecycleOwner) {


        override fun bindData(item: SelectableFilterListItem<ItemType>, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)

            binding.icon.bindVisibility(this, item.isSelected)
            binding.languageName.text = item.label
            // The listener is set again on each bind so that a reused holder reports the item it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClicked(this@SelectableFilterListFragment, item, it)
            }
        }

        /**
         * For example, with saveChangesMandatory false a single tap runs selectItem, then
         * applyToParent, then popBackStack.
         */
        private fun onItemClicked(fragment: SelectableFilterListFragment<ItemType>, item: SelectableFilterListItem<ItemType>, view: View) {
            fragment.viewModel.selectItem(item)
            if (!fragment.saveChangesMandatory) {
                fragment.confirmSelection()
            }
        }
    }
}
