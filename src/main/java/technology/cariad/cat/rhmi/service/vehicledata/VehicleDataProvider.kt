/*
 * Defines the navigation data a vehicle source exposes, from heading, location and destinations to
 * ETAs, plus the keys it needs and whether extended navigation is supported. The default
 * navigationGuidance is rebuilt on every access from the other guidance properties, so it always
 * reflects their current values. putValues feeds new key-value data into the provider.
 */
package technology.cariad.cat.rhmi.service.vehicledata

interface VehicleDataProvider {

    // region properties
    val isGuidanceActive: Boolean
    val vehicleHeading: VehicleDataNavigationHeading?
    val navigationLocation: VehicleDataNavigationLocation?
    val stopOvers: List<VehicleDataNavigationDestination?>
    val finalDestination: VehicleDataNavigationDestination?
    val nextDestinationETA: VehicleDataNavigationETA?
    val finalDestinationETA: VehicleDataNavigationETA?
    val navigationGuidance: VehicleDataNavigationGuidance
        get() = VehicleDataNavigationGuidance(
            isGuidanceActive,
            stopOvers,
            nextDestinationETA,
            finalDestination,
            finalDestinationETA
        )
    /**
     * The lists and their entries are nullable, so callers must handle a null list as well as null
     * keys.
     */
    val guidancePropertyKeys: List<String?>?
    val requiredPropertyKeys: List<String?>?
    val isExtendedNavigationSupported: Boolean

    // endregion

    // region setter
    /** Updates the provider with the latest data
     * @param values Key-value pairs of the updated data
     **/
    fun putValues(values: Map<String, Any>)

    // endregion
}
