/*
 * Holds the editable state of one charging timer and its profile, adding night-rate and
 * electric-climatisation settings to the departure-timer view model. The init block seeds the
 * night-rate and climatisation bindables from the profile, or from midnight defaults when there is
 * no profile. Per-field computed bindables compare the current values with that starting point,
 * and their results feed a combined modified flag that replaces the parent's. buildTimer and
 * buildTimerProfile turn the edited state back into an MBB Timer and TimerProfile. The frequency
 * and weekday setters update the inherited bindables that buildTimer reads.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.mutableBindableOf
import java.time.DayOfWeek
import java.time.OffsetDateTime
import java.time.Period
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimerViewModel
import uk.co.obtenix.mybentley.util.toTime
import uk.co.obtenix.mybentley.util.kotlin.endOfDay
import uk.co.obtenix.mybentley.util.kotlin.isWithinMillis
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.toDate

class RBCTimerViewModel(
    timerId: TimerId,
    timer: Timer?,
    profileId: TimerProfileId,
    profile: TimerProfile?
) : RDTTimerViewModel(timerId, timer, profileId, profile) {

    companion object {
        /**
         * Midnight is the default for both start and end, so a profile without night-rate times
         * starts with equal start and end.
         */
        val defaultStartTime: Time =
            Time.Deserializer.fromLocalTime(localHour = 0, localMinute = 0)
        val defaultEndTime: Time =
            Time.Deserializer.fromLocalTime(localHour = 0, localMinute = 0)

        /**
         * Falls back to midnight when the profile or its night-rate start is null. It also gives
         * the reference value for detecting edits and the value sent for a disabled night rate.
         */
        private fun startTimeOrDefault(profile: TimerProfile?): Time {
            return profile?.nightRateStart ?: defaultStartTime
        }

        private fun endTimeOrDefault(profile: TimerProfile?): Time {
            return profile?.nightRateEnd ?: defaultEndTime
        }
    }

    /**
     * Creates a timer with no existing timer or profile, so every setting starts from the
     * defaults.
     */
    constructor(timerId: TimerId, profileId: TimerProfileId)
            : this(timerId, null, profileId, null)

    /**
     * Starts with the timer's weekdays, as loaded into weekdaysBindable (empty for a timer without
     * any). toggleWeekday adds days to it or removes them before publishing a copy to
     * weekdaysBindable.
     */
    val selectedWeekdays = weekdaysBindable.value.orEmpty().toMutableSet()

    /**
     * These four bindables are null until the init block runs, and it always assigns all of them.
     */
    val nightRateEnabled = mutableBindableOf<Boolean?>(null)
    val nightRateStart = mutableBindableOf<Time?>(null)
    val nightRateEnd = mutableBindableOf<Time?>(null)
    val electricClimatisationEnabled = mutableBindableOf<Boolean?>(null)

    /**
     * True only while the inherited frequency is the Cyclic variant. It is recomputed whenever
     * frequencyBindable changes.
     */
    val cyclicFrequency = computedBindable(frequencyBindable) {
        frequencyBindable.value is RDTTimerViewModel.RDTFrequency.Cyclic
    }

    /**
     * Has no dependencies and always yields false, so it never raises the combined modified flag.
     */
    private val nightRateActiveModified = computedBindable {
        false
    }

    private val nightRateStartModified = computedBindable(
        nightRateStart
    ) {
        // With no profile the reference is midnight. Picking 01:00 makes this true, and picking
        // 00:00 again makes it false.
        nightRateStart.value != startTimeOrDefault(profile)
    }

    private val nightRateEndModified = computedBindable(
        nightRateEnd
    ) {
        nightRateEnd.value != endTimeOrDefault(profile)
    }

    private val electricClimatisationModified = computedBindable(
        electricClimatisationEnabled
    ) {
        // A missing profile or a missing flag counts as climatisation off.
        electricClimatisationEnabled.value != (profile?.isOperationClimatisation ?: false)
    }

    init {
        // If either night-rate time is missing, the night rate starts disabled.
        if (profile?.nightRateStart == null || profile?.nightRateEnd == null) {
            nightRateEnabled.value = false
        } else {
            // Equal start and end times mean the night rate is switched off.
            val startDateTime = profile?.nightRateStart?.toTodayDateTime()
            // Both times are turned into today's date-times and compared within 1000 ms. For
            // example, 22:00 and 22:00 give sameTime true, so the night rate starts disabled;
            // 22:00 and 06:00 give false, so it starts enabled.
            val sameTime = if (startDateTime != null) {
                startDateTime.isWithinMillis(
                    profile?.nightRateEnd?.toTodayDateTime(),
                    1000
                )
            } else {
                false
            }
            nightRateEnabled.value = !sameTime
        }

        // Seeded with the same fallbacks the Modified bindables compare against, so those
        // bindables start out false.
        nightRateStart.value = startTimeOrDefault(profile)
        nightRateEnd.value = endTimeOrDefault(profile)
        electricClimatisationEnabled.value = profile?.isOperationClimatisation ?: false
    }

    /**
     * Combines the parent's own modified flag with the four RBC-specific flags through
     * computeModified, and re-evaluates when any of them changes.
     */
    private val modified: ValueBindable<Boolean> = computedBindable(
        super.modifiedBindable,
        nightRateActiveModified,
        nightRateStartModified,
        nightRateEndModified,
        electricClimatisationModified
    ) {
        computeModified(timerId)
    }

    /**
     * Replaces the parent's flag with the combined one. Inside this class, super.modifiedBindable
     * still reaches the parent's own flag.
     */
    override val modifiedBindable: ValueBindable<Boolean>
        get() = modified

    /**
     * Departures can be chosen up to one year after the end of today.
     */
    override val maxDepartureDate: OffsetDateTime
        get() = nowOffsetDateTime.endOfDay().plus(Period.ofYears(1))

    /**
     * Always marks the profile as assigned, sets the night rate active and sets the electric
     * heater source. Name, maximum charge level and maximum charge current come from the loaded
     * profile, and the name falls back to emptyLabel.
     */
    fun buildTimerProfile(): TimerProfile {
        return TimerProfile(
            name = profile?.name ?: emptyLabel,
            isOperationCharging = true,
            isOperationClimatisation = electricClimatisationEnabled.value ?: false,
            targetChargeLevel = profile?.targetChargeLevel,
            nightRateActive = true,
            nightRateStart = if (nightRateEnabled.value == true) {
                nightRateStart.value
            } else {
                // When the night rate is disabled, start and end both take the profile's start (or
                // midnight), so they are equal.
                startTimeOrDefault(profile)
            },
            // A disabled night rate is sent with the end equal to the start.
            nightRateEnd = if (nightRateEnabled.value == true) {
                nightRateEnd.value
            } else {
                startTimeOrDefault(profile)
            },
            maximumChargeCurrent = profile?.maximumChargeCurrent,
            heaterSource = HeaterSource.toTechnology(HeaterSource.Electric)
        )
    }

    /**
     * Reads programmed status, frequency, effective departure date and weekdays from the inherited
     * bindables, and keeps the profileId given at construction.
     */
    fun buildTimer(): Timer {
        val programmedStatus =
            if (programmedBindable.value) {
                Timer.ProgrammedStatus.PROGRAMMED
            } else {
                Timer.ProgrammedStatus.NOT_PROGRAMMED
            }

        val frequency =
            when (
                val frequency = RDTTimerViewModel.RDTFrequency.toTimerFrequency(frequencyBindable.value)
            ) {
                is Timer.Frequency.Single -> {
                    // A single timer takes the effective departure date. If there is none, it
                    // keeps the date of the converted frequency.
                    frequency.copy(
                        effectiveDepartureDateBindable.value?.toDate()
                            ?: frequency.departure
                    )
                }

                is Timer.Frequency.Cyclic -> {
                    // A cyclic timer takes its start time from the effective departure date and
                    // its weekdays from weekdaysBindable. Each falls back to the converted
                    // frequency's own value.
                    frequency.copy(
                        departureTime = effectiveDepartureDateBindable.value?.toTime()
                            ?: frequency.departureTime,
                        weekdays = weekdaysBindable.value ?: frequency.weekdays
                    )
                }
            }

        return Timer(
            profileId = profileId.value.toString(),
            status = programmedStatus,
            frequency = frequency
        )
    }

    /**
     * A null time leaves both bindables untouched. Otherwise the time of day becomes the cyclic
     * start, and the full date-time becomes the departure date.
     */
    fun setCyclicFrequency(time: OffsetDateTime?, weekdays: Set<DayOfWeek>) {
        time?.let {
            frequencyBindable.value =
                RDTTimerViewModel.RDTFrequency.Cyclic(
                    departureTime = it.toTime(),
                    weekdays = weekdays
                )
            departureDateBindable.value = it
        }
    }

    /**
     * As in setCyclicFrequency, a null date leaves both bindables untouched.
     */
    fun setSingleFrequency(date: OffsetDateTime?) {
        date?.let {
            frequencyBindable.value = RDTTimerViewModel.RDTFrequency.Single(date)
            departureDateBindable.value = date
        }
    }

    /**
     * Membership is checked in weekdaysBindable, but the change is made to selectedWeekdays. With
     * MONDAY in weekdaysBindable, toggling MONDAY removes it from selectedWeekdays. When
     * weekdaysBindable is null, it counts as empty, so the tapped day is added.
     */
    fun toggleWeekday(day: DayOfWeek) {
        val weekdays = weekdaysBindable.value.orEmpty()

        if (weekdays.any { it == day }) {
            selectedWeekdays.remove(day)
        } else {
            selectedWeekdays.add(day)
        }

        // Publishes a fresh copy, so later edits to selectedWeekdays do not alter the value the
        // bindable holds.
        weekdaysBindable.value = selectedWeekdays.toSet()
    }

    /**
     * A reset loads the timer's weekdays into weekdaysBindable again, and so into selectedWeekdays.
     */
    override fun resetToTimer() {
        super.resetToTimer()
        selectedWeekdays.clear()
        selectedWeekdays.addAll(weekdaysBindable.value.orEmpty())
    }

    /**
     * True if the parent reports a change or any RBC-specific flag is set. The full breakdown is
     * logged at debug level on every evaluation.
     */
    private fun computeModified(id: TimerId): Boolean {
        val rdtTimerModified = super.modifiedBindable.value
        val modified: Boolean = rdtTimerModified ||
                nightRateActiveModified.value ||
                nightRateStartModified.value ||
                nightRateEndModified.value ||
                electricClimatisationModified.value

        L.logDebug { modifiedDescription(id, modified, rdtTimerModified) }

        return modified
    }

    /**
     * Builds the debug log line listing the combined result and each flag that contributed to it.
     */
    private fun modifiedDescription(
        id: TimerId,
        modified: Boolean,
        rdtTimerModified: Boolean
    ): String {
        val nightRateActiveModified = nightRateActiveModified.value
        val nightRateStartModified = nightRateStartModified.value
        val nightRateEndModified = nightRateEndModified.value
        val electricClimatisationEnabledModified = electricClimatisationModified.value

        return "isModified(): $id: modified = $modified; " +
                "rdtTimerModified = $rdtTimerModified; " +
                "isNightRateActiveModified = $nightRateActiveModified; " +
                "isNightRateStartModified = $nightRateStartModified; " +
                "isNightRateEndModified = $nightRateEndModified; " +
                "isElectricClimatisationEnabledModified = $electricClimatisationEnabledModified"
    }
}
