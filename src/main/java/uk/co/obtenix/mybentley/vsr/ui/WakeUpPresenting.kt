/*
 * Adds wake-up handling to a screen that can present banners and launch coroutines. A status
 * request runs at once while the vehicle's last current report is under an hour old; otherwise a
 * banner is shown first. Implementers supply the UI presenting and the coroutine scope.
 */
package uk.co.obtenix.mybentley.vsr.ui

import de.ixmevex.compose.widgets.Banner
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.requestsending.RequestSendingPresenting
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vsr.domain.PullToRefreshManager

interface WakeUpPresenting : UIPresenting, CoroutineScope, RequestSendingPresenting {

    /**
     * The wake-up runs in a coroutine on the implementer's scope, started either immediately or
     * when the banner action is tapped.
     */
    fun launchWakeUpRequest(vehicle: VehicleViewModel) {
        ensureVehicleReady(vehicle) {
            launch {
                PullToRefreshManager.refreshVehicleData(vehicle)
            }
        }
    }

    /**
     * When the vehicle is awake, the body runs synchronously on the calling thread; otherwise it
     * goes to the banner and may never run.
     */
    fun ensureVehicleReady(vehicle: VehicleViewModel, requestStatusBody: () -> Unit) {
        if (!PullToRefreshManager.isCurrentReportOverdue(vehicle)) requestStatusBody()
        else showWakeUpBanner(vehicle, requestStatusBody)
    }

    // Offers the request as a banner action when the vehicle supports it, otherwise only informs
    fun showWakeUpBanner(vehicle: VehicleViewModel?, requestStatusBody: () -> Unit) {
        // A null vehicle or vsrViewModel, or a false result all take the
        // feedback branch, where requestStatusBody is dropped.
        if (vehicle?.vsrViewModel?.service?.canScheduleRequest == true) {

            presentInformation(
                title = R.string.vsr_wake_up_title.getStringWithArgs(),
                message = R.string.vsr_wake_up_text.getStringWithArgs(),
                action = Banner.Action(
                    R.string.vsr_wake_up_action.getStringWithArgs()
                ) {
                    requestStatusBody()
                },
                group = BannerGroup.VEHICLE_UPDATE
            )
        } else {
            presentFeedback(
                title = R.string.vsr_wake_up_title.getStringWithArgs(),
                group = BannerGroup.VEHICLE_UPDATE
            )
        }
    }
}
