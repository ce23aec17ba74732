/*
 * Lazily builds the registerVehicles() error text naming the vehicle's vin whose outer antenna
 * update failed, with the new information.
 */
package technology.cariad.cat.genx

internal class UpdateOuterAntennaErrorMessage (
    private val existingVehicle: InternalVehicle,
    private val newVehicleInformation: Vehicle.Information,
): () -> String {
    override fun invoke() = "registerVehicles(): Failed to update outer antenna of ${existingVehicle.vin} with $newVehicleInformation"
}
