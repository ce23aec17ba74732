/*
 * Lets the user pick a departure date and time for one timer, then saves it through that timer's
 * view model. The chosen value lives in a local bindable that is seeded from the view model in
 * onCreate. Both labels rebind whenever a picker callback or the periodic refresh changes that
 * value. Every change passes through clampToRange, which keeps it inside the view model's bounds.
 * The toolbar's save action refuses with a dialog when another timer in the supplied list has the
 * same departure time; otherwise it applies the value and pops the fragment.
 */
package uk.co.obtenix.mybentley.rah.ui.timer

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindText
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.databinding.FragmentRahTimerSettingBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rah.ui.timer.viewmodel.RAHTimerViewModel
import uk.co.obtenix.mybentley.rdt.ui.showDatePicker
import uk.co.obtenix.mybentley.rdt.ui.showTimePicker
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.createMinuteTimer

/**
 * timerViewModels may include the edited timer itself; hasConflictingTimer skips it by timerId.
 */
class RAHTimerSettingFragment(private val timerViewModels: List<RAHTimerViewModel>) :
    ToolBarViewModelFragment<RAHTimerViewModel>() {
    companion object {
        /**
         * viewModel is assigned before the fragment is attached, so it is already set when
         * onCreate reads it.
         */
        fun newInstance(viewModel: RAHTimerViewModel, timerViewModels: List<RAHTimerViewModel>): RAHTimerSettingFragment =
            RAHTimerSettingFragment(timerViewModels).apply {
                this.viewModel = viewModel
            }
    }

    override val title: String = formatString(R.string.rah_timer_setting_title)
    override val titleText: String = formatString(R.string.rah_timer_setting_title_text)


    /**
     * This is a working copy that is written back to the view model only in saveDepartureTime.
     */
    private lateinit var departureTime: MutableBindable<OffsetDateTime>
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        updateDate(year, month, day)
    }
    private val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hours, minutes ->
        updateTime(hours, minutes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is created here and not at declaration because viewModel is assigned only after
        // construction, by newInstance.
        departureTime = mutableBindableOf(viewModel.getDepartureTime())
    }

    override fun configureToolbar(toolbar: Toolbar) {
        super.configureToolbar(toolbar)
        toolbar.inflateMenu(R.menu.menu_save)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRahTimerSettingBinding.inflate(inflater, container, false);

        val dayTextView = binding.labelText
        // Both labels bind to the same bindable, so a date change also refreshes the time label,
        // and a time change refreshes the date label.
        dayTextView.bindText(viewLifecycleOwner, departureTime) { _, _ ->
            AppDateUtils.TimeFormat.SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR.format(
                departureTime.value
            )
        }
        dayTextView.setOnClickListener {
            // The date picker is bounded by minTime and maxTime, but updateDate still clamps its
            // result.
            showDatePicker(
                it.context,
                departureTime.value,
                viewModel.getMinimumValue(),
                viewModel.getMaximumValue(),
                dateSetListener
            )
        }

        val timeTextView = binding.unitText
        timeTextView.bindText(viewLifecycleOwner, departureTime) { _, _ ->
            AppDateUtils.formatTime(getApplicationContext(), departureTime.value)
        }
        timeTextView.setOnClickListener {
            showTimePicker(it.context, departureTime.value, timeSetListener)
        }

        return binding.root
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run re-applies clampToRange to the current selection, keeping it inside the view
     * model's bounds while the screen is shown.
     */
    private val refreshRunnable = createMinuteTimer(handler) {
        departureTime.value = viewModel.run { departureTime.value.clampToRange() }
    }

    override fun onResume() {
        // The refresh is posted on resume and removed on pause, so it runs only while the fragment
        // is in the foreground, with a first clamp right after resuming.
        handler.post(refreshRunnable)
        super.onResume()
    }

    override fun onPause() {
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                saveDepartureTime()
                return true
            }
        }

        // Returning false for unhandled items leaves them to other handlers.
        return false
    }

    fun updateDate(year: Int, month: Int, dayOfMonth: Int) {
        // Only the date fields are replaced; the time of day and offset are kept before clamping.
        val time = departureTime.value.withYear(year)
            .withMonth(month)
            .withDayOfMonth(dayOfMonth)
        departureTime.value = viewModel.run { time.clampToRange() }
    }

    private fun updateTime(hour: Int, minute: Int) {
        // Seconds and nanoseconds of the previous value survive, and they count in the exact
        // equality used by hasConflictingTimer.
        val time = departureTime.value.withHour(hour)
            .withMinute(minute)
        departureTime.value = viewModel.run { time.clampToRange() }
    }

    private fun saveDepartureTime() {

        if (this.hasConflictingTimer) {
            val alertDialog =
                AlertDialogs.createMessageDialog(
                    formatString(R.string.rah_timer_conflict_title),
                    formatString(R.string.rah_timer_conflict_message)
                )
            showDialog(alertDialog)
            return
        }

        // This is reached only without a conflict, so on conflict the fragment stays open for
        // another choice.
        viewModel.applyDepartureTime(departureTime.value)

        // pop self as we're done.
        this.popBackStack()
    }

    // True if another timer already uses the selected departure time.
    val hasConflictingTimer: Boolean
        get() {
            // OffsetDateTime equality needs the same local date-time and offset, so 10:00+01:00
            // and 09:00Z are one instant but do not count as a conflict.
            return timerViewModels
                .filter { it.getTimerId() != viewModel.getTimerId() }
                .map { it.getDepartureTime() == departureTime.value }
                .contains(true)
        }
}
