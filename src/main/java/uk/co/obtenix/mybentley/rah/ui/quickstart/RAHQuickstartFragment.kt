/*
 * Shows the RAH quickstart screen, where the user picks a duration and starts the quickstart for
 * one vehicle. State in RAHQuickstartViewModel enables the start button, swaps the duration picker
 * for an error text, and records the chosen duration. RAHViewModel supplies the status shown in
 * that error text and the running flag. A tap on start, or a matching Start event from
 * AppEventQueues, goes through startQuickstart. That method opens a disclaimer, a SPIN flow or a
 * plain request. Instances must come from create, since rahViewModel is only assigned there.
 */
package uk.co.obtenix.mybentley.rah.ui.quickstart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRahQuickstartBinding
import uk.co.obtenix.mybentley.disclaimer.EngineDisclaimerFragment
import uk.co.obtenix.mybentley.disclaimer.RAHDisclaimerViewModel
import uk.co.obtenix.mybentley.rah.data.model.RAHViewDependentAction
import uk.co.obtenix.mybentley.rah.ui.RAHDetailsFragment
import uk.co.obtenix.mybentley.rah.ui.quickstart.viewmodel.RAHQuickstartViewModel
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHViewModel
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithAlternateVerifier
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress
import technology.cariad.cat.mbb.remoteheating.StatusCode

class RAHQuickstartFragment : AppViewModelFragment<RAHQuickstartViewModel>(), SPINFlowPresenting {
    /**
     * Assigned only in create; onCreateView reads it, so a fragment built any other way fails with
     * an uninitialized-property error.
     */
    private lateinit var rahViewModel: RAHViewModel

    var spinId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRahQuickstartBinding.inflate(inflater, container, false)
        with(binding) {
            setupDurationPicker(picker)
            startButton.bindEnabled(viewLifecycleOwner, viewModel.normalStatus)
            startButton.setOnClickListener {
                startQuickstart()
            }
            // The duration frame and the error text are bound to the same flag with opposite
            // visibility, so only one of them shows at a time.
            containerFrame.bindVisibility(viewLifecycleOwner, viewModel.normalStatus)
            justifiedText.bindVisibilityInverted(viewLifecycleOwner, viewModel.normalStatus)
            rahViewModel.status.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
                // Recomputed on every status change; a NORMAL status maps to null, which clears
                // the text.
                justifiedText.text = rahViewModel.status.value.statusMessage()
            }
        }

        // Starts the quickstart when a start action for this vehicle arrives and nothing is running yet.
        AppEventQueues.bindEventReceiver(this, object : EventReceiver {
            // Read once when the receiver is built, so every later event is compared with this
            // vehicle's vin.
            private val vin = viewModel.service.vin

            override suspend fun receiveEvent(event: Event): Boolean {
                // Returns true only for a Start event whose vin matches this vehicle; all other
                // events get false.
                if (event !is RAHViewDependentAction.Start) return false
                if (event.vin != vin) return false

                // Switches to the main thread because startQuickstart may present fragments or
                // dialogs; the isRunning check avoids starting a second run.
                withContext(Dispatchers.Main) {
                    if (!rahViewModel.isRunning.value) startQuickstart()
                }

                return true
            }
        })

        return binding.root
    }

    /**
     * Picker index i selects durations[i]. With three options, maxValue is 2, and index 1
     * sets selectedDuration to the second option. Wrapping is off, so the wheel stops at both
     * ends.
     */
    private fun setupDurationPicker(numberPicker: NumberPicker) {
        with(numberPicker) {
            minValue = 0
            maxValue = viewModel.durations.size - 1
            displayedValues = viewModel.durations.map { item -> item.toString() }.toTypedArray()
            value = 0
            wrapSelectorWheel = false

            setOnValueChangedListener { _, _, newValue ->
                viewModel.selectedDuration = viewModel.durations[newValue]
            }
        }
    }

    /**
     * FAILED_CONTROL_DEVICE_ERROR, ERROR and UNKNOWN share one message.
     */
    private fun StatusCode.statusMessage(): String? {
        return when (this) {
            StatusCode.FAILED_IGNITION_ON -> formatString(R.string.rah_quickstart_error_ignition_on)
            StatusCode.FAILED_BATTERY_LEVEL_LOW -> formatString(R.string.rah_quickstart_error_battery_level_low)
            StatusCode.FAILED_FUEL_LEVEL_LOW -> formatString(R.string.rah_quickstart_error_fuel_level_low)
            StatusCode.FAILED_CONTROL_DEVICE_ERROR, StatusCode.ERROR, StatusCode.UNKNOWN -> formatString(R.string.rah_quickstart_error_control_device)
            StatusCode.NORMAL -> null
        }
    }

    private fun startQuickstart() {
        // The disclaimer takes priority over the SPIN check, and a plain send happens only when
        // neither is required.
        if (viewModel.isParameterEnabled) showEngineDisclaimer()
        else if (viewModel.isStartResultOk) sendQuickstartWithSpin()
        else sendQuickstart()
    }

    private fun showEngineDisclaimer() {
        // The action given here makes the same SPIN-or-plain choice, so the disclaimer path ends
        // in the same send methods.
        val disclaimer: RAHDisclaimerViewModel = viewModel.createDisclaimer {
            if (viewModel.isStartResultOk) sendQuickstartWithSpin()
            else sendQuickstart()
        }

        presentFragmentModally(EngineDisclaimerFragment.newInstance(disclaimer))
    }

    private fun sendQuickstart() {
        // On success this fragment is popped. On failure a dialog offers a retry that calls
        // sendQuickstart again, with its own progress and error handling.
        launchRequestWithProgress(
            formatString(R.string.rah_quickstart_sending),
            { popBackStack() },
            { error ->
                showDialog(
                    AlertDialogs.createDialogFromResources(
                        R.string.rah_quickstart_title,
                        error,
                        positiveClickListener = { sendQuickstart() },
                        dismissListener = { dismissDialog() },
                    )
                )
            },
        ) { viewModel.startClimatisation() }
    }

    private fun sendQuickstartWithSpin() {
        // The entered code is passed to startClimatisation. On success the stack pops back
        // to the parent only if it is a RAHDetailsFragment; otherwise nothing is popped.
        presentSPINFlowWithAlternateVerifier(
            spinMessage = formatString(R.string.rah_quickstart_spin_prompt),
            failureDialogTitle = formatString(R.string.rah_quickstart_title),
            handleSuccess = {
                (parentFragment as? RAHDetailsFragment)?.let { clearBackStack(it.tag) }
            },
            performRequest = { viewModel.startClimatisation(it) }
        )
    }

    companion object {
        /**
         * Both view models are set directly on the new instance before it is shown, because
         * onCreateView reads them both.
         */
        fun create(viewModel: RAHQuickstartViewModel, rahViewModel: RAHViewModel): RAHQuickstartFragment {
            val fragment = RAHQuickstartFragment()
            fragment.viewModel = viewModel
            fragment.rahViewModel = rahViewModel
            return fragment
        }
    }
}
