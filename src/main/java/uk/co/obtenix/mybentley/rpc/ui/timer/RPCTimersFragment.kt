/*
 * Displays a list of timers and lets the user switch, edit and sync them, using Compose content
 * hosted in a fragment. Each row reads its own RPCTimerViewModel and shows the formatted departure
 * time and date with a switch. Tapping a row opens that timer's settings. The sync button sends
 * the timers in one of three ways: a disclaimer first when the heater source is enabled, a SPIN
 * flow when the capability is enabled, or otherwise a plain request with progress. The shared view
 * model is a lifecycle observer from onCreate to onDestroy, and its updateRunnable is posted only
 * while the fragment is resumed.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteTimersFragment
import uk.co.obtenix.mybentley.disclaimer.EngineDisclaimerFragment
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.ui.RPCDetailsFragment
import uk.co.obtenix.mybentley.rpc.ui.settings.RPCSettingsFragment
import uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel.RPCTimerViewModel
import uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel.RPCTimersViewModel
import uk.co.obtenix.mybentley.spin.SPINErrorVerifier
import uk.co.obtenix.mybentley.spin.mbbVerifier
import uk.co.obtenix.mybentley.spin.verifyWith
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithDialogErrors
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.compose.onDispose
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

/**
 * The view model must be supplied through create, because onCreate registers it as a lifecycle
 * observer immediately.
 */
class RPCTimersFragment : CarRemoteTimersFragment<RPCTimersViewModel>() {

    private val screenTitle: String? = null

    /**
     * Always returns null, since screenTitle is a val fixed at null.
     */
    override val title: String?
        get() {
            return screenTitle
        }

