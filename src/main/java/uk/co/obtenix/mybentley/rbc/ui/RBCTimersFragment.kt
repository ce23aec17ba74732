/*
 * Shows the car's departure timers as a list in a Compose screen. If the user may not set
 * departure timers, it shows a message with the reason instead. The fragment registers its view
 * model as a lifecycle observer for its whole life, and runs the view model's update runnable only
 * while resumed. Each row binds one timer view model to its visibility, weekday labels, time and
 * date text, and an enable switch. Sending goes through a progress request: success closes the
 * screen, and failure opens an error dialog whose retry sends again.
 */
package uk.co.obtenix.mybentley.rbc.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import java.time.DayOfWeek
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteTimersFragment
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.FragmentRbcTimersBinding
import uk.co.obtenix.mybentley.databinding.LayoutRbcTimerItemBinding
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.observables.bindMaterialSwitch
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCTimerViewModel
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCTimersViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.compose.onDispose
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.narrowString
import uk.co.obtenix.mybentley.util.kotlin.getWeekdaysFromFirstDay
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class RBCTimersFragment : CarRemoteTimersFragment<RBCTimersViewModel>() {

    companion object {
        /**
         * Inflates the list layout and wires it to the fragment's view lifecycle owner and view
         * model. It is only called from the AndroidView factory, while the fragment's view exists.
         */
        private fun createTimersView(
            layoutInflater: LayoutInflater,
            fragment: RBCTimersFragment,
            context: Context
        ): ConstraintLayout {
            val binding = FragmentRbcTimersBinding.inflate(layoutInflater)
            binding.recyclerView.layoutManager =
                LinearLayoutManager(layoutInflater.context, LinearLayoutManager.VERTICAL, false)
            // The adapter takes the timer list held by the view model at this moment, so a new
            // list set on the bindable later is not shown by this adapter.
            binding.recyclerView.adapter = fragment.Adapter(fragment.viewLifecycleOwner)

            val divider = DividerItemDecoration(layoutInflater.context, DividerItemDecoration.VERTICAL)
            // If the drawable cannot be loaded, the divider keeps its default look.
            ResourcesCompat.getDrawable(fragment.resources, R.drawable.list_divider, null)?.let {
                divider.setDrawable(it)
            }
            binding.recyclerView.addItemDecoration(divider)

            binding.button.setOnClickListener { fragment.sendTimers() }
            // The send button is enabled only while hasNextBindable is true.
            binding.button.bindEnabled(fragment.viewLifecycleOwner, fragment.viewModel.hasNextBindable)

            return binding.root
        }

        /**
         * The view model is set on the field rather than passed as arguments. Create the fragment
         * through this method so the field is set before onCreate registers it as an observer.
         */
        fun newInstance(viewModel: RBCTimersViewModel): RBCTimersFragment {
            val fragment = RBCTimersFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }

    override val title: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForAppFragment(inflater) {
            // When this content leaves the composition, the timers are refreshed from the view
            // model. The disabled branch has no refresh.
            if (viewModel.rolesAndRights.isDepartureAllowed()) {
                RBCContent(inflater)
                onDispose { viewModel.refreshTimers() }
            } else {
                RDTTimersDisabledContent(
                    composeString(
                        R.string.rbc_timers_deactivated,
                        viewModel.rolesAndRights.getRdtDeactivationReason().userfacingString
                    )
                )
            }
        }

    @Composable
    fun RBCContent(inflater: LayoutInflater) {
        AndroidView(
            factory = { context -> createTimersView(inflater, this@RBCTimersFragment, context) },
            modifier = Modifier.fillMaxSize()
        )
    }

    /**
     * On success this fragment is popped. On a TimerError the error dialog is shown instead.
     */
    private fun sendTimers() {
        launchRequestWithProgress(
            localizedString(R.string.rbc_timers_sending),
            { popBackStack() },
            { showDepartureError(it as TimerError) }
        ) {
            viewModel.sendTimers()
        }
    }

    /**
     * Retry calls sendTimers again. Each new failure opens another error dialog the same way, and
     * dismiss only closes the dialog.
     */
    fun showDepartureError(error: TimerError) {
        showDialog(
            AlertDialogs.createDialogFromResources(
                R.string.rbc_timers_send_error_title,
                error,
                positiveClickListener = { sendTimers() },
                dismissListener = { dismissDialog() }
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is paired with removeObserver in onDestroy, so the view model stops getting
        // lifecycle events once the fragment is destroyed.
        lifecycle.addObserver(viewModel)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onPause() {
        // Periodic updates are stopped while the fragment is not in the foreground. onResume posts
        // the runnable again, so updates restart each time the screen returns.
        viewModel.handler.removeCallbacks(viewModel.updateRunnable)
        super.onPause()
    }

    override fun onResume() {
        viewModel.handler.post(viewModel.updateRunnable)
        super.onResume()
    }

    inner class Adapter(
        parentLifecycleOwner: LifecycleOwner
    ) : BindableAdapter<RBCTimerViewModel>() {
        private val lifecycleOwner: LifecycleOwner = parentLifecycleOwner

        /**
         * The list is read once when the adapter is built and is not read again.
         */
        override val items: List<RBCTimerViewModel> = viewModel.timerViewModels.value

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutRbcTimerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                lifecycleOwner
            )
    }

    inner class ViewHolder(
        private val binding: LayoutRbcTimerItemBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : BindableAdapter.BindableViewHolder<RBCTimerViewModel>(binding.root, parentLifecycleOwner) {
        /**
         * Binds every observer to this holder's lifecycle, so the bindings are reattached each
         * time the row is bound to a timer.
         */
        override fun bindData(item: RBCTimerViewModel, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)

            // A cyclic timer shows the periodic time and the weekday row. A one-off timer shows
            // the single time and date block instead.
            binding.rowOne.bindVisibilityInverted(this, item.cyclicFrequency)
            binding.textEight.bindVisibility(this, item.cyclicFrequency)
            binding.rowTwo.bindVisibility(this, item.cyclicFrequency)

            // Weekday labels in the order of the locale's week, starting with its first day
            val weekdays = getWeekdaysFromFirstDay()
            // Passing true runs the block once at once and again on every weekday change. The
            // seven indexes assume getWeekdaysFromFirstDay returns all seven days.
            item.weekdaysBindable.addLifecycleObserverNotifying(this, true) {
                bindWeekdayLabel(binding.textOne, weekdays[0], item)
                bindWeekdayLabel(binding.textTwo, weekdays[1], item)
                bindWeekdayLabel(binding.textThree, weekdays[2], item)
                bindWeekdayLabel(binding.textFour, weekdays[3], item)
                bindWeekdayLabel(binding.textFive, weekdays[4], item)
                bindWeekdayLabel(binding.textSix, weekdays[5], item)
                bindWeekdayLabel(binding.textSeven, weekdays[6], item)
            }
            // A null time gives an empty label instead of text.
            binding.textEight.bindText(this, item.effectiveDepartureDateBindable) { _, _ ->
                item.effectiveDepartureDateBindable.value?.let { value -> AppDateUtils.formatTime(binding.root.context, value) }.orEmpty()
            }
            binding.textNine.bindText(this, item.effectiveDepartureDateBindable) { _, _ ->
                item.effectiveDepartureDateBindable.value?.let { value -> AppDateUtils.formatTime(binding.root.context, value) }.orEmpty()
            }
            // The date appears only in the one-off layout, since the periodic layout shows just
            // the time.
            binding.textTen.bindText(this, item.effectiveDepartureDateBindable) { _, _ ->
                item.effectiveDepartureDateBindable.value?.let { value ->
                    AppDateUtils.formatDateTime(value, AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR)
                }.orEmpty()
            }

            // Example: the user turns on a timer that conflicts with another. The dialog opens and
            // the switch is set back to false. That change calls this listener again with false,
            // which takes the else branch and writes false into enabledBindable. Without a
            // conflict the checked state is written to enabledBindable directly.
            binding.toggle.setOnCheckedChangeListener { _, isChecked ->
                when {
                    // A conflicting timer keeps this one switched off
                    isChecked && viewModel.hasConflictingTimer(item) -> {
                        showDialog(
                            AlertDialogs.createConfirmDialog(
                                localizedString(R.string.lbl_lower_weekday_conflicts),
                                localizedString(R.string.desc_lower_weekday_conflicts),
                                onConfirm = {}
                            )
                        )
                        binding.toggle.isChecked = false
                    }
                    else -> item.programmedBindable.value = isChecked
                }
            }

            // Opens the editor for this timer and passes the full current timer list along with
            // it.
            binding.root.setOnClickListener { view ->
                pushFragment(
                    RBCTimerSettingFragment.create(
                        item,
                        this@RBCTimersFragment.viewModel.timerViewModels.value
                    )
                )
            }

            // Keeps the switch in step with enabledBindable, which the listener above also writes.
            binding.toggle.bindMaterialSwitch(this, item.programmedBindable)
        }

        /**
         * Styles one weekday label: bold white when the timer includes that day, regular light
         * grey when it does not.
         */
        fun bindWeekdayLabel(
            textView: TextView,
            weekday: DayOfWeek,
            rbcTimerViewModel: RBCTimerViewModel
        ) {
            // If the weekday set is null, the comparison with true is false, so the day shows as
            // not selected.
            val isSelected = rbcTimerViewModel.weekdaysBindable.value?.any { it == weekday } == true
            textView.text = weekday.narrowString()
            textView.typeface = ResourcesCompat.getFont(
                textView.context,
                if (isSelected) R.font.barlow_bold else R.font.barlow_regular
            )
            textView.setTextColor(textView.context.getColor(if (isSelected) R.color.white else R.color.text_lightgrey))
        }

    }
}
