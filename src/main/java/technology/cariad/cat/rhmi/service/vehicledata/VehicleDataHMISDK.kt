/*
 * Derives navigation values from the inherited properties map. Every getter looks up a fixed key
 * on each access and parses the raw value then, so results follow the latest putValues call.
 * Nested values must be maps, and the stop-over list must be an array. A missing entry or a wrong
 * type gives null, false or an empty list instead of throwing. parseLocation underlies
 * parseDestination, and parseETA reads travel-data maps.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Date

open class VehicleDataHMISDK: VehicleDataContainer(), VehicleDataProvider  {

    // region properties
    override val navigationLocation: VehicleDataNavigationLocation?
        get() = parseLocation(properties["locationProperty"])

    override val isExtendedNavigationSupported: Boolean
        get() = true

    /**
     * Reuses the interface default, so the guidance object is assembled from this class's own
     * getters.
     */
    override val navigationGuidance: VehicleDataNavigationGuidance
        get() = super<VehicleDataProvider>.navigationGuidance

    override val stopOvers: List<VehicleDataNavigationDestination?>
        get() {
            // Only an Array is accepted; any other type, such as a List, gives an empty result.
            val stopOvers = properties["stopOverListProperty"] as? Array<*> ?: return emptyList()
            // Entries that fail to parse are dropped, so the returned list holds no nulls despite
            // its element type.
            return stopOvers.mapNotNull { stopOver ->
                parseDestination(stopOver)
            }
        }

    override val finalDestinationETA: VehicleDataNavigationETA?
        get() = parseETA(properties["finalDestinationTravelDataProperty"])

    override val guidancePropertyKeys: List<String?>?
        get() = when (isGuidanceActive) {
            false -> {
                emptyList()
            }
            true -> {
                listOf(
                    "nextDestinationTravelDataProperty",
                    "finalDestinationTravelDataProperty",
                    "stopOverListProperty",
                    "finalDestinationProperty"
                )
            }
        }

    override val isGuidanceActive: Boolean
        get() {
            // A missing state map or a non-Int state counts as inactive. Any non-zero Int counts
            // as active, so 2 gives true.
            val guidanceState = properties["guidanceStateProperty"] as? Map<String, Any> ?: return false
            val guidanceValue = guidanceState["guidanceState"] as? Int ?: return false
            return guidanceValue != 0
        }

    override val vehicleHeading: VehicleDataNavigationHeading?
        get() {
            val heading = properties["vehicleHeadingProperty"] as? Map<String, Any> ?: return null
            // The heading must be an Int; a Double such as 90.0 yields null.
            return heading["heading"]?.let { it as? Int }?.let { VehicleDataNavigationHeading(it) }
        }

    override val finalDestination: VehicleDataNavigationDestination?
        get() = parseDestination(properties["finalDestinationProperty"])

    /**
     * These three keys are requested whether or not guidance is active.
     */
    override val requiredPropertyKeys: List<String?>?
        get() = listOf(
            "vehicleHeadingProperty",
            "guidanceStateProperty",
            "locationProperty"
        )

    override val nextDestinationETA: VehicleDataNavigationETA?
        get() = parseETA(properties["nextDestinationTravelDataProperty"])

    // endregion

    // region parsing

    fun parseDestination(addressContainer: Any?): VehicleDataNavigationDestination? {

        // Coordinates are checked first, so a map with address fields but no valid latitude and
        // longitude yields null. The same map then supplies the address fields.
        val coordinates = parseLocation(addressContainer) ?: return null
        val dict = addressContainer as? Map<String, Any?> ?: return null

        return VehicleDataNavigationDestination(
            coordinates,
            street = dict["street"] as? String,
            houseNumber = dict["housenumber"] as? String,
            zip = dict["zip"] as? String,
            city = dict["city"] as? String,
            state = dict["state"] as? String,
            country = dict["country"] as? String,
            formattedString = dict["formattedString"] as? String
        )
    }

    fun parseETA(
        travelDataContainer: Any?
    ): VehicleDataNavigationETA? {

        val travelData = travelDataContainer as? Map<String,Any?> ?: return null

        // Each figure needs its validity flag set to true and the exact type. For example,
        // distanceValid true, distance 1200 (Int), etaValid true and eta as a Long give
        // ETA(1200.0, Date(eta)), with eta read as milliseconds since the epoch. An eta stored as
        // an Int yields null.
        val isDistanceValid = travelData["distanceValid"] as? Boolean ?: return null
        if (!isDistanceValid) return null
        val distance = travelData["distance"] as? Int ?: return null

        val isEstimatedTimeValid = travelData["etaValid"] as? Boolean ?: return null
        if (!isEstimatedTimeValid) return null
        val estimatedTime = travelData["eta"] as? Long ?: return null

        return VehicleDataNavigationETA(distance.toDouble(), Date(estimatedTime))
    }

    fun parseLocation(addressContainer: Any?): VehicleDataNavigationLocation? {
        val coordinateList = addressContainer as? Map<String, Any?> ?: return null

        // Latitude and longitude must be Doubles, and altitude is optional. create then applies
        // the coordinate validation and defaults a missing altitude to 0.0.
        val latitude = coordinateList["latitude"] as? Double ?: return null
        val longitude = coordinateList["longitude"] as? Double ?: return null
        val altitude = coordinateList["altitude"] as? Double

        return  VehicleDataNavigationLocation.create(latitude, longitude, altitude)
    }

    // endregion
}
