/*
 * Wraps one SpecialMode from the vehicle-tracking library as a list row. Mode, title, description
 * and duration are fixed once when the object is built, and the user's selection lives in a
 * bindable. A mode counts as active only when its end date lies in the future. That one test,
 * parseEndInstant, drives isActive, the end time in the summary and whether the row can toggle.
 * pickerState holds the minutes that the parent sends when it sets the mode.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes

import androidx.compose.runtime.mutableStateOf

import de.ixmevex.bindables.combinedBindable
import de.ixmevex.bindables.mutableBindableOf

import java.time.Duration
import java.time.Instant

import technology.cariad.cat.mbb.vehicletracking.SpecialMode
import technology.cariad.cat.utility.measurement.TimeUnit

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.atCurrentOffset
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.kotlin.isInFuture
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

class VTSSpecialModeViewModel(
    private val specialMode: SpecialMode,
    val isModifyingSpecialModePossible: Boolean
) : AndroidViewModel() {

    val mode: Mode = modeFrom(specialMode)

    val title: String = mode.title
    val description: String = mode.description
    val durationMinutes: Int = toDurationMinutes(specialMode)
    val minValue = 1

    /**
     * This starts true only if the mode is active at construction. The parent flips it on clicks,
     * so it can differ from isActive until the change is sent.
     */
    val selectedState = mutableBindableOf(isActive())
    /**
     * Recomputed whenever selectedState changes, and true only while the row is selected and not
     * active.
     */
    val canToggle = combinedBindable(selectedState) { isToggleable() }

    /**
     * Re-evaluated on every read, so for an inactive mode the fallback moves forward with the
     * clock.
     */
    val endTime: Instant get() = resolveEndTime(specialMode)

    val Instant.formattedDate: String
        get() = AppDateUtils.formatDateTime(
            atCurrentOffset(),
            AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR
        )

    val Instant.formattedTime: String
        get() = AppDateUtils.formatTime(
            ApplicationContextProvider.applicationContext,
            atCurrentOffset()
        )

    /**
     * Fills the string with the end time's time, then its date, both in the device's current
     * offset. An active mode shows its real end. An inactive mode shows now plus one hour.
     */
    fun buildSummaryText(): String {
        return getAppString(
            R.string.fp,
            endTime.formattedTime,
            endTime.formattedDate
        )
    }

    fun modeFrom(specialMode: SpecialMode): Mode {
        return Mode.fromSpecialMode(specialMode.mode)
    }

    fun toDurationMinutes(specialMode: SpecialMode): Int {
        return specialMode.duration.convertTo(TimeUnit.MINUTE).toInt()
    }

    // Falls back to one hour from now when the mode has no end time in the future
    fun resolveEndTime(specialMode: SpecialMode): Instant {
        return parseEndInstant(specialMode)
            ?: nowOffsetDateTime.plus(Duration.ofHours(1)).toInstant()
    }

    /**
     * isInFuture is checked at each call, so an expired mode reads as inactive on the next call
     * while selectedState keeps its old value.
     */
    fun isActive() = hasEndTime(specialMode)

    fun hasEndTime(specialMode: SpecialMode): Boolean {
        return parseEndInstant(specialMode) != null
    }

    fun isToggleable(): Boolean {
        return selectedState.value && !isActive()
    }

    /**
     * The initial value 1 matches minValue, and the parent reads this as the minutes to request.
     */
    var pickerState = mutableStateOf(1)

    // Only an end date that still lies in the future counts
    fun parseEndInstant(specialMode: SpecialMode): Instant? {
        val endDate = specialMode.endDate ?: return null
        val instant = endDate.toInstant()
        return instant.takeIf { it.isInFuture() }
    }
}
