/*
 * Keeps the vehicle dashboard state in a MutableStateFlow and in step with the user account's
 * vehicle list and selected vehicle. The initial state is read directly from both bindables. Init
 * then starts two collectors in viewModelScope that copy each new value into the state. The pager
 * items are rebuilt whenever the vehicle list changes. selectVehicle only forwards a VIN to the
 * vehicle manager, while visibility is set locally.
 */
package uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import de.ixmevex.compose.widgets.PagerItems
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.imageResource

class VehicleDashboardViewModel(
    val userAccountViewModel: UserAccountViewModel
) : AndroidViewModel() {

    val vehicleManager: VehicleManager
        get() = userAccountViewModel.account.vehicleManager

    /**
     * Seeding from the current bindable values means stateFlow holds real data before any
     * collector emits. The dashboard starts visible.
     */
    private val state = MutableStateFlow(
        VehicleDashboardState(
            vehicleViewModels = userAccountViewModel.vehicleViewModels.value,
            vehicleDashboardPagerItems = buildPagerItems(userAccountViewModel.vehicleViewModels.value),
            selectedVehicleViewModel = userAccountViewModel.selectedVehicleViewModel.value,
            isDashboardVisible = true
        )
    )

    val stateFlow: StateFlow<VehicleDashboardState>
        get() = state

    /**
     * Init is declared after state, and Kotlin runs initializers in declaration order, so state
     * exists before the collectors can update it.
     */
    init {
        observeVehicles()
        observeSelectedVehicle()
    }

    // One page per vehicle, followed by the "add vehicle" page
    private fun buildPagerItems(vehicleList: List<VehicleViewModel>?): PagerItems<VehiclePagerItem> {
        // orEmpty turns a null list into an empty one. Two vehicles give three pages:
        // Vehicle(vin1), Vehicle(vin2), AddVehicle. No vehicles gives only AddVehicle.
        val items = vehicleList.orEmpty().map { vehicle ->
            VehiclePagerItem.Vehicle(vehicle.vin, vehicle.vehicle.imageResource)
        } + VehiclePagerItem.AddVehicle
        return PagerItems(items)
    }

    private fun observeVehicles() {
        // The list and its pager items are replaced in one update, so they never disagree. Because
        // update is an atomic read-modify-write, a concurrent visibility change is not lost.
        userAccountViewModel.vehicleViewModels.asFlow()
            .onEach { vehicles ->
                state.update { state ->
                    state.copy(
                        vehicleViewModels = vehicles,
                        vehicleDashboardPagerItems = buildPagerItems(vehicles)
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeSelectedVehicle() {
        userAccountViewModel.selectedVehicleViewModel.asFlow()
            .onEach { selected ->
                state.update { state ->
                    state.copy(selectedVehicleViewModel = selected)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * This does not modify state itself.
     */
    fun selectVehicle(vin: String?) {
        userAccountViewModel.vehicleManager.selectVehicle(vin)
    }

    fun setDashboardVisible(isDashboardVisible: Boolean) {
        state.update { it.copy(isDashboardVisible = isDashboardVisible) }
    }
}
