/*
 * Lists the RPC departure timers and supplies what the base timers view model needs to save them:
 * a profile map, a timer map, the timer ids and the shared basic settings. Timer view models are
 * built from the timers-and-profiles report and limited to the tracked ids. The disclaimer and
 * capability checks look at the earliest enabled timer's heater source.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel

import de.ixmevex.bindables.mutableBindableOf
import java.util.LinkedList
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerBasicSettings
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.observing.value
import uk.co.obtenix.mybentley.disclaimer.RPCDisclaimerViewModel
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimersViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.getCurrentService
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

class RPCTimersViewModel(vehicle: Vehicle, service: RPCService) : RDTTimersViewModel<RPCTimerViewModel, RPCService>(vehicle, service) {

    /**
     * The initial heater source comes from the report's settings only when
     * heaterSourceSelectionAllowed is "1" or not reported; any other value yields the null
     * mapping.
     */
    val settingsViewModel = RPCTimerSettingsViewModel(service, mutableBindableOf(HeaterSource.fromTechnology(
        (service.departureTimeService.getCurrentService()
            ?.findParameter(ParameterId.heaterSourceSelectionAllowed)
            ?.value ?: "1").equals("1").takeIf { it }?.let { service.timersLoadable.value?.settings?.heaterSource })))

    override fun createTimerViewModel(timerId: TimerId, profileId: TimerProfileId): RPCTimerViewModel {
        return RPCTimerViewModel(service, timerId, profileId)
    }

    /**
     * The disclaimer receives null when no timer is enabled.
     */
    fun createDisclaimerViewModel(disclaimerConfirmedCallback: () -> Unit) =
        RPCDisclaimerViewModel(disclaimerConfirmedCallback, getEarliestEnabledTimer()?.effectiveDepartureDateBindable?.value)

    /**
     * False when no timer is enabled, the operation lookup fails, or auxDisclaimerRequired is not
     * reported; otherwise the parameter is parsed with false as its default.
     */
    fun isCapabilityEnabled() = getEarliestEnabledTimer()?.run {
        service.departureTimeService
            .getHeaterOperation(HeaterSource.toTechnology(heaterSourceViewModel.heaterSourceBindable.value))
            .getResultOrNull()
            ?.findParameter(ParameterId.auxDisclaimerRequired)?.let {
                it.parseBooleanParameter(false)
            }
    } ?: false

    /**
     * False when no timer is enabled or the support check does not succeed.
     */
    fun isHeaterSourceEnabled() = getEarliestEnabledTimer()?.run {
        service.departureTimeService
            .isHeaterSourceAllowed(HeaterSource.toTechnology(heaterSourceViewModel.heaterSourceBindable.value))
            .getResultOrNull()
    } ?: false

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(
            service.rpcReport,
            service.timersLoadable
        )

    /**
     * A timer is kept only if its id is currently tracked and its profile id maps to a non-null
     * profile; a report missing either map yields an empty list.
     */
    override fun getTimersFromReport(report: TimersAndProfilesReport): List<RPCTimerViewModel> {
        val timers = LinkedList<RPCTimerViewModel>()
        val reportedTimers = report.timers
        val profiles = report.profiles

        if (reportedTimers != null && profiles != null) {
            for ((timerId, timer) in reportedTimers) {
                val timerProfileId = profiles.keys.firstOrNull { it.value.toString() == timer.profileId } ?: continue

                if (timerId in timerIdsBindable.value && timerProfileId in profiles && profiles[timerProfileId] != null) {
                    val profile = profiles[timerProfileId]
                    timers.add(RPCTimerViewModel(service, timerId, timer, timerProfileId, profile))
                }
            }
        }

        return timers
    }

    /**
     * The map is keyed by profile id, so if two timers share a profile id, only the later one's
     * profile is kept.
     */
    override fun buildProfilesMap(): Map<TimerProfileId, TimerProfile> {
        val profiles = HashMap<TimerProfileId, TimerProfile>()
        for (timerViewModel in timerViewModels.value) {
            val profile = timerViewModel.createTimerProfile()
            profiles[timerViewModel.profileId] = profile
        }
        return profiles
    }

    override fun buildTimersMap(): Map<TimerId, Timer> {
        val timers = HashMap<TimerId, Timer>()
        for (timerViewModel in timerViewModels.value) {
            val timer = timerViewModel.createTimer()
            timers[timerViewModel.timerId] = timer
        }
        return timers
    }

    /**
     * Returns TIMER_3 and TIMER_4; the index values of timerIndices are not read here.
     */
    override val timerIds: Set<TimerId> get() = timerIndices.keys

    override val basicSettings: TimerBasicSettings get() = settingsViewModel.buildTimerSettings()

    /**
     * Null when the current departure-time service or its climateTimerCount parameter is absent.
     */
    override val timerCountParameter: OperationList.Service.Parameter? get() = service.departureTimeService.getCurrentService()
        ?.findParameter(ParameterId.climateTimerCount)

    companion object {

        val timerIndices = mapOf(TimerId.TIMER_3 to 1, TimerId.TIMER_4 to 2)
    }
}
