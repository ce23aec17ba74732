/*
 * Lists one vehicle's timers, lets the user switch each timer on or off or open its settings, and
 * sends the whole timer set to the car. onCreateView builds a RecyclerView whose adapter reads its
 * items from the view model once. Each row binds a switch and date and time texts to that row's
 * view model. While the fragment is resumed, the view model's refresh runnable is posted to its
 * handler. The send button chooses between a disclaimer step, a SPIN-protected send and a plain
 * send, and both send paths pass expired-timer errors to showTimersError.
 */
package uk.co.obtenix.mybentley.rah.ui.timer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteTimersFragment
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.FragmentRahTimersBinding
import uk.co.obtenix.mybentley.databinding.LayoutRahTimerItemBinding
import uk.co.obtenix.mybentley.disclaimer.EngineDisclaimerFragment
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.observables.bindMaterialSwitch
import uk.co.obtenix.mybentley.rah.ui.RAHDetailsFragment
import uk.co.obtenix.mybentley.rah.ui.timer.viewmodel.RAHTimerViewModel
import uk.co.obtenix.mybentley.rah.ui.timer.viewmodel.RAHTimersEditViewModel
import uk.co.obtenix.mybentley.spin.SPINErrorVerifier
import uk.co.obtenix.mybentley.spin.mbbVerifier
import uk.co.obtenix.mybentley.spin.verifyWith
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithDialogErrors
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

class RAHTimersFragment : CarRemoteTimersFragment<RAHTimersEditViewModel>() {

    companion object {
        /**
         * The view model is set on the new instance rather than passed through a Bundle, so
         * onCreateView and the other methods rely on this method having been used to create the
         * fragment.
         */
        fun newInstance(viewModel: RAHTimersEditViewModel): RAHTimersFragment {
            val fragment = RAHTimersFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }

    /**
     * Returns whatever a caller has assigned to screenName, and null until then.
     */
    override val title: String? get() = screenName

    var screenName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentRahTimersBinding.inflate(inflater, container, false)

        // The send button is enabled only while the view model's has-timers bindable says so, and
        // the binding is tied to the view lifecycle.
        binding.button.bindEnabled(viewLifecycleOwner, viewModel.getHasProgrammedTimersCallback())

        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = Adapter(viewLifecycleOwner)
        val dividerItemDecoration = DividerItemDecoration(inflater.context, LinearLayoutManager.VERTICAL)
        // The custom divider drawable is set only when the resource resolves; otherwise the
        // decoration keeps its default divider.
        ResourcesCompat.getDrawable(getApplicationContext().resources, R.drawable.timer_list_divider, null)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        binding.recyclerView.addItemDecoration(dividerItemDecoration)
        // Show the disclaimer first when required, otherwise send with or without SPIN
        binding.button.setOnClickListener {
            // The order of checks matters: canSetTimers wins over isRemoteTimersEnabled. For
            // example, if both are true, the disclaimer is pushed, and its callback then sends
            // with SPIN through sendTimersIfNeeded.
            when {
                viewModel.canSetTimers() -> showDisclaimer()
                viewModel.isRemoteTimersEnabled() -> sendTimersWithSpin()
                else -> sendTimers()
            }
        }
        return binding.root
    }

    override fun onResume() {
        // The runnable is posted on resume and removed on pause, so refreshes only start while the
        // fragment is resumed. removeCallbacks drops only pending posts of this same runnable
        // instance.
        viewModel.getHandler().post(viewModel.getRefreshHandler())
        super.onResume()
    }

    override fun onPause() {
        viewModel.getHandler().removeCallbacks(viewModel.getRefreshHandler())
        super.onPause()
    }

