/*
 * Formats a TimeMeasurement as duration text using the resolution range, unit count and flags
 * fixed at construction, and reads the application context on every call.
 */
package uk.co.obtenix.mybentley.observables

import android.content.Context
import technology.cariad.cat.utility.measurement.TimeMeasurement
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.util.kotlin.formatDuration

class ObservableDuration(
    private val minResolutionUnit: DurationUnit,
    private val maxResolutionUnit: DurationUnit,
    private val unitCount: Int,
    private val formatFlags: Int,
    transformation: ((String?) -> String?)? = null
) : ObservableFormattedValue<TimeMeasurement>(transformation = transformation) {

    override fun formatValue(value: TimeMeasurement?) = formatDuration(value, formatFlags)

    fun formatDuration(value: TimeMeasurement?, formatFlags: Int): String? {
        val context: Context = ApplicationContextProvider.applicationContext
        // A null measurement gives null text. Otherwise this calls the imported TimeMeasurement
        // extension formatDuration, not this method, and passes formatFlags as given here rather than the
        // field.
        return value?.let {
            it.formatDuration(context, minResolutionUnit, maxResolutionUnit, unitCount, formatFlags)
        }
    }
}
