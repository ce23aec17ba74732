/*
 * Base fragment for editing an RDT timer's departure time. It keeps the value being edited in
 * timeBindable, seeds it from the view model's effective departure date in onCreate, and sends
 * every date or time change through the view model's clampDepartureDate. Subclasses decide whether
 * the timer is active and how to commit it.
 */
package uk.co.obtenix.mybentley.rdt.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import de.ixmevex.bindables.mutableNullableBindable
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimerViewModel

abstract class RDTTimerSettingFragment<T : RDTTimerViewModel> : ToolBarViewModelFragment<T>() {

    val timeBindable = mutableNullableBindable<OffsetDateTime?>(null)

    /**
     * Expects a 1-based month, which showDatePicker supplies. Year, month and day are applied in
     * that order, so Jan 31 changed to Feb 15 passes through Feb 28 or 29 before landing on Feb
     * 15. Does nothing while no time is set.
     */
    val dateSetListener =
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth: Int ->
            timeBindable.value?.let {
                timeBindable.value = viewModel
                    .clampDepartureDate(
                        it.withYear(year).withMonth(month).withDayOfMonth(dayOfMonth)
                    )
            }
        }

    val timeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            onTimeSet(hourOfDay, minute)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timeBindable.value = viewModel.effectiveDepartureDateBindable.value
    }

    abstract fun isTimerActive(): Boolean

    fun refreshTimeZone() {
        timeBindable.value?.let {
            timeBindable.value = viewModel.clampDepartureDate(it)
        }
    }

    fun onTimeSet(hour: Int, minute: Int) {
        timeBindable.value?.let {
            timeBindable.value = viewModel.clampDepartureDate(
                it.withHour(hour).withMinute(minute)
            )
        }
    }

    /**
     * When the timer is active, only the dialog is shown and commitTimer is not called.
     */
    fun onSaveClicked() {
        if (isTimerActive()) {
            showDialog(
                AlertDialogs.createMessageDialog(
                    title = getString(R.string.rdt_timer_active_dialog_title),
                    message = getString(R.string.rdt_timer_active_dialog_message),
                ),
            )
        } else commitTimer()
    }

    abstract fun commitTimer()
}
