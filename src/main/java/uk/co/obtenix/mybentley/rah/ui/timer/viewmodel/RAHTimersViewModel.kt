/*
 * Supplies the timer screen's view models from the vehicle heating report held by RAHService.
 * timersBindable and nextTimerTimeBindable are transient bindables over service.heatingReport, and
 * they are recomputed from it. Timer view models are created for each supported TimerId found in
 * the report, and default ones are added for supported ids the report lacks. The supported ids are
 * read once from the RAH_TIMER_ID parameter, with TIMER_1 as the fallback. createEditViewModel
 * passes the current timers to an edit model only when the timer operation is available.
 */
package uk.co.obtenix.mybentley.rah.ui.timer.viewmodel

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.nullableTransientBindable
import de.ixmevex.bindables.transientBindable
import java.time.OffsetDateTime
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.remoteheating.DepartureTimer
import technology.cariad.cat.mbb.remoteheating.DepartureTimersReport
import technology.cariad.cat.mbb.remoteheating.TimerId
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.rah.data.RAHService
import uk.co.obtenix.mybentley.util.getFifteenMinutesFromNow
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.kotlin.toDate
import uk.co.obtenix.mybentley.vehicle.Vehicle

open class RAHTimersViewModel(vehicle: Vehicle, service: RAHService) : RefreshableVehicleServiceViewModel<RAHService>(vehicle, service)
{
    /**
     * createTimerViewModels always builds new RAHTimerViewModel objects, so a recompute does not
     * carry edit state over from an earlier list.
     */
    private val timersBindable: ValueBindable<List<RAHTimerViewModel>> =
        transientBindable(service.heatingReport) {
            createTimerViewModels()
        }

    /**
     * The lazy block is computed on first use only, so later changes to the parameter are not
     * picked up.
     */
    private val supportedTimerIds : Lazy<List<TimerId>> = lazy {
        val timers = listOf(TimerId.TIMER_1)

        // A missing parameter, or a value outside 0 until timers.size, gives the full list.
        service.remoteHeatingService.service?.findParameter(ParameterId.climateTimerCount)?.value?.toInt()
            ?.takeIf { it in 0 until timers.size }
            ?.let { timers.subList(0, it) }
            ?: timers.toList()
    }

    /**
     * Finds the next timer in the report, using getFifteenMinutesFromNow() as the reference time
     * and only the supported ids. It then reads that timer's departure time. The result is null
     * when any step is missing.
     */
    val nextTimerTimeBindable: ValueBindable<OffsetDateTime?> = nullableTransientBindable(service.heatingReport) {
        getDepartureTimersReport()
            ?.findNextTimerId(getFifteenMinutesFromNow().toDate(), getSupportedTimerIds())
            ?.let { getDepartureTimersReport()?.timers?.get(it)?.departureTime }
            ?.toOffsetDateTime()
    }

    fun createTimerViewModels(): List<RAHTimerViewModel> {

        val timerViewModels = mutableListOf<RAHTimerViewModel>()

        val departureTimersReport = getDepartureTimersReport()
        // Timers from the report come first, in the report map's order.
        departureTimersReport?.filterSupportedTimers(getSupportedTimerIds())?.forEach {
            timerViewModels.add(RAHTimerViewModel(timerId = it.key, departureTimer = it.value))
        }

        val existingIds: List<TimerId> = timerViewModels.map { it.getTimerId() }
        // Supported ids absent from the report get default view models, which start unprogrammed
        // at getNextNineAm().
        getSupportedTimerIds().forEach {
            if (!existingIds.contains(it)) {
                timerViewModels.add(RAHTimerViewModel(it))
            }
        }

        return timerViewModels.toList()
    }

    fun DepartureTimersReport.filterSupportedTimers(supportedTimerIds: List<TimerId>): Map<TimerId, DepartureTimer> {
        return timers.filter { supportedTimerIds.contains(it.key) }
    }

    fun createEditViewModel(): RAHTimersEditViewModel? {
        if (service.remoteHeatingService.isTimerOperationAvailable()) {
            // The current list is passed by reference, so the edit model works on the same timer
            // view models shown here.
            return RAHTimersEditViewModel(service, timersBindable.value)
        }
        return null
    }

    fun getSupportedTimerIds(): List<TimerId> {
        return supportedTimerIds.value
    }

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(
            service.reportLoadable
        )

    private fun getDepartureTimersReport(): DepartureTimersReport? = (service.heatingReport.value)?.departureTimersReport

}
