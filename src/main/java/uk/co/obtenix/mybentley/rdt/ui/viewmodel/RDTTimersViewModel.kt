/*
 * Builds and keeps the list of remote departure timer view models for one vehicle, and sends
 * edited timers back through the service. The timer report from timersLoadable and the vehicle
 * capabilities feed timerViewModels: report timers first, then placeholders for supported ids with
 * no timer, capped by the timer count parameter. currentTimer, hasNextBindable and a minute timer
 * on a Handler derive state from that list, un-programming past departures and clamping modified
 * dates. Subclasses supply the timer ids, report parsing, settings and the maps that sendTimers
 * passes to the service.
 */
package uk.co.obtenix.mybentley.rdt.ui.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.cachedBindable
import de.ixmevex.bindables.computedBindable
import java.time.OffsetDateTime
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerBasicSettings
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.result.Failure
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.observables.childListBindable
import uk.co.obtenix.mybentley.rdt.data.RDTTimerService
import uk.co.obtenix.mybentley.util.createMinuteTimer
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.loadables.reloadAsync
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class RDTTimersViewModel<TimerViewModel : RDTTimerViewModel, ServiceType : RDTTimerService>(
    vehicle: Vehicle,
    service: ServiceType
) : RefreshableVehicleServiceViewModel<ServiceType>(vehicle, service) {
    companion object {
        /**
         * Sorted by TimerId, so each timer pairs with the profile of the same number.
         */
        private val timerProfileIds = mapOf(
            TimerId.TIMER_1 to TimerProfileId.PROFILE_1,
            TimerId.TIMER_2 to TimerProfileId.PROFILE_2,
            TimerId.TIMER_3 to TimerProfileId.PROFILE_3,
            TimerId.TIMER_4 to TimerProfileId.PROFILE_4,
        ).toSortedMap()

        /**
         * Ids outside the table give null, and buildTimerViewModels then adds no placeholder for
         * them.
         */
        private fun findProfileId(timerId: TimerId): TimerProfileId? {
            return timerProfileIds[timerId]
        }
    }

    abstract val timerIds: Set<TimerId>

    abstract fun getTimersFromReport(report: TimersAndProfilesReport): List<TimerViewModel>?
    abstract val basicSettings: TimerBasicSettings?

    // Vehicle parameter holding the maximum number of usable timers
    abstract val timerCountParameter: OperationList.Service.Parameter?

    abstract fun buildTimersMap(): Map<TimerId, *>
    abstract fun buildProfilesMap(): Map<TimerProfileId, *>
    abstract fun createTimerViewModel(timerId: TimerId, profileId: TimerProfileId): TimerViewModel

    /**
     * Discards unsaved edits by resetting every timer view model to its stored timer.
     */
    fun refreshTimers() {
        timerViewModels.value.forEach { it.resetToTimer() }
        hasNextBindable.recompute()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Loading starts on create; currentTimer and timerViewModels both depend on this loadable.
        service.timersLoadable.reloadAsync()
    }

    val currentTimer: ValueBindable<TimerViewModel?> = computedBindable(service.timersLoadable) {
        // The lock is the current list instance, so a rebuilt list is guarded by a different lock.
        synchronized(timerViewModels.value) {
            findNextTimer()
        }
    }

    // Timer ids the vehicle supports, limited by the timer count parameter if present
    val timerIdsBindable: ValueBindable<HashSet<TimerId>> = computedBindable(vehicle.capabilities) {
        val ids = HashSet<TimerId>()
        val maxCount = timerCountParameter?.value
        // With a limit of 2 and four timerIds, only the first two in the set's iteration order are
        // kept; a limit of 0 leaves the set empty.
        if (maxCount != null) {
            val limit = maxCount.toInt()
            for (id in timerIds) {
                if (ids.size < limit) {
                    ids.add(id)
                }
            }
        } else {
            ids.addAll(timerIds)
        }
        ids
    }
    /**
     * The report and timer ids the current view models were built from: the bindable's getter runs
     * on every read while nothing observes it, and the list is built again only when either has
     * changed, so the switches and edits made on its view models are the ones sendTimers sends.
     */
    private var timersBuiltFrom: Pair<Any?, Set<TimerId>>? = null
    private var builtTimerViewModels: List<TimerViewModel> = emptyList()
    val timerViewModels: ValueBindable<List<TimerViewModel>> =
        cachedBindable(service.timersLoadable, vehicle.capabilities) {
            val source = service.timersLoadable.value to timerIdsBindable.value
            if (source != timersBuiltFrom) {
                builtTimerViewModels = buildTimerViewModels()
                timersBuiltFrom = source
            }
            builtTimerViewModels
        }
    val hasNextBindable: ValueBindable<Boolean> =
        computedBindable(timerViewModels, timerViewModels.childListBindable { (it as RDTTimerViewModel).modifiedBindable }) {
            timerViewModels.value.any { it.modifiedBindable.value }
        }
    /**
     * Uses the creating thread's looper, falling back to the main looper when that thread has
     * none.
     */
    val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    val updateRunnable: Runnable = createMinuteTimer(handler) {
        for (timer in timerViewModels.value) {
            // Timers being edited are skipped; a programmed timer whose departure has passed is
            // switched off.
            if (!timer.editingBindable.value &&
                timer.programmedBindable.value
            ) {
                if (timer.isDepartureInPast) {
                    timer.programmedBindable.value = false
                }
            }
            // Modified timers have their departure date replaced by the clamped effective date.
            if (timer.modifiedBindable.value) {
                val date = timer.effectiveDepartureDateBindable.value
                if (date != null) {
                    timer.departureDateBindable.value = timer.clampDepartureDate(date)
                }
            }
        }
    }

    // Timers from the report, completed by placeholder timers for every supported id without one
    private fun buildTimerViewModels(): List<TimerViewModel> {
        val timers = ArrayList<TimerViewModel>()
        val report = service.timersLoadable.value
        if (report != null) {
            val reportTimers = getTimersFromReport(report as TimersAndProfilesReport)
            if (reportTimers != null) {
                timers.addAll(reportTimers)
            }
        }
        // If the report holds TIMER_1 and TIMER_3 and TIMER_1..4 are supported, placeholders are
        // added for TIMER_2 and TIMER_4 before sorting by id.
        for (id in timerIdsBindable.value) {
            if (timers.none { it.timerId == id }) {
                val profileId = findProfileId(id)
                if (profileId != null) {
                    timers.add(createTimerViewModel(id, profileId))
                }
            }
        }
        timers.sortWith(RDTTimerViewModel.SortedByTimerIdComparator())
        return timers
    }

    /**
     * Only programmed timers with a future departure count; a null timer departure date ranks as the
     * maximum date, so such timers are chosen last.
     */
    fun findNextTimer(): TimerViewModel? =
        timerViewModels.value.filter { it.programmedBindable.value && !it.isDepartureInPast }
            .minByOrNull { it.getTimerDepartureDate() ?: OffsetDateTime.MAX }

    /**
     * Keeps the timer's hour and minute but moves it to tomorrow; seconds and offset come from
     * now, so 07:30 becomes tomorrow 07:30 at the current second.
     */
    fun rescheduleTimedOutTimers(timedOutTimers: List<TimerViewModel>) {
        timedOutTimers.forEach {
            val existingTime = it.effectiveDepartureDateBindable.value
            if (existingTime != null) {
                val nextDepartureDate = nowOffsetDateTime
                    .withHour(existingTime.hour)
                    .withMinute(existingTime.minute).plusDays(1)
                it.departureDateBindable.value = nextDepartureDate
            }
        }
    }

    /**
     * Selects programmed single-frequency timers departing before ten minutes from now; timers
     * without an effective date are excluded by the == true check.
     */
    fun getExpiredTimers(): List<TimerViewModel> {
        val fiveMinutesTime = nowOffsetDateTime.plusMinutes(10)
        return timerViewModels.value.filter {
            val frequency = it.frequencyBindable.value
            frequency is RDTTimerViewModel.RDTFrequency.Single &&
                    it.programmedBindable.value &&
                    (it.effectiveDepartureDateBindable.value?.isBefore(fiveMinutesTime) == true)
        }
    }

    /**
     * Expired timers are rescheduled locally and TimersExpired is returned without sending, so the
     * caller must send again after the user sees the new dates.
     */
    suspend fun sendTimers(sPin: String? = null): TimerError? {
        val timedOutTimers = getExpiredTimers()
        if (timedOutTimers.isNotEmpty()) {
            rescheduleTimedOutTimers(timedOutTimers)
            return TimerError.TimersExpired
        }

        val timersMap = buildTimersMap()
        val profilesMap = buildProfilesMap()
        // If basicSettings is null, every safe call yields null, isNulled is true and settings
        // stays null.
        var settings = basicSettings
        // Settings without any value are not sent
        val isNulled = settings?.heaterSource == null &&
                settings?.targetTemperature == null &&
                settings?.minimalChargeLimit == null &&
                settings?.climaterElementSettings == null
        if (isNulled) {
            settings = null
        }

        // A null MBBError means success and the method returns null; otherwise the error is
        // wrapped in RequestFailed.
        val error: MBBError? = awaitCallback { completion ->
            @Suppress("UNCHECKED_CAST")
            service.departureTimeService.setProfiles(profilesMap as Map<TimerProfileId, TimerProfile>, timersMap as Map<TimerId, Timer>, settings, sPin) {
                completion((it as? Failure)?.error)
            }
        }
        return error?.let { TimerError.RequestFailed(it) }
    }

    /**
     * Returns the programmed timer that the departure date comparator puts first, or null when
     * none is programmed.
     */
    fun getEarliestEnabledTimer(): TimerViewModel? {
        return timerViewModels.value.filter {
            it.programmedBindable.value
        }.sortedWith(RDTTimerViewModel.SortedByDepartureDateComparator())
            .firstOrNull()
    }

    /**
     * Returns false right away when no timer is programmed at all.
     */
    fun hasConflictingTimer(currentTimer: TimerViewModel): Boolean {
        if (timerViewModels.value.firstOrNull { it.programmedBindable.value } == null) {
            return false
        }
        // A conflict is another timer id with an equal departure date and frequency; that other
        // timer need not be programmed itself.
        return timerViewModels.value.firstOrNull {
            it.timerId != currentTimer.timerId &&
                    it.departureDateBindable.value == currentTimer.departureDateBindable.value &&
                    it.frequencyBindable.value == currentTimer.frequencyBindable.value
        } != null
    }
}
