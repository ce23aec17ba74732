/*
 * Supplies vehicle status report banner titles and the banner group to the generic pending-action
 * notification module, working against ClusterWarningsViewModel.
 */
package uk.co.obtenix.mybentley.vsr.ui

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.mbb.status.VehicleStatusReportAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel.ClusterWarningsViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.vehicle.services.PendingActionNotificationModule

class VSRBannerModule(
    viewModel: ClusterWarningsViewModel
) :
    PendingActionNotificationModule<ClusterWarningsViewModel, VehicleStatusReportAction>(viewModel) {

    /**
     * Titles are fixed strings; the action receiver's content is never read.
     */
    override fun getErrorTitle(actionType: VehicleStatusReportAction) = R.string.vsr_error_title.getAppString()

    override fun getSuccessTitle(actionType: VehicleStatusReportAction) = R.string.vsr_success_title.getAppString()

    /**
     * Routes these notifications to the VSR banner group.
     */
    override val bannerGroup: BannerGroup = BannerGroup.VSR
}
