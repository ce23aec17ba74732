/*
 * Lazily builds the registerVehicles() error text reporting that registering a vehicle with this
 * information failed.
 */
package technology.cariad.cat.genx

internal class RegisterVehicleFailedMessage (private val newVehicleInformation: Vehicle.Information): () -> String {
    override fun invoke() = "registerVehicles(): Failed to register Vehicle for $newVehicleInformation"
}
