/*
 * Connects a points-of-interest bottom sheet to its details view model and a paging adapter. The
 * sheet's state callbacks report closing and opening to the view model. Once the sheet has
 * collapsed, changes to the selected point decide whether it collapses onto that point or hides.
 * createContentView builds the pager and must run before the adapter-dependent steps do anything.
 * Every observation is tied to the fragment's view lifecycle.
 */
package uk.co.obtenix.mybentley.navigation.detailcard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.observe
import kotlinx.coroutines.CoroutineScope
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.LayoutPoiBottomSheetBinding
import uk.co.obtenix.mybentley.navigation.detailcard.ui.POIDetailsPagerAdapter
import uk.co.obtenix.mybentley.navigation.detailcard.ui.viewmodel.POIDetailsCardViewModel
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetHelper

internal class POIBottomSheetHelper(
    private val viewModel: POIDetailsCardViewModel,
    bottomSheetBehavior: BottomSheetBehavior<*>,
    coroutineScope: CoroutineScope,
    private val fragment: AppViewModelFragment<*>
) : BottomSheetHelper(bottomSheetBehavior, coroutineScope) {
    /**
     * Stays null until createContentView runs, so the calls below are skipped before then.
     */
    private var pagerAdapter: POIDetailsPagerAdapter? = null

    override fun notifyHidden() {
        super.notifyHidden()
        viewModel.onClose()
    }

    /**
     * Clears the pager before the base show logic runs, so items from the previous selection are
     * not displayed.
     */
    override fun onShown() {
        pagerAdapter?.setItems(emptyList())
        super.onShown()
    }

    override fun notifyCollapsed() {
        super.notifyCollapsed()
        viewModel.onOpen()
    }

    /**
     * Watching the selected point starts only after a collapse.
     */
    override fun onCollapsed() {
        super.onCollapsed()
        viewModel.selectedPoi.observe(fragment.viewLifecycleOwner, true) { onPoiChanged() }
    }

    /**
     * A selected point collapses the sheet and pages to that point, and a null selection hides the
     * sheet.
     */
    private fun onPoiChanged() {
        val poi = viewModel.selectedPoi.value
        if (poi != null) {
            showCollapsed()
            pagerAdapter?.scrollToItem(poi)
        } else {
            hideSheet()
        }
    }

    fun createContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
        val view = LayoutPoiBottomSheetBinding.inflate(inflater, parent, false).pager
        val pagerAdapter = POIDetailsPagerAdapter(viewModel, fragment, bottomSheetBehavior, view)
        // Every change to the selected list replaces the pager's items in full.
        viewModel.selectedPois.observe(fragment.viewLifecycleOwner, true) {
            updatePagerLocations(pagerAdapter)
        }
        view.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter
        return view
    }

    private fun updatePagerLocations(adapter: POIDetailsPagerAdapter) {
        adapter.setItems(viewModel.selectedPois.value)
    }
}
