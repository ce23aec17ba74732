/*
 * The theft alarm screen the car remote tile opens: a toolbar and tabs over the theft alarm's
 * pages. The alerts tab always shows the DWA alert history. With vehicle tracking (VTS) the
 * tracking tab follows the setup status: the setup page until tracking is set up, the pending
 * page while activation is pending, then the registration details; once set up, a special modes
 * tab is added. While the service has a deactivation reason, that reason is shown instead, except
 * while tracking is being set up (not set up or pending), when the service is still switched off.
 */
package uk.co.obtenix.mybentley.theftalarm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import de.ixmevex.compose.widgets.BentleyTabNavigation
import de.ixmevex.compose.widgets.Tab
import de.ixmevex.compose.widgets.TabItems
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSDetailsTabContent
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSPendingActivationTabContent
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSSetupTabContent
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes.VTSSpecialModesTabContent
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.deactivatedOrServiceScreen
import uk.co.obtenix.mybentley.util.kotlin.composeString

class TheftAlarmOverviewFragment : BaseFragment() {

    enum class Page(val titleRes: Int) {
        ALERTS(R.string.theft_alarm_tab_alerts),
        TRACKING(R.string.theft_alarm_tab_tracking),
        SPECIAL_MODES(R.string.theft_alarm_tab_special_modes),
    }

    object Factory {
        fun newInstance(viewModel: TheftAlarmViewModel) =
            TheftAlarmOverviewFragment().apply { this.viewModel = viewModel }
    }

    private var viewModel: TheftAlarmViewModel by restorableState(
        key = "viewModel<${TheftAlarmViewModel::class.simpleName}>"
    )

    override var title: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) { Screen() }

    @Composable
    private fun Screen() {
        val deactivationReason by viewModel.deactivationReason.observeAsState()
        // Tracking is switched off until the centre activates it (the setup status reads NOT_SETUP
        // and PENDING only then), so its reason does not hide the setup and pending pages.
        val setupStatus = viewModel.vtsViewModel?.setupStatus?.observeAsState()
        val settingUp = setupStatus?.value is VTSViewModel.SetupStatus.NotSetUp || setupStatus?.value is VTSViewModel.SetupStatus.Pending
        ToolbarContent(title = composeString(R.string.theft_alarm_title)) {
            deactivatedOrServiceScreen(deactivationReason.takeUnless { settingUp }) {
                val vtsViewModel = viewModel.vtsViewModel
                if (vtsViewModel == null) {
                    TheftAlarmDetailsTabContent(viewModel, viewModel.dwaViewModel)
                } else {
                    Tabs(vtsViewModel)
                }
            }
        }
    }

    @Composable
    private fun Tabs(vtsViewModel: VTSViewModel) {
        val setupStatus by vtsViewModel.setupStatus.observeAsState()
        val pages = listOfNotNull(
            Page.ALERTS,
            Page.TRACKING,
            Page.SPECIAL_MODES.takeIf { setupStatus is VTSViewModel.SetupStatus.SetUp },
        )
        BentleyTabNavigation(tabItems = TabItems(pages.map { Tab(it, composeString(it.titleRes)) })) { index ->
            when (pages[index]) {
                Page.ALERTS -> TheftAlarmDetailsTabContent(viewModel, viewModel.dwaViewModel)
                Page.TRACKING -> when (setupStatus) {
                    is VTSViewModel.SetupStatus.SetUp -> VTSDetailsTabContent(vtsViewModel)
                    is VTSViewModel.SetupStatus.Pending -> VTSPendingActivationTabContent()
                    else -> VTSSetupTabContent(vtsViewModel)
                }
                Page.SPECIAL_MODES -> VTSSpecialModesTabContent(vtsViewModel)
            }
        }
    }
}
