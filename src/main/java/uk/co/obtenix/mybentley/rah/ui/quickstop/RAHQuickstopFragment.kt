/*
 * Shows a quick-stop screen for one vehicle, with its remaining time taken from a shared
 * RAHViewModel. Both the setup button and a matching stop event from AppEventQueues go through
 * sendQuickStop. That method runs viewModel.loadData behind a progress message and offers a retry
 * dialog on error. Use newInstance to build the fragment, because onCreateView reads both view
 * models and rahViewModel is lateinit.
 */
package uk.co.obtenix.mybentley.rah.ui.quickstop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.viewbinders.bindText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRahQuickstopBinding
import uk.co.obtenix.mybentley.rah.data.model.RAHViewDependentAction
import uk.co.obtenix.mybentley.rah.ui.quickstop.viewmodel.RAHQuickstopViewModel
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHViewModel
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

class RAHQuickstopFragment : AppViewModelFragment<RAHQuickstopViewModel>() {

    /**
     * Set only in newInstance; reading it in onCreateView before that throws.
     */
    private lateinit var rahViewModel: RAHViewModel
    private var screenTitle: String? = null

    override val title: String?
        get() = screenTitle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRahQuickstopBinding.inflate(inflater, container, false)
            .also { binding ->
                binding.actionButton.setOnClickListener {
                    sendQuickStop()
                }

                // The label follows rahViewModel.remainingTime for the view's lifetime: a value of
                // 15 shows "15" plus the unit string, while 0 or a negative value shows "--".
                binding.justifiedText.bindText(
                    viewLifecycleOwner,
                    rahViewModel.remainingTime,
                ) { _, seconds ->
                    val minutes: Int? = if (0 < seconds as Int) seconds else null

                    minutes?.let {
                        "$minutes ${formatString(R.string.rah_quickstop_time_unit)}"
                    } ?: "--"
                }
            }

        // Read once so the receiver below reacts only to stop events for this vehicle.
        val vin = viewModel.service.vin

        // The receiver is bound to this fragment's lifecycle.
        AppEventQueues.bindEventReceiver(
            lifecycleOwner = this,
            eventReceiver = object : EventReceiver {
                override suspend fun receiveEvent(event: Event): Boolean {
                    return when {
                        // A matching stop event is reported as handled even when no request is
                        // sent; all other events return false.
                        event is RAHViewDependentAction.Stop && event.vin == vin -> {
                            // The event arrives in a suspend call, so the work switches to the
                            // main dispatcher because sendQuickStop shows progress and dialogs.
                            withContext(Dispatchers.Main) {
                                // Sends again only after the previous stop has completed, so
                                // repeated events do not stack requests.
                                if (rahViewModel.stopCompleted.value == true) {
                                    sendQuickStop()
                                }
                            }
                            true
                        }
                        else -> false
                    }
                }
            }
        )

        return binding.root
    }

    private fun sendQuickStop() {
        // On error the dialog's retry calls sendQuickStop again, starting a new request with its
        // own progress. Dismissing the dialog navigates back instead.
        launchRequestWithProgress(
            progressText = formatString(R.string.rah_quickstop_progress),
            handleSuccess = { popBackStack() },
            handleFailure = { error ->
                // Show the error with an option to send the stop request again
                showDialog(
                    AlertDialogs.createDialogFromResources(
                        R.string.rah_quickstop_error_title,
                        error,
                        positiveClickListener = { sendQuickStop() },
                        dismissListener = { popBackStack() },
                    )
                )
            },
            block = { viewModel.loadData() },
        )
    }

    companion object {
        /**
         * Assigns both view models before the fragment is attached, so they are in place when
         * onCreateView runs.
         */
        fun newInstance(viewModel: RAHQuickstopViewModel, rahViewModel: RAHViewModel): RAHQuickstopFragment {
            return RAHQuickstopFragment().also {
                it.viewModel = viewModel
                it.rahViewModel = rahViewModel
            }
        }
    }
}
