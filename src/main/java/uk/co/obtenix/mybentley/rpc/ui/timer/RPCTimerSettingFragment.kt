/*
 * Edits the departure date and time of one timer. Two text views show timeBindable, or the current
 * moment when no time is chosen yet. Tapping a view opens a date or time picker, and the toolbar's
 * save item triggers onSaveClicked. While the fragment is resumed, a handler on the main looper
 * runs refreshRunnable. commitTimer copies the chosen time into the view model and pops the back
 * stack.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentRpcTimerSettingBinding
import uk.co.obtenix.mybentley.rdt.ui.RDTTimerSettingFragment
import uk.co.obtenix.mybentley.rdt.ui.showDatePicker
import uk.co.obtenix.mybentley.rdt.ui.showTimePicker
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTTimerViewModel
import uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel.RPCTimerViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.createMinuteTimer
import uk.co.obtenix.mybentley.util.getNextNineAm
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

/**
 * The other timers checked for clashes in isTimerActive. The view model of the timer being edited
 * arrives separately through viewModel, which newInstance assigns.
 */
class RPCTimerSettingFragment(
        private val timerViewModels: List<RPCTimerViewModel>
) : RDTTimerSettingFragment<RPCTimerViewModel>() {

    override val title: String? = formatString(R.string.timer_setting_title)

    private val subtitle = formatString(R.string.timer_setting_subtitle)

    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Calls refreshTimeZone. It is posted only in onResume and removed in onPause.
     */
    private val refreshRunnable = createMinuteTimer(handler) {
        refreshTimeZone()
    }

    override fun onCreateContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRpcTimerSettingBinding.inflate(inflater, container, false)
        // Both labels rebind whenever timeBindable changes.
        binding.value.bindText(viewLifecycleOwner, timeBindable) { _, _ ->
            val dateFormatter = AppDateUtils.TimeFormat.SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR
            dateFormatter.format(timeBindable.value ?: nowOffsetDateTime)
        }
        binding.unit.bindText(viewLifecycleOwner, timeBindable) { _, _ ->
            AppDateUtils.formatTime(requireContext(), timeBindable.value ?: nowOffsetDateTime)
        }

        binding.value.setOnClickListener {
            // The picker opens at the chosen time, or now, and is limited to the view model's
            // minimum and maximum departure dates. The result goes to dateSetListener.
            showDatePicker(
                    it.context,
                    timeBindable.value ?: nowOffsetDateTime,
                    viewModel.minDepartureDate,
                    viewModel.maxDepartureDate,
                    dateSetListener
            )
        }
        binding.unit.setOnClickListener {
            showTimePicker(it.context, timeBindable.value ?: nowOffsetDateTime, timeSetListener)
        }

        return binding.root
    }

    override fun configureToolbar(toolbar: Toolbar) {
        super.configureToolbar(toolbar)
        toolbar.inflateMenu(R.menu.menu_timer_setting)
        // Returning true marks the save item as handled. Any other item returns false and is left
        // to default handling.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_save -> {
                    onSaveClicked()
                    true
                }

                else -> false
            }
        }
    }

    // True if another timer already uses the same departure date and frequency.
    override fun isTimerActive(): Boolean {
        // With no other timers, there is nothing to clash with.
        if (timerViewModels.isEmpty()) {
            return false
        }
        timerViewModels.forEach { vm ->
            val timerDate = timeBindable.value ?: getNextNineAm()
            val timerFrequency = RDTTimerViewModel.RDTFrequency.Single(timerDate)
            // Skipping a matching timerId keeps the edited timer from clashing with itself. For
            // example, editing timer 2 against the list [1, 2] compares only timer 1.
            if (vm.timerId != viewModel.timerId
                    && vm.departureDateBindable.value == timeBindable.value
                    && with(RDTTimerViewModel.RDTFrequency) { vm.frequencyBindable.value.areEqual(timerFrequency) }) {
                return true
            }
        }
        return false
    }

    override fun commitTimer() {
        // Stores the chosen time in the view model before leaving the screen.
        viewModel.setStartTime(timeBindable.value)
        popBackStack()
    }

    override fun onPause() {
        // Stops the periodic refresh while the fragment is not in the foreground.
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        handler.post(refreshRunnable)
        super.onResume()
    }

    override val titleText: String get() = subtitle

    companion object {

        fun newInstance(viewModel: RPCTimerViewModel, timerViewModels: List<RPCTimerViewModel>) =
                RPCTimerSettingFragment(timerViewModels).also {
                    it.viewModel = viewModel
                }
    }
}
