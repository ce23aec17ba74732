/*
 * Shows a settings screen that lists unit options as rows grouped under section headers. The
 * fragment's view model supplies the items; each row shows the item's title and shows or hides a
 * checkmark from its isSelected bindable. A tap on a row calls that item's own onClick lambda.
 * addSectionHeaders groups rows by each item's sectionTitle and gets a header view for each
 * section from createSectionHeader.
 */
package uk.co.obtenix.mybentley.settings.units.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindVisibility
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.FragmentUnitsDetailsBinding
import uk.co.obtenix.mybentley.databinding.LayoutUnitsListItemHeaderBinding
import uk.co.obtenix.mybentley.databinding.LayoutUnitsListItemRowBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.settings.units.ui.viewmodel.UnitItemViewModel
import uk.co.obtenix.mybentley.settings.units.ui.viewmodel.UnitsDetailsViewModel
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addSectionHeaders
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.util.kotlin.formatString

class UnitsDetailsFragment : ToolBarViewModelFragment<UnitsDetailsViewModel>() {

    companion object {
        /**
         * The view model is set when the fragment is created, so it already exists when
         * onCreateContentView reads viewModel.items.
         */
        fun newInstance(): UnitsDetailsFragment = UnitsDetailsFragment().apply {
            viewModel = UnitsDetailsViewModel()
        }
    }

    /**
     * This getter formats the string again on every access, while title below is formatted once,
     * when the fragment is constructed.
     */
    override val titleText: String
        get() = R.string.units_toolbar_title.formatString()

    override val title: String = R.string.units_title.formatString()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the returned view is handed back to the caller;
        // container only supplies layout parameters.
        val binding = FragmentUnitsDetailsBinding.inflate(
            inflater, container, false
        )

        val recyclerView = binding.list

        // Row bindings are given viewLifecycleOwner, so they follow the lifecycle of this view
        // rather than the fragment instance.
        val adapter = listAdapter<UnitItemViewModel>(viewLifecycleOwner, inflater) {
            items {
                mainItemList = viewModel.items
                mainItem = ViewBindingItem<UnitItemViewModel, LayoutUnitsListItemRowBinding>(LayoutUnitsListItemRowBinding::inflate) { itemBinding, lifecycleOwner, item, _ ->
                    bindRow(item, itemBinding, lifecycleOwner)
                }
            }
            click {
                // Selection handling lives in each item's lambda, so the fragment keeps no
                // selection state of its own.
                onItemClicked = { item -> item.onClick() }
            }
        }

        with(recyclerView) {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)

            // dividerPaddingStart is 16dp converted to pixels, for example 32px at a density of 2.
            addSectionHeaders(
                inflater = inflater,
                listAdapter = adapter,
                sectionHeaderCreator = { sectionTitle ->
                    createSectionHeader(
                        inflater,
                        binding,
                        sectionTitle
                    )
                },
                headerMappings = { it.sectionTitle },
                dividerPaddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f)
            )
            // Insets padding is applied after the adapter, layout manager and section headers are
            // set up on the list.
            applyRecyclerViewPaddingInsets()
        }

        return binding.root
    }

    private fun createSectionHeader(
        inflater: LayoutInflater,
        binding: FragmentUnitsDetailsBinding,
        title: String
    ): View =
        LayoutUnitsListItemHeaderBinding.inflate(inflater, binding.list, false).apply {
            textView.text = title
        }.root

    /**
     * Both bindings stay active for as long as lifecycleOwner lives, so the row's title and
     * checkmark update when the item's bindables change.
     */
    fun bindRow(item: UnitItemViewModel, binding: LayoutUnitsListItemRowBinding, lifecycleOwner: LifecycleOwner) {
        binding.textViewTitleUnitRow.bindText(
            lifecycleOwner,
            item.title
        )

        binding.imageViewCheckmarkUnitRow.bindVisibility(
            lifecycleOwner,
            item.isSelected
        )
    }
}
