/*
 * Aggregates the RAH (auxiliary heating) screen state for one vehicle. It builds the child view
 * models for quickstart, quickstop and timers on the shared RAHService, and derives from the
 * service's heating report whether heating runs, when it started, the minutes it has left and
 * the climatisation status code the quickstart page explains.
 */
package uk.co.obtenix.mybentley.rah.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import java.time.OffsetDateTime
import technology.cariad.cat.mbb.remoteheating.ClimatisationStateReport
import technology.cariad.cat.mbb.remoteheating.HeatingAction
import technology.cariad.cat.mbb.remoteheating.StatusCode
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionRefreshableViewModel
import uk.co.obtenix.mybentley.rah.data.RAHService
import uk.co.obtenix.mybentley.rah.ui.quickstart.viewmodel.RAHQuickstartViewModel
import uk.co.obtenix.mybentley.rah.ui.quickstop.viewmodel.RAHQuickstopViewModel
import uk.co.obtenix.mybentley.rah.ui.timer.viewmodel.RAHTimersViewModel
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RAHViewModel(vehicle: Vehicle, service: RAHService) :
    DefaultPendingActionRefreshableViewModel<RAHService, HeatingAction>(vehicle, service) {

    /**
     * All child view models receive the same service instance, so they work on shared state.
     */
    val quickstartViewModel = RAHQuickstartViewModel(service)

    val quickstopViewModel = RAHQuickstopViewModel(service)

    val timersViewModel = RAHTimersViewModel(vehicle, service)

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(service.reportLoadable)

    private val stateReport: ClimatisationStateReport?
        get() = service.heatingReport.value?.climatisationStateReport

    /**
     * A missing report or status code counts as NORMAL.
     */
    val status: ValueBindable<StatusCode> = computedBindable(service.heatingReport) {
        stateReport?.statusCode ?: StatusCode.NORMAL
    }

    /**
     * Heating runs while the reported climatisation state is anything but OFF or UNKNOWN.
     */
    val isRunning: ValueBindable<Boolean> = computedBindable(service.heatingReport) {
        when (stateReport?.climatisationState) {
            null, ClimatisationStateReport.State.OFF, ClimatisationStateReport.State.UNKNOWN -> false
            else -> true
        }
    }

    /**
     * The previous stop has completed once heating no longer runs.
     */
    val stopCompleted: ValueBindable<Boolean> = computedBindable(isRunning) { !isRunning.value }

    val startTime: ValueBindable<OffsetDateTime?> = computedBindable(service.heatingReport) {
        stateReport?.climatisationStartTime?.takeIf { isRunning.value }?.toOffsetDateTime()
    }

    /**
     * Whole minutes until the reported end time; 0 when heating does not run or has no end time.
     */
    val remainingTime: ValueBindable<Int> = computedBindable(service.heatingReport) {
        val end = stateReport?.climatisationEndTime
        if (!isRunning.value || end == null) 0
        else ((end.time - System.currentTimeMillis()) / 60_000L).toInt().coerceAtLeast(0)
    }
}
