/*
 * Holds the editable state of one departure timer for a screen and decides whether the edits
 * differ from the timer it was built from. Frequency, weekdays and programmed state start from the
 * timer, while the departure date starts null and is filled in by normalization. Derived bindables
 * built with computedBindable compute the effective departure date and one modified flag per field,
 * and three of those flags roll up into modifiedBindable. resetToTimer puts the mutable bindables
 * back to their starting values, and two comparators order view models by timer id or by effective
 * departure.
 */
package uk.co.obtenix.mybentley.rdt.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import java.io.Serializable
import java.time.DayOfWeek
import java.time.Duration
import java.time.OffsetDateTime
import java.util.Comparator
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfile
import technology.cariad.cat.mbb.remotedeparturetime.TimerProfileId
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.getFifteenMinutesFromNow
import uk.co.obtenix.mybentley.util.getNextNineAm
import uk.co.obtenix.mybentley.util.kotlin.isInFutureOrNow
import uk.co.obtenix.mybentley.util.kotlin.nextOccurrence
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.startOfMinute
import uk.co.obtenix.mybentley.util.kotlin.toDate

abstract class RDTTimerViewModel(
    val timerId: TimerId,
    val timer: Timer?,
    val profileId: TimerProfileId,
    val profile: TimerProfile?,
) : AndroidViewModel() {

    /**
     * It is computed again on every read, so the lower limit moves forward with the clock;
     * subclasses may override it.
     */
    open val minDepartureDate: OffsetDateTime
        get() = getFifteenMinutesFromNow()

    abstract val maxDepartureDate: OffsetDateTime

    /**
     * The editor's own frequency: either a one-off departure with a full date and time, or a time
     * of day repeated on a set of weekdays.
     */
    sealed class RDTFrequency {
        data class Single(val departure: OffsetDateTime) : RDTFrequency()
        data class Cyclic(val departureTime: Time, val weekdays: Set<DayOfWeek>) : RDTFrequency()

        companion object {
            fun RDTFrequency?.areEqual(other: RDTFrequency?): Boolean =
                this != null && other != null && when {
                    this is Cyclic && other is Cyclic ->
                        this.departureTime == other.departureTime && this.weekdays == other.weekdays
                    this is Single && other is Single ->
                        this.departure == other.departure
                    else -> false
                }

            fun fromTimerFrequency(frequency: Timer.Frequency?): RDTFrequency =
                when (val it = frequency) {
                    // With no timer frequency the editor starts as a one-off departure at the next
                    // nine o'clock.
                    null -> RDTFrequency.Single(getNextNineAm())
                    is Timer.Frequency.Single ->
                        RDTFrequency.Single(it.departure.toOffsetDateTime())
                    is Timer.Frequency.Cyclic ->
                        RDTFrequency.Cyclic(it.departureTime, it.weekdays)
                }

            fun toTimerFrequency(frequency: RDTFrequency?): Timer.Frequency {
                // Mirrors fromTimerFrequency: a null frequency becomes a one-off departure at the
                // next nine o'clock, converted with toDate.
                val it = frequency ?: return Timer.Frequency.Single(getNextNineAm().toDate())
                return when (it) {
                    is Single -> Timer.Frequency.Single(it.departure.toDate())
                    is Cyclic -> Timer.Frequency.Cyclic(it.departureTime, it.weekdays)
                }
            }
        }
    }

    /**
     * A null timer counts as not programmed, and so does a programmed timer whose single departure
     * already lies in the past; that check reads isDepartureInPast of this view model's timer.
     */
    private fun Timer?.isProgrammed(): Boolean = this?.status == Timer.ProgrammedStatus.PROGRAMMED && !isDepartureInPast

    private fun Timer?.toRdtFrequency(): RDTFrequency =
        RDTFrequency.fromTimerFrequency(this?.frequency)

    private fun Timer?.getWeekdays(): Set<DayOfWeek>? =
        (this?.frequency as? Timer.Frequency.Cyclic)?.weekdays

    private fun Timer?.getSingleDepartureDate(): OffsetDateTime? =
        (this?.frequency as? Timer.Frequency.Single)?.departure?.toOffsetDateTime()

    fun Time.toTodayDateTime(): OffsetDateTime =
        nowOffsetDateTime.withHour(this.localHour).withMinute(this.localMinute).startOfMinute()

    /**
     * Example: at 10:00, a value of 08:00 today becomes 08:00 tomorrow; in both branches seconds
     * and smaller units are dropped.
     */
    private fun OffsetDateTime.rollToNextDayIfPast(): OffsetDateTime =
        if (!isInFutureOrNow()) plus(Duration.ofDays(1)).startOfMinute() else startOfMinute()

    /**
     * These starting values must match what resetToTimer assigns, so a reset returns the editor to
     * the same state.
     */
    val frequencyBindable: MutableBindable<RDTFrequency?> = mutableBindableOf(timer?.toRdtFrequency())
    var weekdaysBindable: MutableBindable<Set<DayOfWeek>?> = mutableBindableOf(timer.getWeekdays())
    val programmedBindable: MutableBindable<Boolean> = mutableBindableOf(timer.isProgrammed())
    /**
     * Null means nothing has been picked yet; normalizeForFrequency then falls back to the timer's
     * own single or cyclic departure.
     */
    val departureDateBindable: MutableBindable<OffsetDateTime?> = mutableBindableOf(null)

    /**
     * True while a screen edits this timer; the minute timer of the list leaves such a timer alone.
     */
    val editingBindable: MutableBindable<Boolean> = mutableBindableOf(false)

    /**
     * It depends on both the pick and the frequency, because the same pick is normalized
     * differently for Single and Cyclic.
     */
    val effectiveDepartureDateBindable: ValueBindable<OffsetDateTime?> = computedBindable(
        departureDateBindable,
        frequencyBindable,
    ) { computeEffectiveDepartureDate() }

    val departureDateModifiedBindable: ValueBindable<Boolean> = computedBindable(
        effectiveDepartureDateBindable,
        frequencyBindable,
    ) { isDepartureDateModified }

    val programmedModifiedBindable: ValueBindable<Boolean> = computedBindable(
        programmedBindable,
    ) { isProgrammedModified }

    val frequencyModifiedBindable: ValueBindable<Boolean> = computedBindable(
        frequencyBindable,
    ) { isFrequencyModified }

    val weekdaysModifiedBindable: ValueBindable<Boolean> = computedBindable(
        weekdaysBindable,
    ) { isWeekdaysModified }

    /**
     * Only the date, programmed and frequency flags feed this value; the weekday flag is read only
     * for logging inside isModified.
     */
    open val modifiedBindable: ValueBindable<Boolean> = computedBindable(
        departureDateModifiedBindable,
        programmedModifiedBindable,
        frequencyModifiedBindable,
    ) { isModified }

    open fun resetToTimer() {
        frequencyBindable.value = timer?.toRdtFrequency()
        weekdaysBindable.value = timer.getWeekdays()
        programmedBindable.value = timer.isProgrammed()
        departureDateBindable.value = null
    }

    /**
     * Example: with a minimum of 10:15, an input of 10:00 returns 10:15; values inside the range
     * come back unchanged.
     */
    fun clampDepartureDate(value: OffsetDateTime): OffsetDateTime = when {
        value < minDepartureDate -> minDepartureDate
        value > maxDepartureDate -> maxDepartureDate
        else -> value
    }

    /**
     * A missing date falls back to the timer's cyclic time, and any result already in the past is
     * moved one day ahead.
     */
    private fun normalizeDepartureDate(departureDateTime: OffsetDateTime?): OffsetDateTime =
        (departureDateTime ?: getCyclicDeparture()).rollToNextDayIfPast()

    fun normalizeForFrequency(
        departureDateTime: OffsetDateTime?,
        frequency: RDTFrequency?
    ): OffsetDateTime? =
        when (frequency) {
            is RDTFrequency.Cyclic -> normalizeDepartureDate(departureDateTime)
            is RDTFrequency.Single -> clampSingleDeparture(departureDateTime)
            // When no frequency is chosen there is no effective date.
            null -> null
        }

    // Unprogrammed single departures are kept within the allowed departure range.
    protected fun clampSingleDeparture(departureDateTime: OffsetDateTime?): OffsetDateTime {
        // A null pick uses the timer's stored single departure, or the next nine o'clock if that
        // departure is absent or in the past.
        var date = departureDateTime?: getSingleDepartureOrDefault()
        if (!programmedBindable.value) {
            date = when {
                // A date exactly equal to the minimum also maps to minDepartureDate, which reads
                // the clock again and so can come back slightly later than the input.
                date <= minDepartureDate -> minDepartureDate
                date > maxDepartureDate -> maxDepartureDate
                else -> date
            }
        }
        // Truncation happens after clamping, so a clamped minimum also loses its seconds.
        return date.startOfMinute()
    }

    val emptyLabel: String
        get() = ""

    /**
     * With no timer this is always true. Otherwise the frequencies are compared by data-class
     * equality, so a Single differs when either its date-time or its offset differs.
     */
    private val isFrequencyModified: Boolean
        get() = timer?.let { frequencyBindable.value != RDTFrequency.fromTimerFrequency(it.frequency) } ?: true

    /**
     * This is true whenever the timer is missing or its frequency is not Cyclic, whatever weekdays
     * are chosen.
     */
    private val isWeekdaysModified: Boolean
        get() = (timer?.frequency as? Timer.Frequency.Cyclic)?.let {
            it.weekdays != weekdaysBindable.value
        } ?: true

    /**
     * It uses the same rule as isProgrammed, so an untouched editor matches its starting value.
     */
    private val isProgrammedModified: Boolean
        get() = timer?.let {
            programmedBindable.value != (
                (it.status == Timer.ProgrammedStatus.PROGRAMMED) && !isDepartureInPast
            )
        } ?: true

    /**
     * Shared default for single departures: it fills in a missing pick and is also the baseline in
     * isDepartureDateModified.
     */
    private fun getSingleDepartureOrDefault(): OffsetDateTime {
        val departureDate =
            (timer?.frequency as? Timer.Frequency.Single)?.departure?.toOffsetDateTime()
        return if (departureDate == null || !departureDate.isInFutureOrNow()) {
            getNextNineAm()
        } else {
            departureDate
        }
    }

    /**
     * Example: at 18:00 a cyclic time of 07:30 gives 07:30 tomorrow; with no cyclic frequency the
     * result falls back to the next nine o'clock.
     */
    private fun getCyclicDeparture(): OffsetDateTime =
        (timer?.frequency as? Timer.Frequency.Cyclic)?.let { cyclic ->
            val time = cyclic.departureTime
            nowOffsetDateTime
                .withHour(time.localHour)
                .withMinute(time.localMinute)
                .rollToNextDayIfPast()
        } ?: getNextNineAm()

    /**
     * This is false when there is no timer or its frequency is not Single.
     */
    val isDepartureInPast: Boolean
        get() = timer?.getSingleDepartureDate()?.isInFutureOrNow() == false

    /**
     * It reads only the stored timer and ignores edits; for a cyclic timer, nextOccurrence finds
     * the next matching weekday at the stored time.
     */
    fun getTimerDepartureDate(): OffsetDateTime? =
        when (val frequency = timer?.frequency) {
            is Timer.Frequency.Single -> frequency.departure.toOffsetDateTime()
            is Timer.Frequency.Cyclic -> frequency.weekdays.nextOccurrence(frequency.departureTime)
            else -> null
        }

    private fun computeEffectiveDepartureDate(): OffsetDateTime? =
        normalizeForFrequency(departureDateBindable.value, frequencyBindable.value)

    /**
     * The effective date is compared with the same default the editor starts from, so an unchanged
     * editor reports false.
     */
    private val isDepartureDateModified: Boolean
        get() {
            val newValue = effectiveDepartureDateBindable.value
            val frequency = frequencyBindable.value
            // This case is logged as an error and reported as modified.
            return if (timer == null || frequency == null) {
                L.logWarn {
                    "isDepartureDateModified(): The timer/timer frequency is null, thus can't determine timer modification - this should NEVER happen!"
                }
                true
            } else if (frequency is RDTFrequency.Single) {
                // isEqual compares instants, so the same moment expressed in another offset counts
                // as unchanged.
                val modified = !getSingleDepartureOrDefault().isEqual(newValue)
                L.logError {
                    "SINGLE: modified = $modified, initial = ${getSingleDepartureOrDefault()}, new=$newValue"
                }
                modified
            } else { // "Cyclic"
                // Both sides are cut to the minute before comparing, because the default is
                // rebuilt from the current clock.
                val defaultValue = getCyclicDeparture().startOfMinute()
                val modified = !defaultValue.isEqual(newValue?.startOfMinute())
                L.logError {
                    "CYCLIC: modified = $modified, initial = ${getCyclicDeparture()}, new=$newValue"
                }
                modified
            }
        }

    private val isModified: Boolean
        get() = if (timer == null) {
            L.logError {
                "isModified(): Timer is null - can't detect modification, assuming it was modified."
            }
            true
        } else {
            val isModified = departureDateModifiedBindable.value
                || programmedModifiedBindable.value
                || frequencyModifiedBindable.value
            L.logError {
                "isModified(): $timerId: " +
                    "isModified = $isModified; " +
                    "isDepartureDateModified = ${departureDateModifiedBindable.value}; " +
                    "isProgrammedModified = ${programmedModifiedBindable.value}; " +
                    "isFrequencyModified = ${frequencyModifiedBindable.value}; " +
                    "isWeekdaysModified = ${weekdaysModifiedBindable.value};"
            }
            isModified
        }

    /**
     * Orders by the ordinal of timerId; a null view model sorts as ordinal 0.
     */
    class SortedByTimerIdComparator: Comparator<RDTTimerViewModel>, Serializable {
        override fun compare(e1: RDTTimerViewModel?, e2: RDTTimerViewModel?): Int =
            (e1?.timerId?.ordinal?: 0)
                .compareTo((e2?.timerId?.ordinal?: 0))
    }

    class SortedByDepartureDateComparator: Comparator<RDTTimerViewModel>, Serializable {
        override fun compare(e1: RDTTimerViewModel?, e2: RDTTimerViewModel?): Int {
            // A view model with no effective date, or a null one, is placed as if it departed at
            // OffsetDateTime.MAX.
            val departure1 = e1?.effectiveDepartureDateBindable?.value?: OffsetDateTime.MAX
            val departure2 = e2?.effectiveDepartureDateBindable?.value?: OffsetDateTime.MAX
            return departure1.compareTo(departure2)
        }
    }
}
