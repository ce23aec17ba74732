/*
 * Shows cluster warnings as a dashboard tile. The companion creates the tile only when the
 * view-model factory returns a view model. The subtitle is derived from the warnings' refresh
 * state and count. onViewCreated binds the subtitle and a refresh indicator to the views and opens
 * the full warning list when the tile is tapped.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui

import de.ixmevex.bindables.derivedBindable
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindVisibility
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningsDashboardModuleViewModel
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleClusterWarningsBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.resolvePluralString
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class ClusterWarningsDashboardModule(
    private val viewModel: ClusterWarningsDashboardModuleViewModel
) : BoundDashboardModule() {

    companion object : DashboardModule.Initializer {
        /**
         * Whatever ClusterWarningsDashboardModuleViewModel.create returns is passed straight
         * through, so a null view model means no tile is built for this vehicle and account.
         */
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ): ClusterWarningsDashboardModule? =
            ClusterWarningsDashboardModuleViewModel.create(
                vehicleViewModel,
                userAccountViewModel
            )?.let { ClusterWarningsDashboardModule(it) }
    }

    override val visibleBindable = viewModel.visibleBindable

    override val viewBinding: FragmentDashboardModuleClusterWarningsBinding by viewBinding(
        FragmentDashboardModuleClusterWarningsBinding::inflate
    )

    /**
     * Re-evaluated whenever lastUpdated or refreshing changes, and reads the current warnings list
     * at that moment.
     */
    private val subtitleBindable =
        derivedBindable(viewModel.clusterWarnings.lastUpdated, viewModel.clusterWarnings.refreshing) {
            when {
                // Refreshing is checked first, so during a refresh neither the empty text nor the
                // count is shown.
                viewModel.clusterWarnings.refreshing.value -> localizedString(R.string.cluster_warnings_refreshing)
                viewModel.clusterWarnings.warnings.value.isEmpty() -> localizedString(R.string.cluster_warnings_none)
                else -> (viewModel.clusterWarnings.warnings.value.size).let {
                    // The count is passed twice: once to pick the plural form and once as the
                    // format argument, so 1 and 5 warnings select different forms, each showing
                    // its own number.
                    resolvePluralString(
                        R.plurals.cluster_warnings_count,
                        it,
                        it
                    )
                }
            }
        }

    override fun onViewCreated() {
        super.onViewCreated()

        with(viewBinding) {
            messageText.text = localizedString(R.string.cluster_warnings_dashboard_title)
            // A tap anywhere on the tile opens the list screen and hands it the same
            // clusterWarnings view model the tile observes.
            root.setOnClickListener {
                uiPresenting.presentFragmentModally(
                    ClusterWarningsFragment.newInstance(viewModel.clusterWarnings),
                )
            }
        }

        // Both bindings follow viewLifecycleOwner, so they end with the view. The frame layout's
        // visibility tracks the refreshing flag.
        viewBinding.titleText.bindText(viewLifecycleOwner, subtitleBindable)
        viewBinding.frameLayout.bindVisibility(viewLifecycleOwner, viewModel.clusterWarnings.refreshing)
    }

}