    inner class Adapter(parentLifecycleOwner: LifecycleOwner) : BindableAdapter<RAHTimerViewModel>() {
        private val lifecycleOwner = parentLifecycleOwner
        /**
         * The items are read once, when the adapter is constructed, so timers added to the view
         * model later are not picked up by this adapter.
         */
        override val items: List<RAHTimerViewModel> = viewModel.getTimerViewModels()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = LayoutRahTimerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // Every row gets the lifecycle owner passed to the adapter, which is the fragment's
            // view lifecycle owner.
            return ViewHolder(binding, lifecycleOwner)
        }
    }

    inner class ViewHolder(
        val binding: LayoutRahTimerItemBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : BindableAdapter.BindableViewHolder<RAHTimerViewModel>(binding.root, parentLifecycleOwner) {
        override fun bindData(item: RAHTimerViewModel, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            // The switch is bound to the fragment's view lifecycle, while the two text bindings
            // below use this view holder as their owner.
            binding.toggle.bindMaterialSwitch(
                this@RAHTimersFragment.viewLifecycleOwner,
                item.programmedBindable
            )
            // The formatter ignores its arguments and rereads item.departureTime. The bindable
            // only decides when the text is refreshed.
            binding.startTime.bindText(
                this@ViewHolder,
                item.departureTimeBindable
            ) { view, it ->
                AppDateUtils.formatDateTime(
                    item.getDepartureTime(),
                    AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR,
                    true
                )
            }
            binding.endTime.bindText(
                this,
                item.departureTimeBindable
            ) { view, it ->
                AppDateUtils.formatTime(getApplicationContext(), item.getDepartureTime())
            }
            // The new state is the inverse of item.programmed at the moment of the click, not the
            // switch's own checked state.
            binding.toggle.setOnClickListener {
                item.applyProgrammed(!item.getProgrammed())
            }
            binding.root.setOnClickListener {
                // The full timer list is passed along with the tapped item, so the settings screen
                // can use the other timers as well.
                pushFragment(RAHTimerSettingFragment.newInstance(item, viewModel.getTimerViewModels()))
            }
        }
    }

    /**
     * On success this fragment is popped. An expired-timers error shows a banner. A failed request
     * shows a dialog whose listener retries through sendTimersIfNeeded, so a retry checks the SPIN
     * setting again but never shows the disclaimer.
     */
    private fun sendTimers() {
        launchRequestWithProgress(
            block = {
                viewModel.sendTimers()
            },
            progressText = formatString(R.string.rah_timers_sending),
            handleSuccess = {
                popBackStack()
            },
            handleFailure = {
                when (it) {
                    is TimerError.TimersExpired -> showTimersError(it)
                    is TimerError.RequestFailed -> {
                        showDialog(
                            AlertDialogs.createDialogFromResources(
                                titleStringResource = R.string.rah_timers_send_failed,
                                error = it.mbbError,
                                positiveClickListener = {
                                    sendTimersIfNeeded()
                                },
                                dismissListener = {
                                    dismissDialog()
                                }
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * Expired-timers errors show the banner and return Canceled, which ends the SPIN flow. Request
     * failures are checked by mbbVerifier against the error's mbbError. On success the parent is
     * removed only if it is a RAHDetailsFragment.
     */
    private fun sendTimersWithSpin() {
        presentSPINFlowWithDialogErrors(
            spinErrorVerifier = SPINErrorVerifier<TimerError> {
                when (it) {
                    is TimerError.RequestFailed -> mbbVerifier().verifyWith(it, it.mbbError)
                    is TimerError.TimersExpired -> {
                        showTimersError(it)
                        SPINErrorVerifier.Result.Canceled()
                    }
                }
            },
            spinMessage = formatString(R.string.rah_timers_spin_title),
            failureDialogTitle = formatString(R.string.rah_timers_send_failed),
            performRequest = { spin ->
                // call to set timers over SPIN
                viewModel.sendTimers(spin)
            },
            handleSuccess = {
                (parentFragment as? RAHDetailsFragment)?.let { removeFragment(it) }
            }
        )
    }

    private fun showDisclaimer() {
        pushFragment(
            EngineDisclaimerFragment.newInstance(
                viewModel = viewModel.createDisclaimerViewModel {
                    // The disclaimer's callback goes to sendTimersIfNeeded rather than back
                    // through the button logic, so canSetTimers is not checked again and the
                    // disclaimer is not pushed a second time.
                    sendTimersIfNeeded()
                }
            )
        )
    }

    /**
     * Uses the same SPIN-or-plain choice as the button handler without the disclaimer branch. The
     * dialog retry in sendTimers and the disclaimer callback both use it.
     */
    private fun sendTimersIfNeeded() {
        when {
            viewModel.isRemoteTimersEnabled() -> sendTimersWithSpin()
            else -> sendTimers()
        }
    }

    private fun showTimersError(timersError: TimerError) {
        // The back stack is popped before the banner only while canSetTimers is true; otherwise
        // the current screen stays in place under the banner.
        if (viewModel.canSetTimers()) {
            popBackStack()
        }
        presentSdkError(
            title = formatString(R.string.rah_timers_expired),
            error = timersError,
            group = BannerGroup.RAH
        )
    }
}
