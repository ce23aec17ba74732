/*
 * Feeds a ViewPager with point-of-interest detail cards and keeps the visible page, the remembered
 * selection and the map selection in step. setItems swaps in a new list, refreshes the pager,
 * scrolls back to the remembered item and sizes the bottom sheet by whether any vehicle card is
 * present. getItem picks a card fragment per item, and getItemPosition lets the pager drop pages
 * whose item has left the list. The listener registered in init reports every settled page to the
 * card view model and records it in selectedItem. A later setItems can then return to that item.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.CalendarPOIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.POIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.VehiclePOIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.detailcard.ui.viewmodel.POIDetailsCardViewModel
import uk.co.obtenix.mybentley.navigation.poi.data.model.CalendarPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.VehiclePOIViewModel
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import uk.co.obtenix.mybentley.navigation.ui.WrapContentViewPager
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

class POIDetailsPagerAdapter(
    private val detailCardViewModel: POIDetailsCardViewModel,
    parentFragment: AppViewModelFragment<*>,
    private val bottomSheetBehavior: BottomSheetBehavior<*>,
    private val viewPager: WrapContentViewPager
) : MovableFragmentStatePagerAdapter(parentFragment.childFragmentManager) {

    /**
     * Replaced as a whole by setItems and never changed in place. getCount, getItem, getPageTitle
     * and the page listener all index into it.
     */
    private var items: List<POIViewModel> = emptyList()
    /**
     * Last item chosen either by scrollToItem or by a page change. It outlives setItems so the
     * pager can return to the same point of interest after a refresh.
     */
    private var selectedItem: POIViewModel? = null
    private val pageChangeListener = PageChangeListener()

    init {
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * A null list is only logged: the old items, pager state and sheet sizing stay as they were.
     */
    fun setItems(items: List<POIViewModel>?) {
        L.logDebug { "updateData: items = $items" }
        if (items != null) {
            this.items = items
            // Notifying before scrolling lets the pager know the new page count before a page
            // index is requested.
            notifyDataSetChanged()
            scrollToItem(selectedItem)
            // With a vehicle card the pager wraps its content and the peek height follows the drag
            // view. Otherwise the peek is fixed at 309 dp, which is 927 px on a density-3 screen.
            if (this.items.any { it is VehiclePOIViewModel }) {
                viewPager.wrapContent = true
                bottomSheetBehavior.setPeekHeightViewId(R.id.dragView)
            } else {
                viewPager.wrapContent = false
                bottomSheetBehavior.setPeekHeightViewId(0)
                bottomSheetBehavior.peekHeight = (
                    ApplicationContextProvider.applicationContext
                        .convertDimension(CONTENT_NEW_DRAG_BAR_BOTTOM_HEIGHT)
                        .toInt()
                )
            }
        } else {
            L.logWarn { "updateData: items are null closing or invalid state" }
        }
    }

    fun scrollToItem(item: POIViewModel?) {
        if (item != null) {
            // The first pass matches by key. The scroll is skipped when the list lacks the item, or
            // when the same key is already selected and the pager already shows that index, so
            // repeated calls do not restart the animation.
            items.toList().indexOfFirst { it.key == item.key }.also { index ->
                if (index >= 0 && (this@POIDetailsPagerAdapter.selectedItem?.key != item.key ||
                    viewPager.currentItem != index)
                ) {
                    viewPager.setCurrentItem(items.indexOf(item), true)
                    selectedItem = item
                }
            }
        }
    }

    override fun getCount(): Int = items.size

    /**
     * An object that is not in items gets POSITION_NONE, so the pager removes its page on
     * notifyDataSetChanged. Any other object reports its current index.
     */
    override fun getItemPosition(obj: Any): Int {
        items.indexOf(obj).also {
            return if (it < 0) POSITION_NONE else it
        }
    }

    /**
     * Cards are chosen by view model class first, then by the type of the point of interest;
     * anything else gets the plain card.
     */
    override fun getItem(position: Int): Fragment {
        val poiVM = items[position]
        L.logDebug { "getItem: position $position, poiVM = $poiVM" }
        return when (poiVM) {
            // When changing order of check be careful - for instance VehiclePOIViewModel is an INSTANCE of POIViewModel
            is VehiclePOIViewModel -> VehiclePOIDetailCardFragment.newInstance(poiVM)
            else -> when (poiVM.pointOfInterest) {
                is CalendarPointOfInterest -> CalendarPOIDetailCardFragment.newInstance(poiVM)
                else -> POIDetailCardFragment.newInstance(poiVM)
            }
        }
    }

    /**
     * The title is the same key that scrollToItem matches on.
     */
    override fun getPageTitle(position: Int): String? = items[position].key

    fun selectItem(item: POIViewModel) {
        detailCardViewModel.selectPoiOnMap(item)
    }

    inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        /**
         * A position outside the list gives null, which clears selectedItem without telling the
         * map.
         */
        override fun onPageSelected(position: Int) {

            val item = items.getOrNull(position)
            if (item != null) {
                selectItem(item)
            }
            selectedItem = item
        }
    }

    companion object {
        /**
         * Density-independent pixels, converted in setItems.
         */
        private const val CONTENT_NEW_DRAG_BAR_BOTTOM_HEIGHT = 309f
    }
}
