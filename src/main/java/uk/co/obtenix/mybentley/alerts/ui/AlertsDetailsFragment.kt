/*
 * The alerts screen the alerts tile opens: a toolbar over tabs with one page each for speed,
 * curfew, geofencing and valet alerts. The pages come in AlertPage order, so a page's ordinal is
 * its index; the view model follows the shown page, and navigation events with an alerts target
 * scroll the pager through AlertNavigationReceiver. The toolbar's end icon adds a definition to
 * the shown page.
 */
package uk.co.obtenix.mybentley.alerts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import de.ixmevex.compose.widgets.BentleyTabNavigation
import de.ixmevex.compose.widgets.Tab
import de.ixmevex.compose.widgets.TabItems
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.curfew.ui.CurfewAlertContent
import uk.co.obtenix.mybentley.alerts.speed.ui.SpeedAlertContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsAggregateViewModel
import uk.co.obtenix.mybentley.alerts.valet.ui.ValeAlertContent
import uk.co.obtenix.mybentley.carremote.alerts.geofence.ui.GeofencingAlertContent
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class AlertsDetailsFragment : ToolBarViewModelFragment<AlertsAggregateViewModel>() {

    enum class AlertPage(val titleRes: Int) {
        SPEED_ALERT_PAGE(R.string.speed_alerts_tab_title),
        CURFEW_ALERT_PAGE(R.string.curfew_alert_tab_title),
        GEOFENCING_ALERT_PAGE(R.string.geofencing_title),
        VALET_ALERT_PAGE(R.string.valet_alert_title),
    }

    override val titleText: String
        get() = formatString(R.string.alerts_details_title)

    override fun getEndIconResId() = R.drawable.ic_alerts_add

    // The shown page's view model creates the new definition, while that page can take one more.
    override fun onEndIconClick() {
        if (viewModel.tabState.value) viewModel.selectedViewModel.value.showNewDefinition(this)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForAppFragment(inflater) {
            val pages = AlertPage.entries
            val pagerState = rememberPagerState { pages.size }
            remember(pagerState) {
                AppEventQueues.bindEventReceiver(viewLifecycleOwner, AlertNavigationReceiver(this@AlertsDetailsFragment, pagerState))
            }
            LaunchedEffect(pagerState) { collectAlertPages(pagerState, this@AlertsDetailsFragment) }
            BentleyTabNavigation(
                tabItems = TabItems(pages.map { Tab(it, composeString(it.titleRes)) }),
                pagerState = pagerState,
            ) { index ->
                when (pages[index]) {
                    AlertPage.SPEED_ALERT_PAGE -> SpeedAlertContent(viewModel.speedAlertViewModel, this@AlertsDetailsFragment)
                    AlertPage.CURFEW_ALERT_PAGE -> CurfewAlertContent(viewModel.curfewAlertViewModel, this@AlertsDetailsFragment)
                    AlertPage.GEOFENCING_ALERT_PAGE -> GeofencingAlertContent(viewModel.geofencingViewModel, this@AlertsDetailsFragment)
                    AlertPage.VALET_ALERT_PAGE -> ValeAlertContent(viewModel.valetAlertViewModel, this@AlertsDetailsFragment)
                }
            }
        }

    companion object {
        fun newInstance(viewModel: AlertsAggregateViewModel): AlertsDetailsFragment =
            AlertsDetailsFragment().also { it.viewModel = viewModel }
    }
}
