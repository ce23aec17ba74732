/*
 * Lazily builds the log text for unregistering a vin that was not registered again.
 */
package technology.cariad.cat.genx

internal class UnregisterVehicleMessage (private val vin: String): () -> String {
    override fun invoke() = "registerVehicles(): Unregister vehicle $vin, because it was not registered again"
}
