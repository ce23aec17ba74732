/*
 * Lazily builds the registerVehicles() log text announcing that a new vehicle is added.
 */
package technology.cariad.cat.genx

internal class AddNewVehicleMessage (private val newVehicleInformation: Vehicle.Information): () -> String {
    override fun invoke() = "registerVehicles(): Add new vehicle for $newVehicleInformation"
}
