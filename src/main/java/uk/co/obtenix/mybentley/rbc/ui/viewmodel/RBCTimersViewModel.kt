/*
 * Manages a vehicle's two charging timers on top of the generic departure-timer list. It limits
 * the timer ids to TIMER_1 and TIMER_2 and loads data through the RBC report and timers loadables.
 * For each report timer whose profile is present, it builds one RBCTimerViewModel. buildProfilesMap
 * and buildTimersMap then collect only the view models whose modified flag is set, converting each
 * with buildTimerProfile or buildTimer.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import java.util.LinkedList
import java.util.TreeMap
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerBasicSettings
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimersViewModel
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.getCurrentService

class RBCTimersViewModel(
    vehicle: Vehicle,
    service: RBCService
) : RDTTimersViewModel<RBCTimerViewModel, RBCService>(vehicle, service) {

    /**
     * Shared by all instances. The TreeMap keeps the ids in sorted key order, and its Int values
     * are not read in this class.
     */
    private companion object {
        private val timerOrder = TreeMap<TimerId, Int>()

        init {
            timerOrder[TimerId.TIMER_1] = 1
            timerOrder[TimerId.TIMER_2] = 2
        }
    }

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(
            service.rbcReport,
            service.timersLoadable
        )

    /**
     * Always the two ids registered in timerOrder.
     */
    override val timerIds: Set<TimerId>
        get() = timerOrder.keys

    override val basicSettings: TimerBasicSettings?
        get() = null

    /**
     * Null when the departure time service has no current service.
     */
    override val timerCountParameter: OperationList.Service.Parameter?
        get() = service.departureTimeService.getCurrentService()?.findParameter(ParameterId.chargeTimerCount)

    /**
     * Keyed by profile id, so if two modified timers share one, the later in list order wins.
     * Unmodified timers are left out, so the map is empty when nothing has changed.
     */
    override fun buildProfilesMap(): Map<TimerProfileId, TimerProfile?> {
            val rbcTimerLoadables = HashMap<TimerProfileId, TimerProfile>()

            val timerLoadables =
                timerViewModels.value

            timerLoadables.forEach { rbcTimer ->
                if (rbcTimer.modifiedBindable.value) {
                    val timerProfile = rbcTimer.buildTimerProfile()
                    rbcTimerLoadables[rbcTimer.profileId] = timerProfile
                }
            }

            return rbcTimerLoadables
        }

    /**
     * Selects the same timers as buildProfilesMap, but keys the map by timer id and builds a Timer
     * from each modified view model.
     */
    override fun buildTimersMap(): Map<TimerId, Timer> {
            val rbcTimerLoadables = HashMap<TimerId, Timer>()

            val timerLoadables =
                timerViewModels.value

            timerLoadables.forEach { rbcTimer ->
                if (rbcTimer.modifiedBindable.value) {
                    val timerProfile = rbcTimer.buildTimer()
                    rbcTimerLoadables[rbcTimer.timerId] = timerProfile
                }
            }

            return rbcTimerLoadables
        }

    override fun createTimerViewModel(
        timerId: TimerId,
        profileId: TimerProfileId
    ): RBCTimerViewModel {
        // Uses the constructor without a timer or profile, so the new view model starts from the
        // defaults.
        return RBCTimerViewModel(timerId, profileId)
    }

    /**
     * Returns an empty list when the report lacks timers or profiles. Otherwise it walks the
     * timers map in its iteration order and keeps a timer only if its id is in timerIdsBindable
     * and its profile id maps to a non-null profile.
     */
    override fun getTimersFromReport(report: TimersAndProfilesReport): List<RBCTimerViewModel> {
        val list: MutableList<RBCTimerViewModel> = LinkedList()
        val timers = report.timers
        val profiles = report.profiles
        if (timers == null || profiles == null) {
            return list
        }

        for ((id, timer) in timers) {
            val profileId = profiles.keys.firstOrNull { it.value.toString() == timer.profileId } ?: continue
            if (timerIdsBindable.value.contains(id) &&
                profiles.containsKey(profileId) && profiles[profileId] != null
            ) {
                val timerProfile = profiles[profileId]
                list.add(RBCTimerViewModel(id, timer, profileId, timerProfile))
            }
        }

        return list
    }
}
