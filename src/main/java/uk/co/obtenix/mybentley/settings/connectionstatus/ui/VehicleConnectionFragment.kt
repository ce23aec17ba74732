/*
 * The vehicle connection screen, reached from the profile's General page: a Bluetooth tab and a
 * Wi-Fi tab over one VehicleConnectionViewModel built around the account's BLEService.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.fragment.compose.UIPresentingProvider
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel.VehicleConnectionViewModel
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class VehicleConnectionFragment : ToolBarViewModelFragment<VehicleConnectionViewModel>() {

    companion object {
        /**
         * The list order is the tab order: index 0 is Bluetooth and 1 is Wi-Fi. The pager's page
         * count and the page-0 check below rely on it.
         */
        private val tabTitles = listOf(R.string.vehicle_connection_tab_bluetooth, R.string.vehicle_connection_tab_wifi)

        /**
         * The view model is built here around the given BLEService and attached to the new
         * fragment with withViewModel.
         */
        fun newInstance(bleService: BLEService): VehicleConnectionFragment =
            VehicleConnectionFragment().apply { withViewModel(VehicleConnectionViewModel(bleService)) }
    }

    /**
     * The title is read once, when the fragment is constructed. titleText returns whatever title
     * holds, so it follows any later assignment.
     */
    override var title: String? = getAppString(R.string.general_profile_vehicle_connection)
    override val titleText: String? get() = title

    /**
     * The whole screen is built in Compose inside the view that bentleyComposeViewForAppFragment
     * supplies.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForAppFragment(inflater) {
            // The tabs' request buttons present through the fragment's UIPresenting.
            UIPresentingProvider(uiPresenting!!) {
                // The page count comes from tabTitles, so the pager and the tab row always have
                // the same number of entries.
                val pagerState = rememberPagerState { tabTitles.size }
                // This scope is tied to the composition and lets a click handler run the
                // suspending page animation.
                val scope = rememberCoroutineScope()
                Column(modifier = Modifier.fillMaxSize()) {
                    // The selected tab follows pagerState.currentPage, so swiping the pager and
                    // tapping a tab share one index.
                    TabRow(selectedTabIndex = pagerState.currentPage) {
                        tabTitles.forEachIndexed { index, titleRes ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                                text = { Text(getAppString(titleRes)) }
                            )
                        }
                    }
                    // Any page other than 0 shows the Wi-Fi content, and both pages work on the
                    // same view model.
                    HorizontalPager(state = pagerState) { page ->
                        if (page == 0) VehicleConnectionBluetoothTabContent(viewModel) else VehicleConnectionWifiTabContent(viewModel)
                    }
                }
            }
        }
}
