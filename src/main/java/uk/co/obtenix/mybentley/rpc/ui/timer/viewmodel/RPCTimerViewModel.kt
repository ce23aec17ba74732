/*
 * Models one RPC departure timer together with its profile's heater source. The secondary
 * constructor starts a new timer with no reported timer or profile. The init block builds the
 * heater-source view model, which modifiedBindable then combines with the base timer state.
 * createTimer and createTimerProfile turn the edited state back into the objects sent to the
 * vehicle.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel

import technology.cariad.cat.observing.value
import de.ixmevex.bindables.combinedBindable
import java.time.Duration
import java.time.OffsetDateTime
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimerViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.util.getNextNineAm
import uk.co.obtenix.mybentley.util.kotlin.endOfDay
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.toDate

class RPCTimerViewModel(
    service: RPCService,
    timerId: TimerId,
    timer: Timer?,
    profileId: TimerProfileId,
    profile: TimerProfile?,
) : RDTTimerViewModel(timerId, timer, profileId, profile) {

    constructor(service: RPCService, timerId: TimerId, profileId: TimerProfileId)
        : this(service, timerId, null, profileId, null)

    val heaterSourceViewModel: RPCTimerHeaterSourceViewModel

    /**
     * This block must stay above modifiedBindable, whose initializer reads heaterSourceViewModel,
     * because Kotlin runs initializers in declaration order.
     */
    init {
        // Heater source selection counts as allowed when the parameter is not reported
        val heaterSourceSelectionAllowed = service.departureTimeService
            .vehicle.operationList.value()
            ?.getService(service.departureTimeService.serviceId)
            ?.findParameter(ParameterId.heaterSourceSelectionAllowed)
            ?.let { "1" == it.value } ?: true
        heaterSourceViewModel = RPCTimerHeaterSourceViewModel(
            service,
            HeaterSource.fromTechnology(if (heaterSourceSelectionAllowed) profile?.heaterSource else null),
            heaterSourceSelectionAllowed
        )
    }

    override val modifiedBindable = combinedBindable(super.modifiedBindable, heaterSourceViewModel.heaterSourceBindable) {
        val isTimerModified = super.modifiedBindable.value
        val isHeaterSourceModified = isHeaterSourceModified()
        val isModified = isTimerModified || isHeaterSourceModified
        L.logDebug { "isModified(): $timerId: isModified = $isModified; rdtTimerModified = $isTimerModified; isHeaterSourceModified = $isHeaterSourceModified" }
        isModified
    }

    /**
     * A profile with no name falls back to emptyLabel; apart from the name, only the heater source
     * carries edited data.
     */
    fun createTimerProfile(): TimerProfile {
        return TimerProfile(
            profile?.name ?: emptyLabel,
            false,
            true,
            null,
            null,
            null,
            null,
            null,
            HeaterSource.toTechnology(heaterSourceViewModel.heaterSourceBindable.value)
        )
    }

    fun createTimer(): Timer {
        val status = if (programmedBindable.value) Timer.ProgrammedStatus.PROGRAMMED else Timer.ProgrammedStatus.NOT_PROGRAMMED
        val value = effectiveDepartureDateBindable.value
        // Without an effective departure date, the timer is scheduled for the time returned by
        // getNextNineAm.
        val freq = Timer.Frequency.Single(value?.toDate() ?: getNextNineAm().toDate())
        return Timer(profileId.value.toString(), status, freq)
    }

    /**
     * A timer without a stored profile always counts as modified; otherwise the selected heater
     * source is compared by reference with the profile's mapped source.
     */
    fun isHeaterSourceModified(): Boolean {
        return profile?.run {
            heaterSourceViewModel.heaterSourceBindable.value !== HeaterSource.fromTechnology(heaterSource)
        } ?: true
    }

    /**
     * The frequency falls back to getNextNineAm, but the departure date stays null when no time is
     * given.
     */
    fun setStartTime(time: OffsetDateTime?) {
        frequencyBindable.value = RDTTimerViewModel.RDTFrequency.Single(time ?: getNextNineAm())
        departureDateBindable.value = time
    }

    override val maxDepartureDate: OffsetDateTime
        get() = nowOffsetDateTime.endOfDay().plus(Duration.ofDays(6))

    companion object
}
