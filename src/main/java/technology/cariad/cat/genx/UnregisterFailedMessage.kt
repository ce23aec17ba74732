/*
 * Lazily builds the error text reporting that unregistering the given vin failed.
 */
package technology.cariad.cat.genx

internal class UnregisterFailedMessage (private val vin: String): () -> String {
    override fun invoke() = "registerVehicle(): Failed to unregister $vin"
}
