/*
 * Formats an OffsetDateTime through AppDateUtils.formatDateTime with the day, time and time-format
 * options fixed at construction. A null value yields null text, and the application context is
 * read on each format.
 */
package uk.co.obtenix.mybentley.observables

import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.util.AppDateUtils

class ObservableTime(
    private val showDay: Boolean,
    private val showTime: Boolean,
    private val timeFormat: AppDateUtils.TimeFormat,
    transformation: ((String?) -> String?)? = null
) : ObservableFormattedValue<OffsetDateTime>(transformation = transformation) {

    override fun formatValue(value: OffsetDateTime?) =
        value?.let {
            val context = ApplicationContextProvider.applicationContext
            AppDateUtils.formatDateTime(context, it, showDay, showTime, timeFormat)
        }
}
