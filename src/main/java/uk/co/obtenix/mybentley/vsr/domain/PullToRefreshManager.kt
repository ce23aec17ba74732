/*
 * Coordinates the user-initiated dashboard refresh and the current-report request for the selected
 * vehicle. refreshDashboard refreshes the whole account and asks the presenter to wake the vehicle
 * unless errors touch the selected vehicle; in that case the failures go to NotificationUtil
 * instead. refreshVehicleData returns early while refreshingBindable is true, so a call is skipped
 * while an earlier request is still marked as running.
 */
package uk.co.obtenix.mybentley.vsr.domain

import de.ixmevex.bindables.mutableBindableOf

import java.time.Duration
import java.time.Instant

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vsr.ui.WakeUpPresenting

object PullToRefreshManager {
    val refreshingBindable = mutableBindableOf(false)

    private fun refreshErrorMessage() = "refreshVehicle(): Got a non-compound RefreshResult while refreshing Dashboard, this should never, ever happen!"

    /**
     * Returns true only when every error's task names a VIN other than the selected one. A target
     * of All or None counts as affecting the selected vehicle, and a task with no target counts as
     * foreign only when a vehicle is selected. With no errors, all() returns true.
     */
    fun onlyAffectsOtherVehicles(refreshResult: CompoundRefreshResult): Boolean {
        val currentVehicleVin = LoginManager.currentUserAccount?.vehicleManager?.selectedVehicle?.value?.vin
        return refreshResult.collectErrors().all { (refreshTask, _) ->
            when (val affectedVehicle = refreshTask?.affectedVehicle) {
                is AffectedVehicle.Vin -> affectedVehicle.vin != currentVehicleVin
                AffectedVehicle.All -> false
                AffectedVehicle.None -> false
                null -> currentVehicleVin != null
            }
        }
    }

    fun isCurrentReportOverdue(selectedVehicle: VehicleViewModel?): Boolean {
        val lastCurrentReportDate = selectedVehicle?.vsrViewModel?.service?.lastCurrentReportDate
            ?: AppDateUtils.defaultDateTime().toInstant()
        // A report is overdue once more than one hour has passed since the last one. Without a
        // recorded date, the default date is used instead.
        return lastCurrentReportDate.plus(Duration.ofHours(1)).isBefore(Instant.now())
    }

    suspend fun refreshDashboard(presenter: WakeUpPresenting, selectedVehicle: VehicleViewModel?) {
        // Skip wakeup when there is a data refresh error affecting the selected vehicle.
        val result = LoginManager.currentUserAccount?.refresh2(RefreshTrigger.UserInitiated)
        (result as? CompoundRefreshResult)?.apply {
            if (!hasError() || onlyAffectsOtherVehicles(this)) {
                selectedVehicle?.let { presenter.launchWakeUpRequest(it) }
            } else {
                // Notify if refresh tasks affecting the current vehicle fail.
                NotificationUtil.filterAffectingRefreshTasks(this)
            }
        } ?: L.logWarn { refreshErrorMessage() }

        result?.logResult("Pull-To-Refresh (vin=${selectedVehicle?.vin})")
    }

    suspend fun refreshVehicleData(selectedVehicle: VehicleViewModel?) {
        if (refreshingBindable.value) {
            return
        }
        refreshingBindable.value = true
        try {
            selectedVehicle?.clusterWarningsViewModel?.userRequestsCurrentReport()
        } finally {
            refreshingBindable.value = false
        }
    }
}