    companion object {

        /**
         * Attaches the view model before the fragment is added, so that viewModel is set by the
         * time onCreate runs.
         */
        fun create(viewModel: RPCTimersViewModel): RPCTimersFragment {
            return RPCTimersFragment().apply {
                this.viewModel = viewModel
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeObserver in onDestroy, so the view model receives lifecycle events
        // only while the fragment exists.
        lifecycle.addObserver(viewModel)
    }

    /**
     * Casting rolesAndRights to RPCService throws ClassCastException if it is any other type.
     * isRdtAvailable then picks between the timer list and a disabled message.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        bentleyComposeViewForAppFragment(
            inflater = inflater,
            content = {
                val service = viewModel.rolesAndRights
                if (service.isRdtAvailable()) {
                    composeTimersContent()

                    // Hands onDispose a call to onRefreshRequested, which runs refreshTimers on
                    // the view model.
                    onDispose { onRefreshRequested() }
                } else {
                    // Shown instead of the list: rpc_timers_deactivated is formatted with the
                    // user-facing text of rdtDeactivationReason.
                    RDTTimersDisabledContent(
                        composeString(
                            R.string.rpc_timers_deactivated,
                            service.getRdtDeactivationReason().userfacingString
                        )
                    )
                }
            }
        )

    override fun onDestroy() {
        // Removes the observer before the base class tears down, mirroring the order used in
        // onCreate.
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Composable
    private fun composeTimersContent() {
        // Observing these bindables as state means any change recomposes the list and the buttons.
        val timerViewModels by viewModel.timerViewModels.observeAsState()
        val syncInProgress by viewModel.refreshingState.observeAsState()
        // settingsAvailable only controls whether the settings button appears.
        val settingsVisible by viewModel.settingsViewModel
            .settingsAvailable
            .observeAsState()
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // weight(1f) gives the list all the height the buttons leave over, so the buttons stay
            // at the bottom while the list scrolls.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = Spacings.spacing16),
                verticalArrangement = Arrangement.Top
            ) {
                items(timerViewModels) { model ->
                    composeTimerListItem(model)
                }
            }

            composeTimerButtons(settingsVisible, syncInProgress)

            VerticalSpacerM()
        }
    }

    @Composable
    private fun composeTimerListItem(model: RPCTimerViewModel) {
        val isEnabled by model.programmedBindable.observeAsState()
        val departureDate by model.effectiveDepartureDateBindable.observeAsState()
        // Keyed on the observed departureDate, so the text is only reformatted when the date
        // changes. It reads model.effectiveDepartureDateBindable.value directly and falls back to
        // now when that is null.
        val timeText by remember(departureDate) {
            mutableStateOf(
                AppDateUtils
                    .formatTime(
                        requireContext(),
                        model.effectiveDepartureDateBindable.value ?: nowOffsetDateTime
                    )
            )
        }
        // Uses the same key and null fallback as the time text.
        val dateText by remember(departureDate) {
            mutableStateOf(
                AppDateUtils
                    .formatDateTime(
                        model.effectiveDepartureDateBindable.value ?: nowOffsetDateTime,
                        AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR
                    )
            )
        }
        // Tapping the row and flipping the switch are separate actions: the row opens settings,
        // while the switch goes through onTimerToggled, which can refuse to enable the timer.
        BentleyListItem(
            modifier = Modifier
                .clickable { openTimerSettings(model) },
            title = timeText,
            titleTypography = BentleyTypography.h1,
            content = dateText,
            contentTypography = BentleyTypography.subText,
            endContent = {
                BentleySwitch(
                    checked = isEnabled,
                    onCheckedChange = { onTimerToggled(model, it) }
                )
            }
        )
    }

    @Composable
    private fun composeTimerButtons(settingsVisible: Boolean, syncInProgress: Boolean) {
        val modifier = Modifier
            .padding(horizontal = Spacings.spacing16)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The settings button appears only when settingsVisible is true; the sync button is
            // always shown.
            if (settingsVisible) {
                BentleyButton(
                    text = composeString(R.string.rpc_timers_settings),
                    modifier = Modifier
                        .testTag("button_settings_rpc_timers")
                        .fillMaxWidth(),
                    onClick = { openSettings() },
                    buttonType = BentleyButton.Secondary
                )
                VerticalSpacerM()
            }
            // Progress is shown on this button while syncInProgress is true.
            BentleyButton(
                text = composeString(R.string.rpc_timers_sync),
                modifier = Modifier
                    .testTag("button_sync_rpc_timers")
                    .fillMaxWidth(),
                onClick = { onSyncClick() },
                loading = syncInProgress
            )
        }
    }

    override fun onResume() {
        // Posted before super.onResume. onPause removes this same runnable instance, so updates
        // run only while the fragment is resumed.
        viewModel.handler.post(viewModel.updateRunnable)
        super.onResume()
    }

    override fun onPause() {
        viewModel.handler.removeCallbacks(viewModel.updateRunnable)
        super.onPause()
    }

    private fun openTimerSettings(model: RPCTimerViewModel) {
        // Passes the whole current list along with the chosen timer, so the settings screen can
        // see the other timers too.
        presentFragmentModally(
            RPCTimerSettingFragment.newInstance(
                viewModel = model,
                timerViewModels = viewModel.timerViewModels.value
            )
        )
    }

    private fun onTimerToggled(model: RPCTimerViewModel, isEnabled: Boolean) {
        // Only enabling is checked, so switching a timer off always succeeds. On a conflict, a
        // dialog is shown and isEnabled is left unchanged, so the bound switch stays off.
        if (isEnabled && viewModel.hasConflictingTimer(model)) {
            val conflictErrorDialog = AlertDialogs.createMessageDialog(
                title = formatString(R.string.timer_conflict_title),
                message = formatString(R.string.timer_conflict_message)
            )
            showDialog(conflictErrorDialog)
        } else {
            model.programmedBindable.value = isEnabled
        }
    }

    private fun onSyncClick() {
        // The heater check comes first, so the disclaimer always precedes any send. Accepting it
        // leads to retrySendTimers, which chooses between SPIN and a plain send without showing
        // the disclaimer again.
        if (viewModel.isHeaterSourceEnabled()) {
            showDisclaimer()
        } else if (viewModel.isCapabilityEnabled()) {
            sendTimersWithSpin()
        } else {
            sendTimers()
        }
    }

    private fun onRefreshRequested() {
        viewModel.refreshTimers()
    }

    private fun onDisclaimerAccepted() {
        // Skips the heater check on purpose, so the disclaimer is not shown a second time.
        retrySendTimers()
    }

    private fun onErrorRetry(button: View) {
        // Retrying from the error dialog also bypasses the disclaimer; the clicked view is not
        // read.
        retrySendTimers()
    }

    private fun onErrorDismissed(dismissAction: AlertDialogFragment.DismissAction) {
        dismissDialog()
    }

    private fun sendTimers() {
        // On success the fragment pops itself. On failure an error dialog offers a retry through
        // onErrorRetry.
        launchRequestWithProgress(
            progressText = formatString(R.string.rpc_timers_sending),
            handleSuccess = { popBackStack() },
            handleFailure = { showErrorDialog(it as TimerError) }
        ) {
            viewModel.sendTimers()
        }
    }

    private fun sendTimersWithSpin() {
        // In the error mapper, TimersExpired shows the error dialog and returns Canceled to end
        // the flow, while RequestFailed goes to the default verifier along with its requestError.
        // On success, the parent is removed only if it is an RPCDetailsFragment. The entered PIN
        // is passed to sendTimers.
        presentSPINFlowWithDialogErrors(
            spinMessage = formatString(R.string.rpc_timers_spin_title),
            failureDialogTitle = formatString(R.string.rpc_timers_send),
            SPINErrorVerifier<TimerError> { timerError ->
                when (timerError) {
                    is TimerError.TimersExpired -> {
                        showErrorDialog(timerError)
                        SPINErrorVerifier.Result.Canceled()
                    }
                    is TimerError.RequestFailed ->
                        mbbVerifier().verifyWith(timerError, timerError.mbbError)
                }
            },
            handleSuccess = {
                (parentFragment as? RPCDetailsFragment)?.let(::removeFragment)
            },
            performRequest = { pin ->
                viewModel.sendTimers(pin)
            }
        )
    }

    private fun showDisclaimer() {
        // onDisclaimerAccepted is handed to the disclaimer's view model as its acceptance
        // callback.
        presentFragmentModally(
            EngineDisclaimerFragment.newInstance(viewModel.createDisclaimerViewModel(::onDisclaimerAccepted))
        )
    }

    private fun showErrorDialog(error: TimerError) {
        // The positive button retries the send and the dismiss handler closes the dialog. The
        // title is always rpc_timers_send.
        showDialog(
            AlertDialogs.createDialogFromResources(
                titleStringResource = R.string.rpc_timers_send,
                error = error,
                positiveClickListener = ::onErrorRetry,
                dismissListener = ::onErrorDismissed
            )
        )
    }

    private fun retrySendTimers() {
        // Makes the same choice as onSyncClick, minus the heater-source step.
        if (viewModel.isCapabilityEnabled()) {
            sendTimersWithSpin()
        } else {
            sendTimers()
        }
    }

    private fun openSettings() {
        // Pushed rather than shown modally. It shares settingsViewModel.
        pushFragment(RPCSettingsFragment.newInstance(viewModel.settingsViewModel))
    }
}
