/*
 * Adds pending remote actions to a service-backed car remote item. Actions from the service's
 * pendingActionFlow are collected in viewModelScope and passed to setPendingAction. That method
 * stores each action in pendingActionBindable and clears finished ones after five seconds. The
 * status, enabled, hidden and default-hidden values are redefined so the pending action and
 * pendingActionState both shape what the item shows.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

import androidx.lifecycle.viewModelScope

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.service.PendingActionViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.mbb.IRefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

abstract class PendingActionCarRemoteItemViewModel<ErrorType, ServiceViewModel>(
    serviceViewModel: ServiceViewModel,
    uiPresentingGetter: () -> UIPresenting?,
) : ServiceCarRemoteItemViewModel<ServiceViewModel>(serviceViewModel, uiPresentingGetter)
where ServiceViewModel: PendingActionViewModel<*>,
        ServiceViewModel: IRefreshableVehicleServiceViewModel{
    /**
     * Only the latest delayed clear is kept, because each replacement cancels the previous job
     * under the instance lock.
     */
    protected var dismissJob: Job? = null

    /**
     * Open so subclasses can supply their own state. It is read as a Boolean: true disables the
     * item, sets its default-hidden flag and, while the service is enabled, sets its hidden flag.
     */
    open val pendingActionState: ValueBindable<Boolean> = serviceViewModel.pendingActionState

    val pendingActionBindable = mutableBindableOf<PendingAction<*>?>(null)

    init {
        // Forward pending actions emitted by the service view model
        viewModelScope.launch {
            // Collection ends when viewModelScope is cancelled, and every emitted action also gets
            // the dismissal rule.
            serviceViewModel.pendingActionFlow.collect {
                setPendingAction(it)
            }
        }
    }

    /**
     * Lazy, so pendingActionState is first read when isEnabled() is called after construction, not
     * while a subclass override of that open property may still be unset.
     */
    private val enabledBindable by lazy {
        createEnabledBindable(serviceViewModel, this)
    }

    // Clears a finished pending action after five seconds
    private fun scheduleDismissal(action: PendingAction<*>) {
        // The lock makes the cancel-and-replace of dismissJob a single step when actions arrive on
        // different threads.
        synchronized(this) {
            dismissJob?.cancel()
            if (action.status != PendingActionStatus.InProgress) {
                // InProgress actions stay shown. Any other status restarts the countdown: a
                // success at 0 ms followed by a failure at 3000 ms is cleared at 8000 ms, not 5000
                // ms.
                dismissJob = WorkerHandler.launch {
                    delay(5000)
                    pendingActionBindable.value = null
                }
            }
        }
    }

    fun setPendingAction(action: PendingAction<*>) {
        pendingActionBindable.value = action
        scheduleDismissal(action)
    }

    /**
     * Failed maps to ERROR with the failed text, FinishedSuccessfully to ACTIVE and InProgress to
     * IN_PROGRESS. Any other status gets the same ERROR result as Failed.
     */
    open fun statusFor(pendingActionStatus: PendingActionStatus): CarRemoteStatus {
        return when (pendingActionStatus) {
            is PendingActionStatus.Failed -> {
                CarRemoteStatus.Status(
                    CarRemoteStatus.Status.Status.ERROR,
                    CarRemoteStatus.Status.Text.Colored(getStringWithArgs(R.string.car_remote_status_failed))
                )
            }
            is PendingActionStatus.FinishedSuccessfully -> {
                CarRemoteStatus.Status(
                    CarRemoteStatus.Status.Status.ACTIVE,
                    CarRemoteStatus.Status.Text.Colored(getStringWithArgs(R.string.car_remote_status_succeeded))
                )
            }
            is PendingActionStatus.InProgress -> {
                CarRemoteStatus.Status(
                    CarRemoteStatus.Status.Status.IN_PROGRESS,
                    CarRemoteStatus.Status.Text.Colored(getStringWithArgs(R.string.car_remote_status_in_progress))
                )
            }
            else -> {
                CarRemoteStatus.Status(
                    CarRemoteStatus.Status.Status.ERROR,
                    CarRemoteStatus.Status.Text.Colored(getStringWithArgs(R.string.car_remote_status_failed))
                )
            }
        }
    }

    override val isEnabled: ValueBindable<Boolean> get() = enabledBindable

    /**
     * Traced: a disabled service gives the disabled text. If the service is enabled and an action
     * is pending, the result is statusFor(its status). If no action is pending, a true loading
     * state gives statusSource, or createDefaultStatus() when that is null, and a false loading
     * state gives the unavailable text.
     */
    private val statusBindable =
        computedBindable(
            arrayOf(serviceViewModel.isEnabled(), pendingActionBindable, serviceViewModel.loadingState, statusSource)
        ) {
            val pendingAction = pendingActionBindable.value
            val pendingActionStatus = pendingAction?.status
            val sourceStatus = statusSource.value
            when {
                serviceViewModel.isEnabled().value -> when {
                    pendingActionBindable.value == null || pendingActionStatus == null -> when {
                        serviceViewModel.loadingState.value -> sourceStatus ?: createDefaultStatus()
                        else -> CarRemoteStatus.Simple(getStringWithArgs(R.string.car_remote_status_unavailable))
                    }
                    else -> statusFor(pendingActionStatus)
                }
                else -> CarRemoteStatus.Simple(getStringWithArgs(R.string.car_remote_status_disabled))
            }
        }

    override val defaultHiddenFlag: ValueBindable<Boolean> get() = defaultHiddenFlagImpl

    override val statusSummary: ValueBindable<CarRemoteStatus> get() = statusBindable

    /**
     * super reaches the base class's flag, which is the sending state for a
     * RequestSendingViewModel. Calling this class's override here would recurse into
     * defaultHiddenFlagImpl.
     */
    private fun isActive(): Boolean = super.defaultHiddenFlag.value || pendingActionState.value

    private val defaultHiddenFlagImpl by lazy {
        computedBindable(
            arrayOf(super.defaultHiddenFlag, pendingActionState)
        ) {
            isActive()
        }
    }

    private val hiddenFlagBindable by lazy {
        createHiddenFlagBindable(serviceViewModel, this)
    }

    override val hiddenFlag: ValueBindable<Boolean> get() = hiddenFlagBindable

    companion object {
        /**
         * The item is enabled only when the service is enabled, its loading state is true and
         * pendingActionState is false.
         */
        private fun createEnabledBindable(model: IRefreshableVehicleServiceViewModel, itemModel: PendingActionCarRemoteItemViewModel<*, *>): ValueBindable<Boolean> {
            return computedBindable(
                arrayOf(model.isEnabled(), model.loadingState, itemModel.pendingActionState)
            ) {
                model.isEnabled().value && model.loadingState.value && !itemModel.pendingActionState.value
            }
        }

        /**
         * A disabled service is never flagged. Otherwise, a true pendingActionState or a non-null
         * errorState sets the flag: for example, enabled with no pending action but an error gives
         * true.
         */
        private fun createHiddenFlagBindable(model: IRefreshableVehicleServiceViewModel, itemModel: PendingActionCarRemoteItemViewModel<*, *>): ValueBindable<Boolean> {
            return computedBindable(
                arrayOf(model.isEnabled(), itemModel.pendingActionState, model.errorState)
            ) {
                when {
                    !model.isEnabled().value -> false
                    itemModel.pendingActionState.value -> true
                    else -> model.errorState.value != null
                }
            }
        }
    }
}
