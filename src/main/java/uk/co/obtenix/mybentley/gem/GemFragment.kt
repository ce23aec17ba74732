/*
 * The developer menu: one row per developer screen (log files, refresh tree, capability and
 * operation lists, wiremock scenarios, BLE identification test, dynamic configuration, dependencies
 * and the UI catalogues). A tap builds that screen with a fresh view model and pushes it, so a
 * screen that needs a signed-in account is only built when it is opened.
 */
package uk.co.obtenix.mybentley.gem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.constantBindable
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.databinding.LayoutListRecyclerviewBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.cms.DynamicConfigurationDetailFragment
import uk.co.obtenix.mybentley.gem.debug.ui.VehicleListType
import uk.co.obtenix.mybentley.gem.debug.ui.VehiclesListFragment
import uk.co.obtenix.mybentley.gem.debugging.KayleeGemFragment
import uk.co.obtenix.mybentley.gem.debugging.KayleeGemViewModel
import uk.co.obtenix.mybentley.gem.log.LogFilesFragment
import uk.co.obtenix.mybentley.gem.log.LogFilesViewModel
import uk.co.obtenix.mybentley.gem.refresh.RefreshTreeGemFragment
import uk.co.obtenix.mybentley.gem.refresh.RefreshTreeGemViewModel
import uk.co.obtenix.mybentley.gem.testing.bleidentification.BLEIdentificationGemFragment
import uk.co.obtenix.mybentley.gem.testing.bleidentification.BLEIdentificationGemViewModel
import uk.co.obtenix.mybentley.gem.testing.scenarios.GemWiremockScenarioFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.GemWiremockScenarioViewModel
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.gem.ui.GEMTimePickerFragment
import uk.co.obtenix.mybentley.gem.ui.UIComposeElementsButtonsFragment
import uk.co.obtenix.mybentley.gem.ui.UIComposeElementsControlsFragment
import uk.co.obtenix.mybentley.gem.ui.UIElementsButtonsFragment
import uk.co.obtenix.mybentley.gem.ui.UIElementsColorsFragment
import uk.co.obtenix.mybentley.gem.ui.UIElementsControlsFragment
import uk.co.obtenix.mybentley.gem.ui.UIElementsFontsFragment
import uk.co.obtenix.mybentley.gem.ui.UIListElementsCatalogFragment
import uk.co.obtenix.mybentley.gem.ui.UIListElementsCatalogViewModel

/**
 * The screen holds no state of its own, so it runs on an EmptyViewModel. All of its content comes
 * from the fixed rows list.
 */
class GemFragment : ToolBarViewModelFragment<EmptyViewModel>() {

    /**
     * The getter returns the same literal on every read.
     */
    override val titleText: String
        get() = "Developer menu"

    /**
     * The screen lambda runs inside the row's action, not when the row is built. Each tap
     * therefore creates a new fragment, and where one is given, a new view model. Two taps push
     * two separate instances.
     */
    private fun row(title: String, screen: () -> Fragment) = RowItem.Action(title) { pushFragment(screen()) }

    /**
     * The list is built once for each GemFragment, when the fragment is constructed. It holds only
     * titles and lambdas, so no developer screen is created until its row is tapped.
     */
    private val rows = constantBindable(
        value = listOf(
            row("Log files") { LogFilesFragment().withViewModel(LogFilesViewModel()) },
            row("Refresh tree") { RefreshTreeGemFragment().withViewModel(RefreshTreeGemViewModel()) },
            row("Capability lists") {
                // This row and the next share one fragment class. Only listType differs, set on
                // the fragment that withViewModel returns.
                VehiclesListFragment().withViewModel(EmptyViewModel()).apply { listType = VehicleListType.CAPABILITY_LIST }
            },
            row("Operation lists") {
                VehiclesListFragment().withViewModel(EmptyViewModel()).apply { listType = VehicleListType.OPERATION_LIST }
            },
            row("Wiremock scenarios") { GemWiremockScenarioFragment().withViewModel(GemWiremockScenarioViewModel()) },
            row("BLE identification") { BLEIdentificationGemFragment().apply { viewModel = BLEIdentificationGemViewModel() } },
            row("Dynamic configuration") { DynamicConfigurationDetailFragment() },
            row("Dependencies") { KayleeGemFragment().withViewModel(KayleeGemViewModel()) },
            row("UI elements buttons") { UIElementsButtonsFragment().withViewModel(EmptyViewModel()) },
            row("UI elements controls") { UIElementsControlsFragment().withViewModel(EmptyViewModel()) },
            row("UI elements colors") { UIElementsColorsFragment() },
            row("UI elements fonts") { UIElementsFontsFragment() },
            row("UI compose elements buttons") { UIComposeElementsButtonsFragment() },
            row("UI compose elements controls") { UIComposeElementsControlsFragment() },
            row("UI list elements catalog") { UIListElementsCatalogFragment().withViewModel(UIListElementsCatalogViewModel()) },
            row("Time picker") { GEMTimePickerFragment() },
        )
    )

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated against the container but not attached. The returned root is the
        // content this method hands back.
        val binding = LayoutListRecyclerviewBinding.inflate(inflater, container, false)
        // viewLifecycleOwner only exists while the fragment has a view. This makes
        // onCreateContentView a valid place to read it and the constructor not.
        binding.recyclerview.adapter = listAdapter<RowItem.Action>(viewLifecycleOwner, inflater) {
            items {
                // The adapter reads the constant list built above, so the rows never change while
                // the screen is open.
                mainItemList = rows
                // The row binder sets only the title. The parameters ignored with underscores do
                // not affect what is drawn.
                mainItem = ViewBindingItem(LayoutListItemRowBinding::inflate) { rowBinding, _, item: RowItem.Action, _ ->
                    rowBinding.rowTitle.text = item.title
                }
            }
            click {
                // A click calls the row's action. That runs the lambda from row, which builds the
                // screen and passes it to pushFragment.
                onItemClicked = { item -> item.action() }
            }
        }
        // A LinearLayoutManager with default settings lays the rows out in a single vertical
        // column.
        binding.recyclerview.layoutManager = LinearLayoutManager(inflater.context)
        return binding.root
    }

    companion object {
        /**
         * The menu is created with an EmptyViewModel, matching the fragment's type parameter.
         */
        fun newInstance(): GemFragment = GemFragment().withViewModel(EmptyViewModel())
    }
}
