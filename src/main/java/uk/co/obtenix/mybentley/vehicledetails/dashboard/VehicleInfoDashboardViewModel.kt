/*
 * Holds the state for the vehicle info dashboard card and keeps it in step with the vehicle. An
 * initial VehicleInfoUIState is built from current values at construction. Then init starts three
 * flows in viewModelScope that copy in the title, the status text and the visibility as each
 * source changes. getStatusText derives the status from the pending-action flag and the VSR report
 * date, and the whole text is recomputed whenever either changes. The VSR and RLU/RHF flags are
 * read once at construction and are not updated afterwards.
 */
package uk.co.obtenix.mybentley.vehicledetails.dashboard

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.derivedValueBindable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.stringWithArgs
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class VehicleInfoDashboardViewModel private constructor(val vehicle: VehicleViewModel) :
    DashboardModuleViewModel() {

    companion object Initializer {
        /**
         * Yields null only when vehicleViewModel is null.
         */
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): VehicleInfoDashboardViewModel? =
            vehicleViewModel?.let { VehicleInfoDashboardViewModel(it) }
    }

    /**
     * The vehicle's capabilities are the dependency, but the value is simply whether the vehicle
     * is not disabled.
     */
    override val visibleBindable =
        derivedValueBindable(vehicle.vehicle.capabilities) {
            vehicle.vehicle.bentleyVehicle.deactivated != true
        }

    /**
     * Declared above init because property initializers and init blocks run in textual order, and
     * the observers started in init update this flow.
     */
    private val mutableUiState = MutableStateFlow(
        VehicleInfoUIState(
            vehicle.title.value,
            getStatusText(),
            vehicle.vsrViewModel != null,
            vehicle.rluViewModel != null || vehicle.rhfViewModel != null,
            visibleBindable.value
        )
    )

    val uiState: StateFlow<VehicleInfoUIState>
        get() = mutableUiState

    init {
        observeVehicleTitle()
        observeStatus()
        observeVisibility()
    }

    fun getStatusText(): String {
        val service = vehicle.vsrViewModel?.service
        val bindable = service?.reportDateBindable
        val currentDateTime = bindable?.value

        // A pending action outranks the report date. When pendingActionState is true, the
        // pending-action text is returned even if a date exists. Otherwise the vehicle_info_status
        // template is filled with the date, or with the no-date text when there is no VSR service
        // or date.
        if (vehicle.clusterWarningsViewModel?.pendingActionState?.value == true) {
            return stringWithArgs(R.string.vehicle_info_status_pending_action)
        }

        return if (currentDateTime != null) {
            val timezone =
                AppDateUtils.formatTime(
                    ApplicationContextProvider.applicationContext,
                    currentDateTime
                )
            val dataAndTime = AppDateUtils.formatDateTime(
                currentDateTime,
                AppDateUtils.TimeFormat.SHORT_SINGLE_DATE_WITH_WEEKDAY_ABR
            )
            // The inner string combines the short date with weekday and the separately formatted
            // time, and the result is placed into the outer status string.
            stringWithArgs(
                R.string.vehicle_info_status,
                stringWithArgs(R.string.vehicle_info_status_date_time, dataAndTime, timezone)
            )
        } else {
            stringWithArgs(R.string.vehicle_info_status, stringWithArgs(R.string.vehicle_info_status_no_date))
        }
    }

    fun observeVehicleTitle() {
        vehicle.title.asFlow()
            .onEach { vehicleTitle ->
                mutableUiState.update { it.copy(vehicleTitle = vehicleTitle) }
            }
            .launchIn(viewModelScope)
    }

    // The status text depends on both the report date and the pending action state
    private fun observeStatus() {
        // If either VSR or cluster warnings is missing, no flow is started and the status keeps
        // its initial text.
        val vsrViewModel = vehicle.vsrViewModel ?: return
        val clusterWarningsViewModel = vehicle.clusterWarningsViewModel ?: return
        merge(
            vsrViewModel.rolesAndRights.reportDateBindable.asFlow(),
            clusterWarningsViewModel.pendingActionState.asFlow()
        )
            .onEach {
                // The merged value is ignored. getStatusText rereads both sources, so an emission
                // from either one yields text that reflects both.
                mutableUiState.update {
                    it.copy(
                        status = getStatusText()
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeVisibility() {
        visibleBindable.asFlow()
            .onEach { isVisible ->
                mutableUiState.update { it.copy(isVisible = isVisible) }
            }
            .launchIn(viewModelScope)
    }
}
