/*
 * Shows a vertical catalogue of list rows taken from the view model's items. onCreateContentView
 * inflates the layout and gives the RecyclerView an adapter fed by viewModel.items, a vertical
 * LinearLayoutManager, section headers grouped by sectionTitle, and padding insets. Every row is a
 * LayoutListItemBinding filled by bindListItem. That method maps the item's optional sizes,
 * colours, margins, icons and flags onto the row's views. When a value is null, it falls back to a
 * resource or a fixed default.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.FragmentGemUiListElementsCatalogBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemBinding
import uk.co.obtenix.mybentley.databinding.LayoutUnitsListItemHeaderBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.tintedDrawableCopy
import uk.co.obtenix.mybentley.ui.itemdecoration.addSectionHeaders
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class UIListElementsCatalogFragment :
    ToolBarViewModelFragment<UIListElementsCatalogViewModel>() {

    companion object {}

    private var screenTitle: String? = null

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentGemUiListElementsCatalogBinding.inflate(inflater, container, false)
        binding.recyclerView.run {
            // This is the fragment's view lifecycle owner, not a property of the RecyclerView
            // receiver. It is passed to the adapter.
            val viewLifecycleOwner = viewLifecycleOwner
            val adapter = listAdapter<UIListItemViewModel>(viewLifecycleOwner, inflater) {
                items {
                    mainItemList = viewModel.itemsList

                    // All items share one row layout. The binder ignores its second and fourth
                    // parameters and hands the binding and item to bindListItem.
                    mainItem = ViewBindingItem<UIListItemViewModel, LayoutListItemBinding>(
                        LayoutListItemBinding::inflate
                    ) { itemBinding, _, item, _ ->
                        bindListItem(itemBinding, item)
                    }
                }
            }
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
            // The local val named adapter shadows the RecyclerView property, so the assignment
            // needs this.
            this.adapter = adapter
            // Items are grouped into sections by sectionTitle. Each header is a
            // LayoutUnitsListItemHeaderBinding showing that title, and its height is 16 passed
            // through convertDimension.
            addSectionHeaders(
                inflater,
                listAdapter = adapter,
                sectionHeaderCreator = { title ->
                    LayoutUnitsListItemHeaderBinding.inflate(inflater, binding.recyclerView, false).apply {
                        textView.text = title
                    }.root
                },
                headerMappings = { it.sectionTitle },
                dividerPaddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f)
            )
            applyRecyclerViewPaddingInsets()
        }
        return binding.root
    }

    fun bindListItem(item: LayoutListItemBinding, itemViewModel: UIListItemViewModel) {
        // convertDimension turns the margins into pixels. Null values default to 15 for top and
        // bottom, 8 for start and 0 for end; for example, a null startMargin gives
        // convertDimension(applicationContext, 8f) truncated to an Int.
        val topBottomMarginPx = getApplicationContext().convertDimension(itemViewModel.topBottomMargin ?: 15f).toInt()
        val startMarginPx = getApplicationContext().convertDimension(itemViewModel.startMargin ?: 8f).toInt()
        val endMarginPx = getApplicationContext().convertDimension(itemViewModel.endMargin ?: 0f).toInt()
        // Every property is set on each bind, including the false and null cases. Rows are
        // recycled, so a skipped property would keep the previous item's value.
        item.listItemText.run {
            val clickable = itemViewModel.onClickListener != null

            isClickable = clickable
            isContextClickable = clickable
            isLongClickable = clickable
            setOnClickListener(itemViewModel.onClickListener)
            isEnabled = !itemViewModel.istListItemDisabled

            // The start and end margins become horizontal padding on the container. Vertical
            // spacing is applied to the title instead.
            updatePadding(startMarginPx, 0, endMarginPx, 0)
        }

        item.listItemTitle.run {
            text = itemViewModel.title

            // A non-null titleSize is taken as pixels, the same unit getDimension returns. Both
            // values are passed with COMPLEX_UNIT_PX.
            val size = itemViewModel.titleSize ?: resources.getDimension(R.dimen.list_item_title_text_size)
            val color = itemViewModel.titleColor
                ?: getApplicationContext().getColor(R.color.list_item_text)

            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            setTextColor(color)

            // The title gets the top/bottom margin as padding, so the row grows by twice
            // topBottomMarginPx.
            setPadding(0, topBottomMarginPx, 0, topBottomMarginPx)
        }

        item.listItemChartImage.run {
            setVisible(itemViewModel.icon != null)


            // Only the colour resource changes with iconTinted. tintedDrawableCopy receives it
            // along with the icon.
            val iconTint = when {
                itemViewModel.iconTinted -> R.color.list_item_icon_tinted
                else -> R.color.list_item_icon_default
            }
            // A null icon passes null here, which clears any image left from a recycled row.
            setImageDrawable(itemViewModel.icon?.tintedDrawableCopy(getApplicationContext(), iconTint))

        }

        item.listItemDetail.run {
            text = itemViewModel.description

            // As with the title, a non-null descriptionSize is in pixels. The description gets no
            // vertical padding.
            val size = itemViewModel.descriptionSize
                ?: resources.getDimension(R.dimen.list_item_description_text_size)
            val color = itemViewModel.descriptionColor
                ?: getApplicationContext().getColor(R.color.list_item_text)

            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            setTextColor(color)
        }

        item.listItemChartPlaceholder.run {
            setVisible(itemViewModel.isSelected)
            // selectedIcon is set whatever the value of selected. Visibility alone decides whether
            // it shows.
            setImageDrawable(itemViewModel.selectedIcon)
        }

        item.viewTopBorder.run {
            setVisible(itemViewModel.isListItemTopDividerVisible)
        }

        item.viewBottomBorder.run {
            setVisible(itemViewModel.isListDividerBottomDividerVisible)
        }
    }

    override val title: String? get() {
        return screenTitle
    }

    /**
     * This fixed text is separate from title, which returns the screenTitle field.
     */
    override val titleText: String get() {
        return "UI List Elements Catalog"
    }
}
