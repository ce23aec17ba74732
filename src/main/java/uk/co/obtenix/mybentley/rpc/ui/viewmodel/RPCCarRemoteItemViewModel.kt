/*
 * Builds the car-remote menu entry for pre-trip climatisation: it turns the RPC view model's
 * state, remaining minutes and selected timer into a status line, and maps pending remote actions
 * onto success, running or error states. The init block computes the status once and then observes
 * four bindables, so each change re-runs updateStatus, which writes into the inherited
 * statusSource. Navigation events aimed at RPC are caught by a receiver registered in the handler
 * DSL and moved onto the main thread. When the feature is enabled, that receiver hides the details
 * fragment and forwards the event's next target.
 */
package uk.co.obtenix.mybentley.rpc.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.ixmevex.bindables.observe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionError
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus.Status
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PendingActionCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandlerDSL
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.RPC
import uk.co.obtenix.mybentley.common.domain.buildEventHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.toUserfacingError
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.rpc.ui.RPCDetailsFragment
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString
import uk.co.obtenix.mybentley.util.loadables.reloadAsync
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

/**
 * Shares rpcViewModel with the superclass, which tracks pending actions, and keeps its own
 * reference to reach the state, timer and service objects.
 */
class RPCCarRemoteItemViewModel(
    private val rpcViewModel: RPCViewModel,
    uiPresentingGetter: () -> UIPresenting?
) : PendingActionCarRemoteItemViewModel<PendingActionError, RPCViewModel>(
    rpcViewModel,
    uiPresentingGetter,
) {

    /**
     * Each read builds a new RPCDetailsFragment, so two reads never return the same instance.
     */
    override val fragment: ToolBarViewModelFragment<*>
        get() = RPCDetailsFragment.newInstance(rpcViewModel)

    /**
     * The builder lambda runs with the DSL as receiver, and the companion function fills in its
     * receivers and targets.
     */
    override val appNavigationEventHandler = buildEventHandler {
        configureNavigation(this@RPCCarRemoteItemViewModel, this)
    }

    /**
     * Resolved once when the item is built, so the icon does not follow later changes to the
     * vehicle.
     */
    override val icon: Drawable? =
        ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            rpcViewModel.vehicle.bentleyVehicle.imageResourceByName(
                R.string.carRemoteRPCImageName,
                R.drawable.ic_rpc,
                "rpc"
            )
        )

    override val title: String = getFormattedString(R.string.carRemoteMenuItemFragmentRPCTitle)

    /**
     * A failed action counts as an error only when it is not a rejection; the else branch catches
     * any status type not matched above.
     */
    override fun statusFor(pendingActionStatus: PendingActionStatus): CarRemoteStatus = when {
        pendingActionStatus is PendingActionStatus.Failed -> {
            // The error text comes from the real error only when the debug preference is on;
            // otherwise users see the generic common_error string.
            if (!pendingActionStatus.isPretripClimatisationRejected() && !pendingActionStatus.isDepartureTimeRejected()) {
                val errorMessage = if (Preferences.Debug.descriptiveCarRemoteErrorMessages.value) {
                    pendingActionStatus.error.toUserfacingError().userfacingMessage.orEmpty()
                } else {
                    getFormattedString(R.string.common_error)
                }
                Status(Status.Status.ERROR, Status.Text.Colored(errorMessage))
            } else {
                // A rejected action reloads the service state and is shown as success
                rpcViewModel.service.rpcReport.reloadAsync()
                // Once the service state has been refreshed, a rejection is shown with the same
                // ACTIVE status and success text as a finished action.
                Status(Status.Status.ACTIVE, Status.Text.Colored(getFormattedString(R.string.remoteControlStatusSuccess)))
            }
        }
        pendingActionStatus is PendingActionStatus.FinishedSuccessfully -> {
            Status(Status.Status.ACTIVE, Status.Text.Colored(getFormattedString(R.string.remoteControlStatusSuccess)))
        }
        pendingActionStatus is PendingActionStatus.InProgress -> {
            Status(Status.Status.IN_PROGRESS, Status.Text.Colored(getFormattedString(R.string.remoteControlStatusRunning)))
        }
        else -> Status(Status.Status.ERROR, Status.Text.Colored(getFormattedString(R.string.common_error)))
    }

    /**
     * Gives false for any error that is not an RDT error, because the safe cast yields null;
     * matching is done on the action error's value field.
     */
    private fun PendingActionStatus.Failed.isDepartureTimeRejected(): Boolean =
        (error as? PendingActionError.RDT)?.error?.value == RemoteDepartureTimeActionError.FAILED_REJECTED.value

    /**
     * Works like the departure-time check but for RPC errors and the pre-trip climatisation
     * rejection value.
     */
    private fun PendingActionStatus.Failed.isPretripClimatisationRejected(): Boolean =
        (error as? PendingActionError.RPC)?.error?.value == RemotePretripClimatisationActionError.FAILED_REJECTED.value

    /**
     * Declared above the init block on purpose: Kotlin initialises properties in order, so the
     * observers would get an uninitialised lambda if init came first.
     */
    private val statusRefresher = {
        updateStatus(this)
    }

    init {
        statusRefresher()

        // Timer changes count too, because the Off state shows the selected timer's heater source
        // and departure date.
        observe(rpcViewModel.stateViewModel.pendingBindable, callback = statusRefresher)
        observe(rpcViewModel.stateViewModel.remainingMinutesBindable, callback = statusRefresher)
        observe(rpcViewModel.stateViewModel.targetBindable, callback = statusRefresher)
        observe(rpcViewModel.timersViewModel.currentTimer, callback = statusRefresher)
    }

    companion object {
        fun updateStatus(model: RPCCarRemoteItemViewModel) {

            val remoteState = model.rpcViewModel.stateViewModel.stateBindable
            // Minutes are kept only while enabled and above zero, so 15 becomes "15" plus the
            // minutes word, while 0 or a disabled state shows "--".
            val remainingHeatingTime = model.rpcViewModel.stateViewModel.remainingMinutesBindable.value
                .takeIf { model.rpcViewModel.stateViewModel.remainingTimeAvailable.value && it > 0 }
            val heatingTime = remainingHeatingTime?.run { "$this ${getFormattedString(R.string.minutes)}" }  ?: "--"

            val selectedTimer = model.rpcViewModel.timersViewModel.currentTimer

            // Off shows the selected timer, or an INFO headline when there is none; Heating and
            // Cooling show their label with the heating time.
            model.statusSource.value = when (remoteState.value) {
                RPCStateViewModel.State.Off -> {
                    if (selectedTimer.value != null) {
                        Status.create(
                            Status.Status.ACTIVE,
                            selectedTimer.value?.heaterSourceViewModel?.heaterSourceBindable?.value?.name ?: getFormattedString(R.string.automatic),
                            selectedTimer.value?.effectiveDepartureDateBindable?.value?.run { AppDateUtils.formatDateTime(ApplicationContextProvider.applicationContext, this, true, true, AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH)
                            })
                    } else {
                        Status.create(Status.Status.INFO, getFormattedString(R.string.rpcSummaryOfPretripClimatizationHeadline))
                    }
                }
                RPCStateViewModel.State.Heating -> {
                    Status.create(
                        Status.Status.ACTIVE,
                        getFormattedString(R.string.heating),
                        heatingTime
                    )
                }
                RPCStateViewModel.State.Cooling -> {
                    Status.create(
                        Status.Status.ACTIVE,
                        getFormattedString(R.string.cooling),
                        heatingTime
                    )
                }
            }
        }

        fun configureNavigation(model: RPCCarRemoteItemViewModel, dsl: AppNavigationEventHandlerDSL) {
            dsl.receivers += object : EventReceiver {
                override suspend fun receiveEvent(event: Event): Boolean {
                    if (event is AppNavigationEvent && event.target is RPC) {
                        // The receiver runs on the main thread because it touches the fragment
                        // presenter.
                        when (val result = withContext(Dispatchers.Main) { appNavigationReceiver(model, event) }) {
                            is AppNavigationEventResult.Next -> handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                            // A result of Next sends a fresh event that keeps the original
                            // follow-up, and Consumed dispatches the follow-up only if one exists.
                            AppNavigationEventResult.Consumed -> event.followUpEvent?.let(::handleEvent)
                            is AppNavigationEventResult.Discarded -> L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
                        }
                        // Any event with an RPC target is claimed, even a discarded one, and every
                        // other event returns false.
                        return true
                    }
                    return false
                }
            }
            // Adds RPC to the targets this handler declares.
            dsl.targets += RPC::class.java
        }

        fun appNavigationReceiver(model: RPCCarRemoteItemViewModel, event: AppNavigationEvent): AppNavigationEventResult {
            val target = event.target as RPC
            // When RPC is disabled the event is only consumed, so its follow-up still runs but
            // target.next is never reached.
            return if (model.rpcViewModel.isEnabled().value) {
                model.uiPresenting?.presentFragmentModally(model.fragment)
                AppNavigationEventResult.create(target.next)
            } else {
                AppNavigationEventResult.Consumed
            }
        }
    }
}
