/*
 * Lazily builds the registerVehicles() log text listing every entry of the map of vehicles to be
 * unregistered.
 */
package technology.cariad.cat.genx

internal class VehiclesToUnregisterMessage (
    private val vehiclesToUnregister: Map<String, InternalVehicle>,
): () -> String {
    override fun invoke() = "registerVehicles(): vehicles to be unregistered = ${vehiclesToUnregister.entries.joinToString()}"
}
