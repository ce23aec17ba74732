/*
 * Holds raw vehicle data in a mutable string-keyed map, filled by putValues, where later values
 * overwrite earlier ones with the same key.
 */
package technology.cariad.cat.rhmi.service.vehicledata

abstract class VehicleDataContainer {

    // region properties
    val properties: MutableMap<String, Any> = mutableMapOf()
    // endregion

    // region setter
    fun putValues(values: Map<String, Any>) {
        properties.putAll(values)
    }
    // endregion
}
