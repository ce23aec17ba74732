/*
 * Lazily builds the registerVehicles() error text listing the collected GenXError values,
 * comma-separated, as the list stands at invocation time.
 */
package technology.cariad.cat.genx

import java.util.concurrent.CopyOnWriteArrayList

internal class RegistrationErrorsMessage (
    private val errorsDuringRegistration: CopyOnWriteArrayList<GenXError>,
): () -> String {
    override fun invoke() = "registerVehicles(): errors occurred while registering new vehicles = ${errorsDuringRegistration.joinToString()}"
}
