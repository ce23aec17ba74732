/*
 * Builds and shows themed date and time pickers preset from a departure time, converting between
 * the framework pickers' conventions and OffsetDateTime values.
 */
package uk.co.obtenix.mybentley.rdt.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.widget.DatePicker
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.epochMilli

fun showDatePicker(
    context: Context,
    departureTime: OffsetDateTime,
    minDate: OffsetDateTime,
    maxDate: OffsetDateTime,
    listener: DatePickerDialog.OnDateSetListener,
) {
    DatePickerDialog(
        context,
        R.style.PickerDialogTheme,
        { datePicker: DatePicker, year: Int, month: Int, day: Int ->
            // DatePicker months are zero-based, OffsetDateTime months start at 1
            listener.onDateSet(datePicker, year, month + 1, day)
        },
        departureTime.year,
        departureTime.monthValue - 1,
        departureTime.dayOfMonth
    ).apply {
        // The framework picker takes its bounds as epoch milliseconds, which limits the selectable
        // days to the range from minDate to maxDate.
        datePicker.minDate = minDate.epochMilli
        datePicker.maxDate = maxDate.epochMilli

        show()
    }
}

fun showTimePicker(
    context: Context,
    departureTime: OffsetDateTime,
    listener: TimePickerDialog.OnTimeSetListener,
) {
    TimePickerDialog(
        context,
        R.style.PickerDialogTheme,
        listener,
        departureTime.hour,
        departureTime.minute,
        DateFormat.is24HourFormat(context)
    ).apply {
        show()
    }
}
