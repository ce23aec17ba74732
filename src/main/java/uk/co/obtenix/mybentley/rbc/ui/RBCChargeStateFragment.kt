/*
 * Shows the charge state of a vehicle battery, held by an RBCViewModel, and lets the user start
 * or stop charging. The screen shows an arc and a percentage, the remaining charge time, a
 * coloured status label and an action button. Each widget is tied to a bindable and observed for
 * the view lifecycle, so updates stop when the view is destroyed. The button starts either the
 * immediate-charge or the timer-charge sub-view-model, or stops charging through the stop-charge
 * one. Their completion signals hide the progress screen.
 * Their error bindables open retry dialogs, and their loading bindables show progress text or hide
 * it.
 */
package uk.co.obtenix.mybentley.rbc.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.combine
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindText
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.signal.Signal
import uk.co.obtenix.mybentley.common.signal.fromCallback
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRbcChargeStateBinding
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCStateViewModel
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCStateViewModel.RBCChargingState.CHARGING
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCActionMode.IMMEDIATE_CHARGE_MODE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCActionMode.STOP_CHARGE_MODE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCActionMode.TIMER_SHIFTED_CHARGE_MODE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.CHARGING_ACTIVE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.CONSERVATION_CHARGING
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.ERROR
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.FULLY_CHARGED
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.NOT_PLUGGED_IN
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.PLUG_NOT_LOCKED
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.POWER_SUPPLY_UNAVAILABLE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.READY_FOR_CHARGE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.TIMER_CHARGING_ACTIVE
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.UNDEFINED
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel.RBCState.WAITING_FOR_CHARGE
import uk.co.obtenix.mybentley.vsr.ui.ArcProgressBarView

class RBCChargeStateFragment : AppViewModelFragment<RBCViewModel>() {

	companion object {
		/**
		 * The view model is set on the instance, not passed through fragment arguments, so
		 * onCreateView depends on this call having set viewModel.
		 */
		fun create(rbcViewModel: RBCViewModel): RBCChargeStateFragment {
			val fragment = RBCChargeStateFragment()
			fragment.viewModel = rbcViewModel
			return fragment
		}
	}

	/**
	 * The getter only returns the backing field, so the title stays null unless something assigns
	 * it.
	 */
	override var title: String? = null
		get() = field

	/**
	 * This is kept as a field so the percentage observer registered in onCreateView can reach the
	 * arc view; it is null until the binding is inflated.
	 */
	private var arcProgressBar: ArcProgressBarView? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val binding = FragmentRbcChargeStateBinding.inflate(inflater, container, false)
		// The charging-state bindable is resolved once here. This observer keeps following that
		// instance even if stateBindable later yields another one, and the safe call on
		// arcProgressBar covers a callback that runs before the view is assigned.
		viewModel.rbcStateViewModel.stateBindable.let { chargingStateBindable ->
			chargingStateBindable.addLifecycleObserver(viewLifecycleOwner) {
				arcProgressBar?.apply {
					setProgress(
						chargingStateBindable.value?.percentage?.toFloat() ?: 0f
					)
				}
			}
		}
		arcProgressBar = binding.arcProgressBarView
		// The plain observer above does not fire on registration, so the starting progress is set
		// here by hand; a missing percentage draws 0.
		val progress =
			viewModel.rbcStateViewModel.stateBindable.value?.percentage?.toFloat()
				?: 0f
		arcProgressBar?.apply {
			setProgress(
				progress
			)
		}

