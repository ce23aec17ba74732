/*
 * Lets the user edit one timer from a supplied list, either as a single date and time or as a
 * weekly time on chosen weekdays, plus an optional night-rate window and an electric climatisation
 * flag. onCreate copies view-model state into fragment fields, onCreateContentView binds views to
 * them and wires the switches, weekday labels and time pickers, and commitTimer writes the night
 * rate and then the timer back to the view model. onCreate must run before the view is built,
 * because the lateinit night-rate bindables are read during binding. Clashes with other timers are
 * found by building a frequency from the current inputs.
 */
package uk.co.obtenix.mybentley.rbc.ui

import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import java.time.DayOfWeek
import technology.cariad.cat.mbb.common.Time
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentRbcTimerSettingBinding
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCTimerViewModel
import uk.co.obtenix.mybentley.rdt.ui.RDTTimerSettingFragment
import uk.co.obtenix.mybentley.rdt.ui.showDatePicker
import uk.co.obtenix.mybentley.rdt.ui.showTimePicker
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimerViewModel
import uk.co.obtenix.mybentley.ui.applyPaddingInsets
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.createMinuteTimer
import uk.co.obtenix.mybentley.util.kotlin.getWeekdaysFromFirstDay
import uk.co.obtenix.mybentley.util.kotlin.narrowString
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.kotlin.startOfMinute
import uk.co.obtenix.mybentley.util.toTime

