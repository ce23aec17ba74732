/*
 * Backs the rename-vehicle screen by keeping the edited name in a state flow and allowing a save
 * only for a real change. A saved name is trimmed and passed to the vehicle manager. The stored
 * nickname, capped at MAX_CHARS, is the starting text, the value each edit is compared against,
 * and the value a reset restores.
 */
package uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.viewmodel

import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.kotlin.countGraphemes
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleManager

class RenameVehicleViewModel(
    val vehicle: Vehicle,
    private val vehicleManager: VehicleManager
) : AndroidViewModel() {

    // Nickname of the selected vehicle, cut to MAX_CHARS when it is longer
    private val vehicleNameBindable = computedBindable(vehicleManager.vehicleList) {
        vehicleManager.selectedVehicle.value?.bentleyVehicle?.nickname?.let {
            // Length is checked in graphemes but the cut is made with take.
            if (it.countGraphemes() > MAX_CHARS) it.take(MAX_CHARS) else it
        } ?: ""
    }

    /**
     * Starts with the stored name and saving disabled, because nothing has been changed yet.
     */
    private val _uiState = MutableStateFlow(
        RenameVehicleUIState(
            vehicleName = vehicleNameBindable.value,
            isSaveButtonEnabled = false,
            maxVehicleNameLength = MAX_CHARS
        )
    )

    val uiState: StateFlow<RenameVehicleUIState>
        get() = _uiState

    fun resetVehicleName() {
        _uiState.update {
            it.copy(
                vehicleName = vehicleNameBindable.value,
                isSaveButtonEnabled = false
            )
        }
    }

    /**
     * Leading and trailing spaces are stripped before renaming; returns whatever renameVehicle
     * returns.
     */
    suspend fun saveVehicleName() =
        vehicleManager.renameVehicle(vehicle, uiState.value.vehicleName.trim())

    fun updateVehicleName(newVehicleName: String) {
        // Save is enabled only if the trimmed input differs from the stored name and is either
        // empty or has visible characters; for example "  " gives isEmpty false and isNotBlank
        // false, so save stays disabled.
        _uiState.update {
            it.copy(
                vehicleName = newVehicleName,
                isSaveButtonEnabled = vehicleNameBindable.value != newVehicleName.trim() && (newVehicleName.isEmpty() || newVehicleName.isNotBlank()),
            )
        }
    }

    companion object {
        /**
         * Also reported to the UI as maxVehicleNameLength.
         */
        private const val MAX_CHARS = 19
    }
}
