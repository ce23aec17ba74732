/*
 * Aggregates the RPC screen state for one vehicle. It builds child view models for state, timers,
 * quickstart and quickstop, and derives loading, error and busy flags from the shared RPCService.
 * The companion helpers take the view model explicitly and read only its service, so they hold no
 * state of their own.
 */
package uk.co.obtenix.mybentley.rpc.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionRefreshableViewModel
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError
import uk.co.obtenix.mybentley.observables.ErrorBindable
import uk.co.obtenix.mybentley.observables.createErrorBindable
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.ui.quickstart.viewmodel.RPCQuickstartViewModel
import uk.co.obtenix.mybentley.rpc.ui.quickstop.viewmodel.RPCQuickstopViewModel
import uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel.RPCTimersViewModel
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.hasNoValue
import uk.co.obtenix.mybentley.vehicle.Vehicle
import de.ixmevex.bindables.valueBindable

class RPCViewModel(vehicle: Vehicle, service: RPCService) :
    DefaultPendingActionRefreshableViewModel<RPCService, RPCService.Action>(vehicle, service) {

    /**
     * All four child view models receive the same service instance, so they work on shared state
     * rather than on separate copies.
     */
    val stateViewModel = RPCStateViewModel(vehicle, service)

    val timersViewModel = RPCTimersViewModel(vehicle, service)

    val quickstartViewModel = RPCQuickstartViewModel(service)

    val quickstopViewModel = RPCQuickstopViewModel(service)

    /**
     * Loading counts as finished as soon as the RPC report holds any value; the timers loadable
     * has no effect on this flag.
     */
    override val loadingState: ValueBindable<Boolean> = computedBindable(service.rpcReport) {
        isNotLoading(this)
    }

    override val errorState: ErrorBindable = createErrorBindable(
        *supportedServices.map { it.errorBindable }.toTypedArray(),
    ) { firstError(this) }

    /**
     * Busy is true while either climatisation or auxiliary heating is on, whichever the service
     * reports.
     */
    val busyBindable: ValueBindable<Boolean> = computedBindable(stateViewModel.stateBindable) {
        isBusy(this)
    }

    /**
     * This is recomputed on every read. The tab shows only while the vehicle returns no operation
     * service for this id.
     */
    val isTimerTabAvailable: Boolean
        get() = vehicle.getOperationService(ServiceId("disabletimertab_v1")) == null

    /**
     * This getter builds a new set on each access. Its order, report first and then timers,
     * decides which error firstError reports.
     */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(
            service.rpcReport,
            service.timersLoadable,
        )

    private companion object {
        fun isNotLoading(viewModel: RPCViewModel): Boolean {
            return !viewModel.service.rpcReport.hasNoValue()
        }

        fun isBusy(viewModel: RPCViewModel): Boolean {
            return viewModel.stateViewModel.stateBindable.value != RPCStateViewModel.State.Off
        }

        // When RDT is available, every supported loadable is checked in set order. Otherwise only
        // rpcReport is checked, so a timers failure is not surfaced. Example: with RDT off, a
        // failed timers load and a healthy report, the result is null.
        fun firstError(viewModel: RPCViewModel): SDKError? {
            return (
                viewModel.supportedServices.toTypedArray().takeIf { viewModel.service.isRdtAvailable() }
                    ?: arrayOf(viewModel.service.rpcReport)
                ).firstNotNullOfOrNull { it.errorBindable.value as RemoteServicesError? }
        }
    }
}
