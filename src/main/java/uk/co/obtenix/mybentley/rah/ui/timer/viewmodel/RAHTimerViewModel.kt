/*
 * Holds the editable state of one departure timer, its time and whether it is programmed, each in
 * a bindable that observers can watch. The constructor takes the timer's stored values only when
 * its time lies in the future. Otherwise it starts unprogrammed at getNextNineAm(). These starting
 * values are the baseline for detecting edits. Every apply call stores a value and then refreshes
 * modifiedBindable from hasChanges(), so the modified flag follows both fields. toDepartureTimer
 * turns the current state back into a DepartureTimer.
 */
package uk.co.obtenix.mybentley.rah.ui.timer.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindable
import java.time.OffsetDateTime
import technology.cariad.cat.mbb.remoteheating.DepartureTimer
import technology.cariad.cat.mbb.remoteheating.TimerId
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.getFifteenMinutesFromNow
import uk.co.obtenix.mybentley.util.getNextNineAm
import uk.co.obtenix.mybentley.util.getOneWeekFromNow
import uk.co.obtenix.mybentley.util.kotlin.isInFuture
import uk.co.obtenix.mybentley.util.kotlin.toDate

class RAHTimerViewModel(
    private val timerId: TimerId,
    departureTimer: DepartureTimer? = null
) : AndroidViewModel()
{
    /**
     * Starting values captured in init; hasChanges compares the current bindables against these.
     */
    private val originalTime: OffsetDateTime
    private val originalProgrammed: Boolean

    val departureTimeBindable: MutableBindable<OffsetDateTime> = bindable(getNextNineAm())

    val modifiedBindable: MutableBindable<Boolean> = bindable(false)

    val programmedBindable: MutableBindable<Boolean> = bindable(false)


    init {
        // A stored timer is used only when it and its time both exist and the time is still in the
        // future. A missing or past time falls back to the defaults.
        val departureTime = departureTimer?.departureTime?.toOffsetDateTime()
        if (departureTimer != null && departureTime != null && departureTime.toInstant().isInFuture()) {
            // isEffectivelyProgrammed also needs the time to be after getMinimumValue(), so a
            // timer due inside that window starts unprogrammed.
            originalProgrammed = departureTimer.isEffectivelyProgrammed()
            originalTime = departureTime.clampToRange()
            departureTimeBindable.value = originalTime
            applyProgrammed(departureTimer.isEffectivelyProgrammed())
        } else {
            val defaultTime = getNextNineAm()
            originalProgrammed = false
            originalTime = defaultTime.clampToRange()
            departureTimeBindable.value = originalTime
            applyProgrammed(false)
        }
    }

    /**
     * The value is clamped into the range from getMinimumValue() to getMaximumValue() before
     * storing. Then the modified flag is recomputed.
     */
    fun applyDepartureTime(value: OffsetDateTime) {
        departureTimeBindable.value = value.clampToRange()
        recomputeModified()
    }

    /**
     * Re-clamps the stored time against the current window, because both bounds are read from the
     * clock each time.
     */
    fun clampDepartureTime() {
        departureTimeBindable.value = departureTimeBindable.value.clampToRange()
        recomputeModified()
    }

    fun applyProgrammed(value: Boolean) {
        programmedBindable.value = value
        recomputeModified()
    }

    fun toDepartureTimer(): DepartureTimer {
        return DepartureTimer(departureTime = getDepartureTime().toDate(), isProgrammed = getProgrammed())
    }

    fun getDepartureTime(): OffsetDateTime {
        return departureTimeBindable.value
    }

    fun getMaximumValue(): OffsetDateTime {
        return getOneWeekFromNow()
    }

    fun getMinimumValue(): OffsetDateTime {
        return getFifteenMinutesFromNow()
    }

    fun getTimerId(): TimerId = timerId

    /**
     * The comparison is strict, so a time exactly equal to the minimum, as clampToRange produces,
     * gives false.
     */
    fun isAfterMinimumTime(): Boolean {
        return getDepartureTime() > getFifteenMinutesFromNow()
    }

    /**
     * True when either field differs from the starting values. OffsetDateTime equality also
     * compares the offset, so the same instant with another offset counts as a change.
     */
    fun hasChanges(): Boolean {
        return originalProgrammed != getProgrammed() || originalTime != getDepartureTime()
    }

    fun getProgrammed(): Boolean {
        return programmedBindable.value
    }

    private fun recomputeModified() {
        modifiedBindable.value = hasChanges()
    }

    /**
     * Example: with a minimum of 10:15, a value of 10:05 becomes 10:15. A value later than the
     * maximum becomes the maximum. Each bound is read fresh on every call.
     */
    fun OffsetDateTime.clampToRange(): OffsetDateTime = when {
        this < getMinimumValue() -> getMinimumValue()
        this > getMaximumValue() -> getMaximumValue()
        else -> this
    }

    /**
     * The programmed flag counts only while the timer's time is still after the minimum.
     */
    fun DepartureTimer.isEffectivelyProgrammed(): Boolean {
        return isProgrammed && departureTime.toOffsetDateTime() > getMinimumValue()
    }

}