		// Passing true fires the handler at once, so the label and info text show the current
		// state before any change arrives.
		viewModel.chargeStateBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
			updateStatusLabel(binding)
			updateStateText(binding)
		}

		// Percentages above 12.5 are tinted status_ok, so 13 is ok and 12 is alert. A missing
		// charging state counts as 0 and is tinted alert.
		viewModel.rbcStateViewModel.stateBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
			val chargingState = viewModel.rbcStateViewModel.stateBindable.value
			// A battery level of 12.5 % or less is tinted with the alert colour
			val color = if ((chargingState?.percentage
					?: 0).toFloat() > 12.5f
			) ResourcesCompat.getColor(resources, R.color.status_ok, null) else
				ResourcesCompat.getColor(resources, R.color.status_alert, null)

			binding.imageView.apply { imageTintList = ColorStateList.valueOf(color) }
		}

		binding.firstText.bindText(viewLifecycleOwner, createBatteryPercentageBindable())

		binding.secondText.bindText(viewLifecycleOwner, createChargeTimeBindable())

		binding.button.bindText(viewLifecycleOwner, createActionTextBindable())
		// The button is enabled only when an action mode is set and its isEnabled is true; a null
		// mode disables it.
		binding.button.bindEnabled(
			viewLifecycleOwner,
			combine(viewModel.actionModeBindable) { viewModel.actionModeBindable.value != null })
		// The click is matched against the current action mode; any other mode does nothing.
		binding.button.setOnClickListener {
			when (viewModel.actionModeBindable.value) {
				IMMEDIATE_CHARGE_MODE -> viewModel.immediateChargeViewModel.startCharging()
				TIMER_SHIFTED_CHARGE_MODE -> viewModel.timerChargeViewModel.startCharging()
				STOP_CHARGE_MODE -> viewModel.stopChargeViewModel.stopCharging()
				else -> {}
			}
		}

		observeErrors()
		observeResults()

		return binding.root
	}

	/**
	 * The text is recomputed whenever the action mode changes, and it is empty when no start or
	 * stop action applies.
	 */
	private fun createActionTextBindable(): ValueBindable<String> =
		combine(viewModel.actionModeBindable) {
			when (viewModel.actionModeBindable.value) {
				IMMEDIATE_CHARGE_MODE -> "${formatString(R.string.rbc_button_start_immediate_charge)}"
				TIMER_SHIFTED_CHARGE_MODE -> "${formatString(R.string.rbc_button_start_timer_charge)}"
				STOP_CHARGE_MODE -> "${formatString(R.string.rbc_button_stop_charge)}"
				else -> ""
			}
		}

	/**
	 * This depends on the charging-state bindable read when the method is called, not on later
	 * stateBindable changes. For example, 80 gives "80%" and no percentage gives "--%".
	 */
	private fun createBatteryPercentageBindable(): ValueBindable<String> =
		combine(viewModel.rbcStateViewModel.stateBindable) {
			viewModel.rbcStateViewModel.stateBindable.value?.percentage?.let { percentage ->
				return@combine "$percentage%"
			}
			"--%"
		}

	/**
	 * A duration is shown only while the charging state is CHARGING; every other state gives the
	 * dashed hours and minutes placeholder.
	 */
	private fun createChargeTimeBindable(): ValueBindable<String> =
		combine(viewModel.rbcStateViewModel.stateBindable) {
			val chargingState = (viewModel.rbcStateViewModel.stateBindable.value)
			val hours = formatString(R.string.unit_hours)
			val minutes = formatString(R.string.unit_minutes)

			if (chargingState?.value == CHARGING) {
				// A missing charge time becomes 0 ms, and toLong drops any fractional
				// milliseconds.
				val time = (chargingState.chargeTime?.convertTo(TimeUnit.MILLISECOND) ?: 0.0).toLong()
				DurationFormatter(
					time,
					uk.co.obtenix.mybentley.common.formatter.DurationUnit.Minute,
					uk.co.obtenix.mybentley.common.formatter.DurationUnit.Day,
					3
				).formatDuration(requireContext(), 9)
			} else {
				"-- $hours -- $minutes"
			}
		}

	/**
	 * Only CHARGING_ACTIVE and FULLY_CHARGED get the charging text; UNDEFINED falls through to an
	 * empty string.
	 */
	private fun updateStateText(binding: FragmentRbcChargeStateBinding) {
		binding.thirdText.text = when (viewModel.chargeStateBindable.value) {
			CHARGING_ACTIVE, FULLY_CHARGED -> formatString(R.string.rbc_charge_state_info_charging)

			TIMER_CHARGING_ACTIVE, CONSERVATION_CHARGING, READY_FOR_CHARGE, NOT_PLUGGED_IN, POWER_SUPPLY_UNAVAILABLE, PLUG_NOT_LOCKED, ERROR, WAITING_FOR_CHARGE ->
				formatString(R.string.rbc_charge_state_info_not_charging)

			else -> ""
		}
	}

	/**
	 * The label text, the text colour and the compound drawable tint are all set from the same
	 * state, so they stay matched.
	 */
	private fun updateStatusLabel(binding: FragmentRbcChargeStateBinding) {
		val statusText = binding.fifthText
		statusText.text = getStateLabel()

		val color = getStateColor(statusText)
		statusText.setTextColor(color)

		TextViewCompat.setCompoundDrawableTintList(statusText, ColorStateList.valueOf(color))
	}

	/**
	 * This when has no else branch, so every RBCState value must be listed; adding a state to the
	 * enum needs a branch here.
	 */
	private fun getStateColor(textView: TextView): Int =
		when (viewModel.chargeStateBindable.value) {

			CHARGING_ACTIVE, FULLY_CHARGED, TIMER_CHARGING_ACTIVE, CONSERVATION_CHARGING, READY_FOR_CHARGE ->
				ResourcesCompat.getColor(
					textView.resources,
					R.color.status_ok,
					null
				)

			NOT_PLUGGED_IN, POWER_SUPPLY_UNAVAILABLE, PLUG_NOT_LOCKED, ERROR, UNDEFINED -> ResourcesCompat.getColor(
				textView.resources,
				R.color.status_alert,
				null
			)
			WAITING_FOR_CHARGE -> ResourcesCompat.getColor(textView.resources, R.color.status_pending, null)
		}

	/**
	 * ERROR and UNDEFINED both land in the else branch and show the unknown-status text.
	 */
	private fun getStateLabel(): CharSequence =
		when (viewModel.chargeStateBindable.value) {

			CHARGING_ACTIVE -> formatString(R.string.rbc_state_charging_active)
			FULLY_CHARGED -> formatString(R.string.rbc_state_fully_charged)
			TIMER_CHARGING_ACTIVE -> formatString(R.string.rbc_state_timer_charging_active)
			CONSERVATION_CHARGING -> formatString(R.string.rbc_state_conservation_charging)
			READY_FOR_CHARGE -> formatString(R.string.rbc_state_ready_for_charge)
			NOT_PLUGGED_IN -> formatString(R.string.rbc_state_not_plugged_in)
			POWER_SUPPLY_UNAVAILABLE -> formatString(R.string.rbc_state_power_supply_unavailable)
			PLUG_NOT_LOCKED -> formatString(R.string.rbc_state_plug_not_locked)
			WAITING_FOR_CHARGE -> formatString(R.string.rbc_state_waiting_for_charge)
			else -> formatString(R.string.status_unknown)
		}

	/**
	 * A single Signal instance is kept so that the same object registered in onViewCreated can be
	 * removed in onDestroyView.
	 */
	private val stateChangeSignal: Signal = fromCallback {
		hide(true)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The sub-view-models share one observer, so a state change from any one calls
		// hide(true), but only while the view exists.
		viewModel.immediateChargeViewModel.completionSignal.subscribe(stateChangeSignal)
		viewModel.timerChargeViewModel.completionSignal.subscribe(stateChangeSignal)
		viewModel.stopChargeViewModel.completionSignal.subscribe(stateChangeSignal)
	}

	override fun onDestroyView() {
		viewModel.immediateChargeViewModel.completionSignal.unsubscribe(stateChangeSignal)
		viewModel.timerChargeViewModel.completionSignal.unsubscribe(stateChangeSignal)
		viewModel.stopChargeViewModel.completionSignal.unsubscribe(stateChangeSignal)
		super.onDestroyView()
	}

	private fun observeErrors() {
		// The immediate-charge errors are observed with notify set to true, so an error already
		// present opens the dialog at once. The other errors below react only to later changes.
		viewModel.immediateChargeViewModel.error.addLifecycleObserverNotifying(
			viewLifecycleOwner,
			true,
			observer = {
				showErrorDialog(viewModel.immediateChargeViewModel.error.value, R.string.rbc_immediate_charge_error_title) {
					viewModel.immediateChargeViewModel.startCharging()
				}
			})
		viewModel.timerChargeViewModel.error.addLifecycleObserver(
			viewLifecycleOwner,
			observer = {
				showErrorDialog(viewModel.timerChargeViewModel.error.value, R.string.rbc_timer_charge_error_title) {
					viewModel.timerChargeViewModel.startCharging()
				}
			})
		viewModel.stopChargeViewModel.error.addLifecycleObserver(
			viewLifecycleOwner,
			observer = {
				showErrorDialog(viewModel.stopChargeViewModel.error.value, R.string.rbc_stop_charge_error_title) {
					viewModel.stopChargeViewModel.stopCharging()
				}
			})
	}

	/**
	 * The dialog button retries, and dismissing it hides. A null error closes any open dialog.
	 */
	private fun showErrorDialog(error: SDKError?, titleStringResource: Int, retry: () -> Unit) {
		error?.let {
			showDialog(AlertDialogs.createDialogFromResources(
				titleStringResource = titleStringResource,
				error = it,
				positiveClickListener = {
					retry()
				},
				dismissListener = {
					hide(true)
				}
			))
		} ?: run {
			dismissDialog()
		}
	}

	/**
	 * The sub-view-models' loading values are observed alike, each with its own message.
	 */
	private fun observeResults() {
		viewModel.immediateChargeViewModel.loading.addLifecycleObserver(
			viewLifecycleOwner,
			observer = { showProgress(viewModel.immediateChargeViewModel.loading.value, R.string.rbc_immediate_charge_progress) })
		viewModel.timerChargeViewModel.loading.addLifecycleObserver(
			viewLifecycleOwner,
			observer = { showProgress(viewModel.timerChargeViewModel.loading.value, R.string.rbc_timer_charge_progress) })
		viewModel.stopChargeViewModel.loading.addLifecycleObserver(
			viewLifecycleOwner,
			observer = { showProgress(viewModel.stopChargeViewModel.loading.value, R.string.rbc_stop_charge_progress) })
	}

	/**
	 * A true loading value shows the progress text, false hides, and null is ignored.
	 */
	private fun showProgress(loading: Boolean?, progressStringResource: Int) {
		loading?.let {
			if (it) {
				setProgressText(formatString(progressStringResource))
			} else {
				hide(true)
			}
		}
	}
}
