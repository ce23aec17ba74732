/*
 * Immutable snapshot of everything the vehicle info dashboard card renders.
 */
package uk.co.obtenix.mybentley.vehicledetails.dashboard

data class VehicleInfoUIState(
    val vehicleTitle: String,
    val status: String,
    val isVSRAvailable: Boolean,
    val vehicleHasRLUOrRHF: Boolean,
    val isVisible: Boolean
)
