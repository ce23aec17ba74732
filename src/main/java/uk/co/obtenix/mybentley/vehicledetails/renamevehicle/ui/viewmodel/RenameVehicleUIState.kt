/*
 * Immutable snapshot of the rename screen: the edited name, whether saving is allowed, and the
 * name length limit.
 */
package uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.viewmodel

data class RenameVehicleUIState(
    val vehicleName: String,
    val isSaveButtonEnabled: Boolean,
    val maxVehicleNameLength: Int
)
