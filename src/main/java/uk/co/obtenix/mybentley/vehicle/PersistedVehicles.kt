/*
 * Represents stored vehicle data in one of three states: absent, loaded as a LoadableResult, or
 * failed with a JSONException.
 */
package uk.co.obtenix.mybentley.vehicle

import org.json.JSONException
import uk.co.obtenix.mybentley.util.loadables.LoadableResult

sealed class PersistedVehicles {
    data object None: PersistedVehicles()
    data class Value(
        val vehicleList: LoadableResult<List<Vehicle>>
    ) : PersistedVehicles()
    data class Error(
        val throwable: JSONException
    ) : PersistedVehicles()

    /**
     * Gives the list only for Value; None and Error both yield null, so callers cannot tell those
     * two states apart through this property.
     */
    val loadableResult: LoadableResult<List<Vehicle>>?
        get() {
            (this@PersistedVehicles as? Value)?.let {
                return it.vehicleList
            } ?: return null
        }
}
