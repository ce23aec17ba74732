/*
 * Shows a debug list of the signed-in account's vehicles, one row per vehicle, with a tap opening
 * either that vehicle's operation list or its capability list. The companion object holds the list
 * logic: buildRowItems turns the vehicles into sub-screen rows. configureItems and configureClicks
 * wire those rows and taps into the list adapter built in onCreateContentView. Row binding and
 * navigation call back into the fragment instance passed to each helper. listType decides both the
 * toolbar title and which detail screen every row opens, so it must be assigned before the view is
 * created.
 */
package uk.co.obtenix.mybentley.gem.debug.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.ClickConfiguration
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.ItemConfiguration
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.databinding.LayoutListRecyclerviewBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.debug.ui.viewmodel.CapabilityListDetailsViewModel
import uk.co.obtenix.mybentley.gem.debug.ui.viewmodel.OperationListDetailsViewModel
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.vehicle.CapabilityList

/**
 * A toolbar fragment with an empty view model whose content is a single vertical RecyclerView of
 * vehicle rows.
 */
class VehiclesListFragment : ToolBarViewModelFragment<EmptyViewModel>() {

    /**
     * Shown as the toolbar subtitle through the subtitle getter, and may stay null.
     */
    override var title: String? = null
    /**
     * Read by titleText and buildRowItems, so it must be set before either runs or a lateinit
     * access exception is thrown.
     */
    lateinit var listType: VehicleListType

    companion object {
        /**
         * Builds one SubScreen row per vehicle, each carrying a fully created detail fragment, so
         * every detail screen is constructed up front rather than on tap.
         */
        fun buildRowItems(fragment: VehiclesListFragment): List<RowItem> {

            // With the backend disabled the list is empty and no vehicle data is touched.
            if (!LoginManager.isBackendEnabled()) {
                return listOf()
            }

            // A missing account or vehicle manager also gives an empty list instead of failing.
            val vehicles = LoginManager.currentUserAccount?.vehicleManager?.vehicles ?: listOf()
            return when (fragment.listType) {
                VehicleListType.OPERATION_LIST -> {
                    vehicles.map {

                        // Only MBB capability lists carry operations. Any other kind, or a null
                        // chain, yields an empty operation list, so the vehicle still gets a row.
                        val vehicleCapabilityList = it.capabilities.capabilities as? CapabilityList.MBB
                        val operationList = vehicleCapabilityList?.operationList?.services?.toList() ?: listOf()

                        val operationListFragment = OperationListDetailsFragment.newInstance(
                            OperationListDetailsViewModel(
                                it.displayName,
                                operationList
                            )
                        )
                        // The row shows the display name as its title and the VIN as its subtitle.
                        RowItem.SubScreen(it.displayName, it.vin, subScreenFragment = operationListFragment)
                    }
                }

                VehicleListType.CAPABILITY_LIST -> {
                    vehicles.map {

                        val vehicleCapabilityList = it.capabilities.capabilities as? CapabilityList.MBB
                        // Same MBB-only rule as the operation branch, with a nested capabilities
                        // chain that falls back to an empty list.
                        val capabilities = vehicleCapabilityList?.vehicleCapabilities?.capabilities?.toList() ?: listOf()

                        val capListFrag = CapabilityListDetailsFragment.newInstance(
                            CapabilityListDetailsViewModel(
                                it.displayName,
                                capabilities
                            )
                        )
                        RowItem.SubScreen(it.displayName, it.vin, subScreenFragment = capListFrag)
                    }
                }
            }

        }

        fun configureItems(
            bindableRowItems: ValueBindable<List<RowItem>>,
            fragment: VehiclesListFragment,
            itemConfiguration: ItemConfiguration<RowItem>
        ) {
            // The adapter takes its rows from the bindable rather than a fixed list.
            itemConfiguration.mainItemList = bindableRowItems
            // Each row inflates the list item layout and delegates binding to the fragment through
            // onBindItemRow.
            itemConfiguration.mainItem = ViewBindingItem<RowItem, LayoutListItemRowBinding>(
                LayoutListItemRowBinding::inflate,
                { view, viewLifeCycleOwner, rowItem, editViewState ->
                    onBindItemRow(
                        fragment,
                        view,
                        viewLifeCycleOwner,
                        rowItem,
                        editViewState
                    )
                }
            )
        }

        fun onBindItemRow(
            fragment: VehiclesListFragment,
            viewBinding: LayoutListItemRowBinding,
            viewLifecycleOwner: LifecycleOwner,
            rowItem: RowItem,
            editViewState: EditModeViewState<*>?
        ) {
            // The lifecycle owner and edit state are accepted to match the binder signature but
            // not used.
            fragment.bindRowItem(rowItem, viewBinding)
        }

        fun configureClicks(
            fragment: VehiclesListFragment,
            clickConfiguration: ClickConfiguration<RowItem>
        ) {
            clickConfiguration.onItemClicked = { rowItem: RowItem -> onItemClicked(fragment, rowItem) }
        }

        fun onItemClicked(
            fragment: VehiclesListFragment,
            rowItem: RowItem
        ) {
            // Only SubScreen rows react to taps, and any other row type is ignored.
            if (rowItem is RowItem.SubScreen) {
                // Pushes the detail fragment that was created when the rows were built.
                fragment.pushFragment(rowItem.subScreenFragment)
            }
        }
    }

    override val titleText: String
        get() = when (listType) {
            VehicleListType.OPERATION_LIST -> formatString(R.string.debug_operation_list)
            VehicleListType.CAPABILITY_LIST -> formatString(R.string.debug_capability_list)
        }

    val subtitle: String?
        get() = title

    private fun bindRowItem(rowItem: RowItem, binding: LayoutListItemRowBinding) {
        binding.rowTitle.text = rowItem.title
        with(binding.rowSubtitle) {
            // The subtitle view is made visible explicitly, which suggests the row layout can
            // leave it hidden.
            visibility = View.VISIBLE
            text = rowItem.subTitle
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = LayoutListRecyclerviewBinding.inflate(inflater, container, false)
        // Passes this fragment into buildRowItems, so the rows depend on listType being set by
        // this point.
        val bindableRowItems = valueBindable { buildRowItems(this) }

        with(binding.recyclerview) {
            adapter = listAdapter(viewLifecycleOwner, inflater) {
                items { configureItems(bindableRowItems, this@VehiclesListFragment, this) }
                click { configureClicks(this@VehiclesListFragment, this) }
            }
            layoutManager = LinearLayoutManager(inflater.context, RecyclerView.VERTICAL, false)
            // The divider margin is 16 dp converted to pixels for the current display.
            addDividerAt(paddingStart = getApplicationContext().convertDimension(16f))

            // Pads the list for window insets so the last rows are not covered by system bars.
            applyRecyclerViewPaddingInsets()
        }
        return binding.root
    }

}
