/*
 * Combines the DWA and the optional VTS child models into one theft alarm screen. Derived
 * bindables recompute from their listed sources: enabled state, deactivation reason, the wrapped
 * alert list and the overall UiState. Without a VTS service every VTS-dependent value falls back
 * to false or null. VTS events are forwarded into pendingActionFlow for as long as the view model
 * scope lives.
 */
package uk.co.obtenix.mybentley.theftalarm.ui

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingAction
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.service.PendingActionViewModel
import uk.co.obtenix.mybentley.common.service.RefreshableVehicleAggregateViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable
import uk.co.obtenix.mybentley.observables.newDeactivationReasonBindable
import uk.co.obtenix.mybentley.theftalarm.dwa.data.DWAService
import uk.co.obtenix.mybentley.theftalarm.dwa.ui.DWAViewModel
import uk.co.obtenix.mybentley.theftalarm.dwa.ui.DWAViewModel.DWAUiState
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmAlertViewModel
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmAlertViewModel.Reason
import uk.co.obtenix.mybentley.theftalarm.vts.data.VTSService
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle

class TheftAlarmViewModel(
    val vehicle: Vehicle,
    dwaService: DWAService,
    private val vtsService: VTSService?
) : RefreshableVehicleAggregateViewModel(), PendingActionViewModel<VehicleTrackingAction> {

    /**
     * This flow has no replay or buffer, so emit waits for current subscribers, and an event
     * emitted while nobody collects is lost.
     */
    override val pendingActionFlow: MutableSharedFlow<PendingAction<VehicleTrackingAction>> = MutableSharedFlow()

    /**
     * This is true only when a VTS service exists and its pending action list is non-empty;
     * pendingActionState exposes it.
     */
    private val hasVtsAlerts: ValueBindable<Boolean> =
        computedBindable(vtsService?.actionsBindable) {
            vtsService?.actionsBindable?.value?.let { it.isNotEmpty() } ?: false
        }

    private val vtsBindable =
        vtsService?.actionsBindable ?: mutableBindableOf(listOf())

    val dwaViewModel: DWAViewModel = DWAViewModel(vehicle, dwaService)
    val vtsViewModel: VTSViewModel? = vtsService?.let { VTSViewModel.create(vehicle, it) }

    /**
     * This is false when there is no VTS view model or when its pending value is null.
     */
    private val vtsPending: ValueBindable<Boolean> =
        computedBindable(vtsViewModel?.pending) {
            vtsViewModel?.pending?.value ?: false
        }

    /**
     * Each DWA alert is wrapped in order and the list is rebuilt whenever dwaViewModel.alerts
     * changes.
     */
    val alertViewModels: ValueBindable<List<TheftAlarmAlertViewModel>> =
        computedBindable(dwaViewModel.alerts) {
            dwaViewModel.alerts.value.map { alert -> TheftAlarmAlertViewModel(alert) }
        }

    override val deactivationReason: DeactivationReasonBindable =
        newDeactivationReasonBindable(
            ApplicationContextProvider.applicationContext,
            *listOfNotNull<Bindable>(
                vehicle.capabilities,
                vtsViewModel?.deactivationReason,
                vtsViewModel?.setupStatus,
                dwaViewModel.deactivationReason
            ).toTypedArray()
        ) {
            // With DWA inactive, the theft alarm active and no VTS reason, the result is null even
            // if dwaReason is set, because && binds tighter than ||.
            val dwaReason = dwaViewModel.deactivationReason.value
            val vtsReason: DeactivationReason? =
                if (vtsViewModel?.setupStatus?.value is VTSViewModel.SetupStatus.MissingLicense) {
                    DeactivationReason.NoActiveLicense
                } else {
                    vtsViewModel?.deactivationReason?.value
                }
            // The VTS reason applies when only the theft alarm is active or when VTS reports one
            if (!dwaActive.value && theftAlarmActive.value || vtsReason != null) vtsReason else dwaReason
        }

    /**
     * Recomputed only when capabilities change; a change in dwaService.isEnabled alone does not
     * update it.
     */
    private val dwaActive: ValueBindable<Boolean> =
        computedBindable(vehicle.capabilities) {
            dwaService.isEnabled
        }

    /**
     * VTS counts as active when it is enabled, or when its setup is NotSetUp or Pending while the
     * VTS model is pending, but never while its status is THEFT. For example, enabled with status
     * THEFT gives false. With no VTS service the result is always false.
     */
    private val theftAlarmActive: ValueBindable<Boolean> = computedBindable(
        vehicle.capabilities, vtsViewModel?.setupStatus, vtsPending
    ) {
        val vtsEnabled = vtsService?.isEnabled ?: false
        val setupStatus = vtsViewModel?.setupStatus?.value
        val setupPending = (setupStatus is VTSViewModel.SetupStatus.NotSetUp ||
                setupStatus is VTSViewModel.SetupStatus.Pending) && vtsPending.value
        (vtsEnabled || setupPending) && vtsViewModel?.status?.value != VTSViewModel.Status.THEFT
    }

    /**
     * The screen is enabled when either the DWA or the theft alarm is active.
     */
    private val enabledState: ValueBindable<Boolean> =
        computedBindable(vehicle.capabilities, dwaActive, theftAlarmActive) {
            dwaActive.value || theftAlarmActive.value
        }

    /**
     * alertActive and alertCardVisible are both true exactly when at least one alert exists.
     */
    val uiState: ValueBindable<DWAUiState> =
        computedBindable(alertViewModels, vtsViewModel?.specialModes?.getActiveItemState(), dwaViewModel.isActive) {
            val alertActive = alertViewModels.value.firstOrNull() != null
            val towingMode = vtsViewModel?.specialModes?.getActiveItemState()?.value
            val alertCardVisible = alertViewModels.value.isNotEmpty()
            val hasAlertNeedingAttention = hasAlertNeedingAttention()
            val alerts = alertViewModels.value
            // Any active special mode replaces the DWA icon with the fixed N1 drawable.
            val iconRes =
                if (vtsViewModel?.specialModes?.getActiveItemState()?.value != null)
                    R.drawable.N1
                else
                    dwaViewModel.iconRes
            // Title and subtitle are read at recompute time, not watched, so changing them alone
            // does not rebuild the state.
            val titleRes = dwaViewModel.titleRes
            val subtitle = dwaViewModel.subtitle
            DWAUiState(
                alertActive = alertActive,
                isTowingOperationMode = towingMode,
                isAlertCardVisible = alertCardVisible,
                hasAlertNeedingAttention = hasAlertNeedingAttention,
                alertViewModels = alerts,
                overviewIconRes = iconRes,
                overviewTitleRes = titleRes,
                overviewSubtitle = subtitle
            )
        }

    override fun isEnabled(): ValueBindable<Boolean> = enabledState

    override val pendingActionState: ValueBindable<Boolean> get() = hasVtsAlerts

    init {
        // vtsViewModel is null here when no VTS service was given.
        addModels(dwaViewModel, vtsViewModel)

        // With no VTS service the null-safe chain skips collection and the coroutine ends at once.
        viewModelScope.launch {
            vtsService?.events?.collect {
                pendingActionFlow.emit(it)
            }
        }
    }

    /**
     * With only MOVEMENT alerts while the DWA is active, this returns false; any ATTENDANCE, ALARM
     * or THEFT alert makes it true whatever the DWA state is.
     */
    fun hasAlertNeedingAttention(): Boolean {
        val alerts = alertViewModels.value

        if (alerts.isEmpty()) {
            return false
        } else {
            // DWA alerts only need attention while the DWA is not active
            val isInterruptOrMovement =
                alerts.map { it.reason }.any { title ->
                    when (title.value) {
                        Reason.ATTENDANCE,
                        Reason.ALARM,
                        Reason.THEFT -> true
                        Reason.INTERIOR,
                        Reason.EXTERIOR,
                        Reason.TRAILER,
                        Reason.UNKNOWN,
                        Reason.MOVEMENT -> !dwaViewModel.isActive.value
                    }
                }

            return isInterruptOrMovement
        }
    }
}