class RBCTimerSettingFragment(val timerViewModels: List<RBCTimerViewModel>) :
    RDTTimerSettingFragment<RBCTimerViewModel>() {

    companion object {
        /**
         * Sets viewModel after construction, so nothing that reads viewModel may run before this
         * returns.
         */
        fun create(
            viewModel: RBCTimerViewModel,
            timerViewModels: List<RBCTimerViewModel>
        ): RBCTimerSettingFragment =
            RBCTimerSettingFragment(timerViewModels).also { it.viewModel = viewModel }
    }

    /**
     * Kept apart from the view model until saveNightRate, so switching it off only takes effect on
     * save.
     */
    private var nightRateEnabled = false
    /**
     * Holds the view model's own nightRateStart bindable, assigned in onCreate, so picker results
     * land in the view model at once.
     */
    private lateinit var localNightRateStartTime: MutableBindable<Time?>
    private lateinit var localNightRateEndTime: MutableBindable<Time?>

    private val cyclicEnabled: MutableBindable<Boolean> = mutableBindableOf(false)

    /**
     * Filled by setupWeekdayLabels in week order, and used to enable or disable all seven labels
     * together.
     */
    private val weekdayLabels = mutableListOf<WeekdayCircularLabel>()

    /**
     * Used for the periodic time text; applyTime receives the picked hour and minute.
     */
    private val periodicTimeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            onTimeSet(hourOfDay, minute)
        }

    private val startTimeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            localNightRateStartTime.value = Time.fromLocalTime(hourOfDay, minute)
        }

    private val endTimeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            localNightRateEndTime.value = Time.fromLocalTime(hourOfDay, minute)
        }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted in onResume and removed in onPause, so refreshTimer does not run while the fragment
     * is paused.
     */
    private val refreshRunnable = createMinuteTimer(handler) { refreshTimer() }

    override val title = formatString(R.string.rbc_timer_title)
    override val titleText = formatString(R.string.rbc_timer_title_text)

    /**
     * Shared by the single and periodic time texts. When timeBindable is null it formats the
     * current moment instead of showing nothing.
     */
    private val summaryBindable: ValueBindable<String> by lazy {
        computedBindable(timeBindable) {
            AppDateUtils.formatTime(requireContext(), timeBindable.value ?: nowOffsetDateTime)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The switch state comes from the stored frequency type, so a Single timer opens with the
        // weekday labels disabled.
        cyclicEnabled.value = viewModel.frequencyBindable.value is RDTTimerViewModel.RDTFrequency.Cyclic
        nightRateEnabled = viewModel.nightRateEnabled.value ?: false
        localNightRateStartTime = viewModel.nightRateStart
        localNightRateEndTime = viewModel.nightRateEnd
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRbcTimerSettingBinding.inflate(inflater, container, false)

        // Set before the listener is attached, so no callback fires here and the labels are
        // enabled explicitly below.
        binding.switch3.isChecked = cyclicEnabled.value
        binding.text1.bindVisibilityInverted(viewLifecycleOwner, cyclicEnabled)
        binding.text2.bindVisibilityInverted(viewLifecycleOwner, cyclicEnabled)
        binding.text3.bindVisibility(viewLifecycleOwner, cyclicEnabled)

        // Must run before enableWeekdayLabels, which only acts on labels already added to
        // weekdayLabels.
        setupWeekdayLabels(binding)
        bindNightRateControls(binding)
        if (cyclicEnabled.value) enableWeekdayLabels()

        binding.switch3.setOnCheckedChangeListener { _, isChecked ->
            cyclicEnabled.value = isChecked
            if (isChecked) {
                // Replaces a null set with an empty one so buildFrequency can build a Cyclic
                // frequency; an empty set is still rejected by saveTimer.
                viewModel.weekdaysBindable.apply { value = (value ?: emptySet()) }
                enableWeekdayLabels()
            } else {
                disableWeekdayLabels()
            }
        }

        binding.text1.bindText(viewLifecycleOwner, timeBindable) { _, _ ->
            AppDateUtils.TimeFormat.SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR.format(
                timeBindable.value ?: nowOffsetDateTime
            )
        }

        binding.text2.bindText(viewLifecycleOwner, summaryBindable)
        binding.text3.bindText(viewLifecycleOwner, summaryBindable)

        binding.text5.bindText(viewLifecycleOwner, localNightRateStartTime) { _, _ ->
            // Uses today's date with the Time's fields applied and seconds cleared, only to format
            // a time of day; a null Time shows an empty string.
            localNightRateStartTime.value?.let { time ->
                AppDateUtils.formatTime(
                    requireContext(),
                    nowOffsetDateTime.withHour(time.localHour).withMinute(time.localMinute).startOfMinute()
                )
            }.orEmpty()
        }

        binding.text7.bindText(viewLifecycleOwner, localNightRateEndTime) { _, _ ->
            localNightRateEndTime.value?.let { time ->
                AppDateUtils.formatTime(
                    requireContext(),
                    nowOffsetDateTime.withHour(time.localHour).withMinute(time.localMinute).startOfMinute()
                )
            }.orEmpty()
        }

        binding.text1.setOnClickListener { onDateTextClick(it) }
        binding.text2.setOnClickListener { onTimeTextClick(it) }
        binding.text3.setOnClickListener { onPeriodicTimeClick(it) }

        // The climatisation flag goes straight to the view model on every change, without waiting
        // for save.
        binding.switch2.isChecked = viewModel.electricClimatisationEnabled.value ?: false
        binding.switch2.setOnCheckedChangeListener { _, isChecked ->
            viewModel.electricClimatisationEnabled.value = isChecked
        }

        binding.scrollView.applyPaddingInsets()

        return binding.root
    }

    override fun onPause() {
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        handler.post(refreshRunnable)
        super.onResume()
    }

    /**
     * The night rate is saved first, so it is stored even when saveTimer stops on the no-weekday
     * error.
     */
    override fun commitTimer() {
        saveNightRate()
        saveTimer()
    }

    /**
     * When the night rate is off, any edited start and end times are replaced by the view model's
     * defaults.
     */
    fun saveNightRate() {
        viewModel.nightRateEnabled.value = nightRateEnabled
        if (nightRateEnabled) {
            viewModel.nightRateStart.value = localNightRateStartTime.value
            viewModel.nightRateEnd.value = localNightRateEndTime.value
        } else {
            viewModel.nightRateStart.value = RBCTimerViewModel.defaultStartTime
            viewModel.nightRateEnd.value = RBCTimerViewModel.defaultEndTime
        }
    }

    /**
     * Cyclic mode with a null or empty weekday set shows an error and stays on screen; every other
     * path sets the frequency and leaves the screen.
     */
    fun saveTimer() {
        val weekdays = viewModel.weekdaysBindable.value
        if (cyclicEnabled.value) {
            if (weekdays.isNullOrEmpty()) {
                showNoDaysError()
            } else {
                viewModel.setCyclicFrequency(timeBindable.value, weekdays)
                popBackStack()
            }
        } else {
            viewModel.setSingleFrequency(timeBindable.value)
            popBackStack()
        }
    }

    override fun configureToolbar(toolbar: Toolbar) {
        super.configureToolbar(toolbar)
        toolbar.apply {
            inflateMenu(R.menu.menu_rbc_timer_setting)
            // Returning true marks the save item as handled; any other item returns false.
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_item_save) {
                    onSaveClicked(); true
                } else false
            }
        }
    }

    /**
     * The picker is limited to the view model's minimum and maximum dates, and opens on now when
     * no time is set.
     */
    private fun onDateTextClick(view: View) {
        showDatePicker(
            view.context,
            timeBindable.value ?: nowOffsetDateTime,
            viewModel.minDepartureDate,
            viewModel.maxDepartureDate,
            dateSetListener
        )
    }

    private fun onTimeTextClick(view: View) {
        showTimePicker(view.context, timeBindable.value ?: nowOffsetDateTime, timeSetListener)
    }

    private fun onPeriodicTimeClick(view: View) {
        showTimePicker(view.context, timeBindable.value ?: nowOffsetDateTime, periodicTimeSetListener)
    }

    /**
     * The picker opens on the timer's own time, not on the stored night-rate start, and writes the
     * result to localNightRateStartTime.
     */
    private fun onStartTimeClick(view: View) {
        showTimePicker(view.context, timeBindable.value ?: nowOffsetDateTime, startTimeSetListener)
    }

    private fun onEndTimeClick(view: View) {
        showTimePicker(view.context, timeBindable.value ?: nowOffsetDateTime, endTimeSetListener)
    }

    private fun setupWeekdayLabels(binding: FragmentRbcTimerSettingBinding) {
        // Index 0 is the first day of the week, so label one shows that day; for a Monday-first
        // week, label seven is Sunday.
        val weekdays = getWeekdaysFromFirstDay()
        setupWeekdayLabel(binding.dayLabel1, weekdays[0])
        setupWeekdayLabel(binding.dayLabel2, weekdays[1])
        setupWeekdayLabel(binding.dayLabel3, weekdays[2])
        setupWeekdayLabel(binding.dayLabel4, weekdays[3])
        setupWeekdayLabel(binding.dayLabel5, weekdays[4])
        setupWeekdayLabel(binding.dayLabel6, weekdays[5])
        setupWeekdayLabel(binding.dayLabel7, weekdays[6])
    }

    private fun setupWeekdayLabel(label: WeekdayCircularLabel, day: DayOfWeek) {
        label.text = day.narrowString()
        // A null weekday set counts as no day selected.
        label.labelSelected = viewModel.weekdaysBindable.value?.contains(day) ?: false
        label.setOnClickListener {
            // Taps on disabled labels are ignored, so weekdays change only in cyclic mode; the
            // label and the view model are flipped together to stay in step.
            if (label.labelEnabled) {
                label.labelSelected = !label.labelSelected
                viewModel.toggleWeekday(day)
            }
        }
        weekdayLabels.add(label)
    }

    private fun bindNightRateControls(binding: FragmentRbcTimerSettingBinding) {
        // The listener is attached before isChecked is set, so a stored true value fires it and
        // shows the time fields. A false value causes no change event, leaving the fields as the
        // layout defines them.
        binding.switch1.setOnCheckedChangeListener { _, isChecked ->
            nightRateEnabled = isChecked
            binding.setTimeFieldsEnabled(isChecked)
        }
        binding.switch1.isChecked = nightRateEnabled
        binding.text5.setOnClickListener { onStartTimeClick(it) }
        binding.text7.setOnClickListener { onEndTimeClick(it) }
    }

    private fun disableWeekdayLabels() {
        weekdayLabels.forEach { it.labelEnabled = false }
    }

    private fun enableWeekdayLabels() {
        weekdayLabels.forEach { it.labelEnabled = true }
    }

    /**
     * This is an extension on the binding so it can reach the four night-rate views directly.
     */
    private fun FragmentRbcTimerSettingBinding.setTimeFieldsEnabled(isEnabled: Boolean) {
        text4.setVisible(isEnabled)
        text5.setVisible(isEnabled)
        text6.setVisible(isEnabled)
        text7.setVisible(isEnabled)
    }

    /**
     * Runs on each minute-timer tick, deferring to refreshTimeZone.
     */
    private fun refreshTimer() {
        refreshTimeZone()
    }

    private fun showNoDaysError() {
        presentError(
            formatString(R.string.rbc_timer_no_weekday_error_title),
            formatString(R.string.rbc_timer_no_weekday_error_message)
        )
    }

    // True when another timer already uses the same frequency as the one being edited.
    override fun isTimerActive(): Boolean {
            val frequency = buildFrequency()
            // The timer being edited is skipped by id, and a timer with a null frequency never
            // counts as overlapping.
            return timerViewModels.any {
                it.timerId != viewModel.timerId &&
                        it.frequencyBindable.value?.let { value ->
                            with(RDTTimerViewModel.RDTFrequency) { value.areEqual(frequency) }
                        } == true
            }
        }

    /**
     * Returns null when no time is set. Cyclic mode with a null weekday set falls back to Single;
     * for example, with the switch on and weekdays null, the result is Single(time).
     */
    private fun buildFrequency(): RDTTimerViewModel.RDTFrequency? {
        val weekdays = viewModel.weekdaysBindable.value
        val time = timeBindable.value
        return time?.let {
            if (cyclicEnabled.value && weekdays != null) {
                RDTTimerViewModel.RDTFrequency.Cyclic(time.toTime(), weekdays)
            } else {
                RDTTimerViewModel.RDTFrequency.Single(time)
            }
        }
    }
}
