/*
 * Base view model for a car remote item backed by a vehicle service view model. Each displayed
 * value is computed by a private companion function: popover, status summary, enabled, disabled,
 * hidden and default-hidden. Every one receives the item itself and reads the service's enabled,
 * loading, deactivation and error state from it. Subclasses, such as the pending-action item,
 * override the getters to add further state.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

import androidx.core.content.res.ResourcesCompat

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import de.ixmevex.bindables.computedBindable

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.service.mbb.IRefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.observables.userfacingTitle
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.requestsending.RequestSendingViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting

abstract class ServiceCarRemoteItemViewModel<ServiceViewModel : IRefreshableVehicleServiceViewModel>(
    val serviceViewModel: IRefreshableVehicleServiceViewModel,
    uiPresentingGetter: () -> UIPresenting? = { null }
) : CarRemoteItemViewModel(uiPresentingGetter) {
    private val popoverBindable =
        computedBindable(arrayOf<Bindable?>(serviceViewModel.deactivationReason, serviceViewModel.errorState)) { createPopoverInfo(this) }

    override val popoverInfo: ValueBindable<PopoverInfo?> get() = popoverBindable

    // See computeStatus, which checks enabled first, then loading state, then statusSource.
    private val statusBindable =
        computedBindable(arrayOf<Bindable?>(serviceViewModel.isEnabled(), serviceViewModel.loadingState, statusSource)) { computeStatus(this) }

    override val statusSummary: ValueBindable<CarRemoteStatus> get() = statusBindable

    private val enabledBindable =
        computedBindable(arrayOf<Bindable?>(serviceViewModel.isEnabled(), serviceViewModel.loadingState)) { isServiceAvailable(this) }

    override val isEnabled: ValueBindable<Boolean> get() = enabledBindable

    // Only a RequestSendingViewModel ties the default-hidden flag to its isSending value, hiding
    // the item while a request is being sent.
    private val defaultHiddenFlagBindable: ValueBindable<Boolean> =
        when (serviceViewModel) {
            is RequestSendingViewModel -> serviceViewModel.loading
            else -> constantBindable(emptyArray(), false)
        }

    override val defaultHiddenFlag: ValueBindable<Boolean> get() = defaultHiddenFlagBindable

    // Backs getDisabledFlag, so a true result disables the item.
    private val canRequestBindable =
        computedBindable(arrayOf<Bindable?>(serviceViewModel.isEnabled(), editMode, serviceViewModel.deactivationReason)) { isRequestAllowed(this) }

    override val disabledFlag: ValueBindable<Boolean> get() = canRequestBindable

    // Backs getHiddenFlag.
    private val warningBindable =
        computedBindable(arrayOf<Bindable?>(serviceViewModel.isEnabled(), serviceViewModel.errorState)) { hasDataAvailable(this) }

    override val hiddenFlag: ValueBindable<Boolean> get() = warningBindable
    val pendingPopoverBindable = constantBindable(emptyArray(), null)

    companion object {
        private fun createPopoverInfo(model: ServiceCarRemoteItemViewModel<*>): PopoverInfo? {
            // A null reason falls through to the error check, so a deactivation reason always wins
            // over an error when both are set.
            val deactivationReason = model.serviceViewModel.deactivationReason.value
            return when {
                deactivationReason != null -> {
                    PopoverInfo(
                        deactivationReason.userfacingTitle,
                        deactivationReason.userfacingString,
                        model.serviceViewModel.deactivationReason.iconDrawable
                    )
                }
                // With only an error set, the popover shows the generic error title and the error
                // message, or an empty string if there is none, with the error drawable. Null
                // means no popover.
                model.serviceViewModel.errorState.value != null -> {
                    PopoverInfo(
                        getStringWithArgs(R.string.car_remote_error_title),
                        model.serviceViewModel.errorState.format() ?: "",
                        ResourcesCompat.getDrawable(
                            ApplicationContextProvider.applicationContext.resources,
                            R.drawable.ic_car_remote_error,
                            null
                        )
                    )
                }
                else -> {
                    null
                }
            }
        }

        private fun computeStatus(model: ServiceCarRemoteItemViewModel<*>): CarRemoteStatus {
            val statusSource = model.statusSource.value
            return when {
                // Order matters: a disabled service gives the disabled text even when loading
                // state is false.
                !model.serviceViewModel.isEnabled().value -> CarRemoteStatus.Simple(getStringWithArgs(R.string.car_remote_status_disabled))
                // statusSource is used only when the service is enabled and its loading state is
                // true. A null source falls back to createDefaultStatus().
                !model.serviceViewModel.loadingState.value -> CarRemoteStatus.Simple(getStringWithArgs(R.string.car_remote_status_unavailable))
                statusSource == null -> model.createDefaultStatus()
                else -> statusSource
            }
        }

        private fun isServiceAvailable(model: ServiceCarRemoteItemViewModel<*>): Boolean {
            // Either a disabled service or a false loading state disables the item.
            return model.serviceViewModel.isEnabled().value && model.serviceViewModel.loadingState.value
        }

        private fun hasDataAvailable(model: ServiceCarRemoteItemViewModel<*>): Boolean {
            return when {
                // The result is true only when the service is enabled and errorState holds a
                // value. A disabled service's error never sets it.
                !model.serviceViewModel.isEnabled().value -> false
                else -> model.serviceViewModel.errorState.value != null
            }
        }

        private fun isRequestAllowed(model: ServiceCarRemoteItemViewModel<*>): Boolean =
            when {
                // Edit mode always yields false. Outside edit mode, a disabled service yields
                // true, and an enabled one yields true only when a deactivation reason is set.
                model.editMode.value -> false
                else -> when {
                    !model.serviceViewModel.isEnabled().value -> true
                    else -> model.serviceViewModel.deactivationReason.value != null
                }
            }
    }
}
