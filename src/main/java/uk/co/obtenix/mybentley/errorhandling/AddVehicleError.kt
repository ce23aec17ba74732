/*
 * Failures when adding a vehicle: the VIN was rejected, or no dealer was chosen.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class AddVehicleError: AppError() {
    object InvalidVin : AddVehicleError()
    object NoDealerSelected : AddVehicleError()
}
