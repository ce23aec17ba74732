/*
 * Lazily builds the registerVehicles() log text announcing a vehicle update with new information.
 */
package technology.cariad.cat.genx

internal class UpdateVehicleInfoMessage (private val newVehicleInformation: Vehicle.Information): () -> String {
    override fun invoke() = "registerVehicles(): Update vehicle with $newVehicleInformation"
}
