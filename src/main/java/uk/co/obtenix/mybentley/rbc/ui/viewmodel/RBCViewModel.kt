/*
 * Aggregates the RBC screen state for one vehicle: the battery state, the charging timers, the
 * two ways of starting a charge (now, or ahead of a waiting timer) and stopping one.
 * chargeStateBindable reduces the battery charge report to one RBCState for the status label and
 * the car-remote tile, and actionModeBindable says which start or stop action the charge state
 * offers, if any. Loading and errors follow the RBC report and the timers loadable.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionRefreshableViewModel
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RBCViewModel(vehicle: Vehicle, val rbcService: RBCService) :
    DefaultPendingActionRefreshableViewModel<RBCService, RBCService.Action>(vehicle, rbcService) {

    enum class RBCState {
        CHARGING_ACTIVE,
        CONSERVATION_CHARGING,
        TIMER_CHARGING_ACTIVE,
        NOT_PLUGGED_IN,
        POWER_SUPPLY_UNAVAILABLE,
        PLUG_NOT_LOCKED,
        READY_FOR_CHARGE,
        FULLY_CHARGED,
        WAITING_FOR_CHARGE,
        ERROR,
        UNDEFINED
    }

    /**
     * Charging now, or charging now although a timer would start it later, or stopping a charge.
     */
    enum class RBCActionMode {
        IMMEDIATE_CHARGE_MODE,
        TIMER_SHIFTED_CHARGE_MODE,
        STOP_CHARGE_MODE
    }

    val rbcStateViewModel = RBCStateViewModel(rbcService)

    val timersViewModel = RBCTimersViewModel(vehicle, rbcService)

    val immediateChargeViewModel = RBCStartChargingViewModel(rbcService)

    val timerChargeViewModel = RBCStartChargingViewModel(rbcService)

    val stopChargeViewModel = RBCStopChargingViewModel(rbcService)

    /**
     * No report is UNDEFINED. Plug and power-supply problems come before the charging state; a
     * charge or a wait started by a timer (charging reason or mode "timer") has its own state.
     */
    val chargeStateBindable: ValueBindable<RBCState> = computedBindable(rbcService.rbcReport) {
        val status = rbcService.rbcReport.value?.chargerStatus ?: return@computedBindable RBCState.UNDEFINED
        val byTimer = status.chargingStatus?.chargingReason.equals("timer", true) ||
            status.chargingStatus?.chargingMode.equals("timer", true)
        when {
            status.chargingStatus?.chargingState.equals("error", true) -> RBCState.ERROR
            status.plugStatus?.plugState.equals("disconnected", true) -> RBCState.NOT_PLUGGED_IN
            status.plugStatus?.lockState.equals("unlocked", true) -> RBCState.PLUG_NOT_LOCKED
            status.chargingStatus?.externalPowerSupplyState.equals("unavailable", true) -> RBCState.POWER_SUPPLY_UNAVAILABLE
            else -> when (RBCStateViewModel.RBCChargingState.fromReport(status.chargingStatus?.chargingState)) {
                RBCStateViewModel.RBCChargingState.CHARGING ->
                    if (byTimer) RBCState.TIMER_CHARGING_ACTIVE else RBCState.CHARGING_ACTIVE
                RBCStateViewModel.RBCChargingState.CONSERVATION -> RBCState.CONSERVATION_CHARGING
                RBCStateViewModel.RBCChargingState.COMPLETED -> RBCState.FULLY_CHARGED
                RBCStateViewModel.RBCChargingState.OFF ->
                    if (byTimer) RBCState.WAITING_FOR_CHARGE else RBCState.READY_FOR_CHARGE
                RBCStateViewModel.RBCChargingState.ERROR -> RBCState.ERROR
                RBCStateViewModel.RBCChargingState.UNDEFINED -> RBCState.UNDEFINED
            }
        }
    }

    /**
     * A start is offered only while the car is ready or waiting for a timer, and only when the
     * car permits starting a charge; a stop while the car charges; otherwise null.
     */
    val actionModeBindable: ValueBindable<RBCActionMode?> = computedBindable(chargeStateBindable) {
        when (chargeStateBindable.value) {
            RBCState.READY_FOR_CHARGE -> RBCActionMode.IMMEDIATE_CHARGE_MODE
            RBCState.WAITING_FOR_CHARGE -> RBCActionMode.TIMER_SHIFTED_CHARGE_MODE
            RBCState.CHARGING_ACTIVE, RBCState.TIMER_CHARGING_ACTIVE -> return@computedBindable RBCActionMode.STOP_CHARGE_MODE
            else -> null
        }?.takeIf { rbcService.remoteBatteryChargeService.canStart }
    }

    /**
     * Read through the base class's service: the base classes read this while they are built,
     * before rbcService is assigned.
     */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(
            service.rbcReport,
            service.timersLoadable,
        )
}
