/*
 * Holds the vehicle details screen state: image, title, whether the VIN still awaits verification,
 * the model and VIN rows, and whether nicknames may be edited. The state is built once at
 * construction from the current vehicle. After that, only the title tracks the selected vehicle,
 * through a flow that init collects in viewModelScope. The vehicle is always read through the
 * replaceable vehicleViewModel, and a service list view model is created alongside it.
 */
package uk.co.obtenix.mybentley.vehicledetails.ui.viewmodel

import androidx.annotation.DrawableRes
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.imageResource
import uk.co.obtenix.mybentley.vehicle.userFacingVehicleModel
import uk.co.obtenix.mybentley.vehicle.userFacingVehicleTitle
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel

class VehicleDetailsViewModel(
    val vehicleManager: VehicleManager,
    var vehicleViewModel: VehicleViewModel
) : AndroidViewModel() {

    /**
     * Created once from the vehicle present at construction.
     */
    val vehicleServiceListViewModel = VehicleServiceListViewModel(vehicle)

    /**
     * title is a string resource id shown beside value.
     */
    data class VehicleProperty(val title: Int, val value: String)

    data class VehicleDetailsUIState(
        @DrawableRes val imageRes: Int,
        val vehicleTitle: String,
        val vehicleValidationIsPending: Boolean,
        val vehiclePropertyItems: List<VehicleProperty>,
        val nickNameEnabled: Boolean
    )

    /**
     * Reads vehicleViewModel on each access, so assigning a new vehicleViewModel changes what this
     * returns.
     */
    val vehicle: Vehicle
        get() = vehicleViewModel.vehicle

    private val _uiState = MutableStateFlow(
        VehicleDetailsUIState(
            imageRes = vehicle.imageResource,
            vehicleTitle = vehicleManager.selectedVehicle.value?.bentleyVehicle.userFacingVehicleTitle(),
            vehicleValidationIsPending = vehicle.isVinUnverified(),
            vehiclePropertyItems = listOf(
                VehicleProperty(
                    R.string.vehicle_details_model,
                    vehicle.bentleyVehicle.userFacingVehicleModel()
                ),
                VehicleProperty(R.string.vehicle_details_vin, vehicle.vin)
            ),
            nickNameEnabled = if (BentleyApplication.isDebugBuild()) {
                // Debug builds follow a debug preference, and release builds always allow
                // nicknames.
                Preferences.Debug.nicknameChina.value
            } else {
                true
            }
        )
    )

    val uiState: StateFlow<VehicleDetailsUIState>
        get() = _uiState

    init {
        // Runs after _uiState is initialised because init is declared below it.
        observeVehicleTitle()
    }

    private fun observeVehicleTitle() {
        // Each emission replaces only the title; collection stops when viewModelScope is
        // cancelled.
        vehicleManager.selectedVehicle.asFlow().onEach {
            _uiState.update { currentState ->
                currentState.copy(
                    vehicleTitle = it?.bentleyVehicle.userFacingVehicleTitle()
                )
            }
        }.launchIn(viewModelScope)
    }

}
