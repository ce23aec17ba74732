/*
 * Drives the cluster warnings screen for one vehicle from a VSRService. Bindables derived from the
 * service's cached report and request state are merged into one ClusterWarningsUIState flow. The
 * init block starts two collectors in viewModelScope, one copying the warning list and one
 * rebuilding the refresh info text, and they keep uiState current until that scope ends. When a
 * pending action finishes, the report is refreshed with a forced trigger.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel

import androidx.lifecycle.viewModelScope

import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.computedBindable

import java.time.OffsetDateTime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import technology.cariad.cat.mbb.status.VehicleStatusReportAction
import technology.cariad.cat.utility.extensions.toOffsetDateTime

import uk.co.obtenix.mybentley.common.service.DefaultPendingActionViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.util.kotlin.inPast
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vsr.data.VSRService
import uk.co.obtenix.mybentley.vsr.ui.getRefreshInfoText

class ClusterWarningsViewModel(vehicle: Vehicle, service: VSRService) :
        DefaultPendingActionViewModel<VSRService, VehicleStatusReportAction>(vehicle, service) {

    data class ClusterWarningsUIState(
        val refreshInfoText: String,
        val items: List<ClusterWarningViewModel>
    )

    /**
     * True while the service has a request in flight or a pending action is running. It listens to
     * both sources, so a change in either one recomputes it.
     */
    val refreshing = computedBindable(pendingActionState, service.requestInProgress) { isRefreshing(service) }
    val canRefresh = computedBindable(vehicle.capabilities) { canRequestReport(vehicle, service) }
    // The cluster report is stored as the report's pending action finishes, which the reload of the
    // report may not tell of.
    val warnings = computedBindable(service.reportLoadable, pendingActionState) { buildWarnings(service) }
    val lastUpdated = computedBindable(service.reportLoadable) { readLastUpdated(service) }

    /**
     * Seeded with the current bindable values, so uiState already holds a complete state before
     * either collector emits.
     */
    private val uiStateFlow = MutableStateFlow(ClusterWarningsUIState(getRefreshInfoText(refreshing.value, lastUpdated.value), warnings.value))
    val uiState: StateFlow<ClusterWarningsUIState>
        get() = uiStateFlow

    init {
        observeClusterWarnings()
        observeStatusInfoText()
    }

    override fun onActionFinished(pendingAction: PendingAction<*>) {
        service.refreshAsync(RefreshTrigger.Forced)
    }

    private fun observeClusterWarnings() {
        warnings.asFlow()
            .onEach { items ->
                uiStateFlow.update { it.copy(items = items) }
            }
            .launchIn(viewModelScope)
    }

    private fun observeStatusInfoText() {
        merge(lastUpdated.asFlow(), refreshing.asFlow())
            .onEach {
                uiStateFlow.update {
                    // Either source emitting rebuilds the text from both current values, because
                    // the text depends on the refresh flag and the last update time together.
                    it.copy(refreshInfoText = getRefreshInfoText(refreshing.value, lastUpdated.value))
                }
            }
            .launchIn(viewModelScope)
    }

    suspend fun userRequestsCurrentReport() {
        withContext(service.coroutineContext) {
            service.requestCurrentStatusReport(VSRService.GetCurrentTrigger.User)
        }
    }

    private fun isRefreshing(service: VSRService): Boolean {
        val requestInProgress = service.requestInProgress.value
        val refreshing = pendingActionState.value

        return requestInProgress || refreshing
    }

    /**
     * A refresh time that is not in the past yields null, as does a missing report or a missing
     * refresh time.
     */
    private fun readLastUpdated(service: VSRService): OffsetDateTime? =
        service.instrumentClusterReport?.refreshTime?.toOffsetDateTime()?.takeIf { it.inPast }

    /**
     * Refreshing is offered only when the service supports reports and the vehicle's service
     * events service is not available. A missing services object counts as not available.
     */
    private fun canRequestReport(vehicle: Vehicle, service: VSRService): Boolean {
        val isServiceEvent =
            vehicle.services?.serviceEventsService?.isAvailable ?: false
        return service.hasReportCapability() && !isServiceEvent
    }

    /**
     * Warnings rejected by ClusterWarningViewModel.create are skipped. No report, or a report
     * without warnings, gives an empty list.
     */
    private fun buildWarnings(service: VSRService): List<ClusterWarningViewModel> =
        service.instrumentClusterReport?.warnings?.mapNotNull { warning ->
                ClusterWarningViewModel.create(warning)
            }
            ?: emptyList()
}
