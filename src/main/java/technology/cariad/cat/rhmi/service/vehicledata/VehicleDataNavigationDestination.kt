/*
 * Address of a navigation destination paired with a validated location. Because equality delegates
 * to the location, which ignores its timestamp, two destinations with the same coordinates and
 * address fields are equal even if created at different times.
 */
package technology.cariad.cat.rhmi.service.vehicledata

/**
 * Specific destination assigned to the current navigation.
 *
 * @property location Location of the destination.
 * @property street Name of the street in which the destination is located.
 * @property houseNumber House number of the destination.
 * @property zip Postal code of the destination.
 * @property city City name of the destination.
 * @property state State name of the destination.
 * @property country Country name of the destination.
 * @property formattedString Formatted address of the destination.
 */
data class VehicleDataNavigationDestination(
    val location: VehicleDataNavigationLocation,
    val street: String?,
    val houseNumber: String?,
    val zip: String?,
    val city: String?,
    val state: String?,
    val country: String?,
    val formattedString: String?
) {

    // region companion

    companion object {

        /**
         * Builds a destination from raw coordinates and passes the address fields through without
         * checking them.
         */
        fun create(
            latitude: Double?,
            longitude: Double?,
            altitude: Double? = null,
            street: String? = null,
            housenumber: String? = null,
            zip: String? = null,
            city: String? = null,
            state: String? = null,
            country: String? = null,
            formattedString: String? = null
        ): VehicleDataNavigationDestination? {
            // Returns null when latitude or longitude is null or fails isValidCoordinate. For
            // example, latitude 0.0 gives no destination even if street and city are set.
            val location = VehicleDataNavigationLocation.create(latitude, longitude, altitude)
                ?: return null

            return VehicleDataNavigationDestination(
                location,
                street,
                housenumber,
                zip,
                city,
                state,
                country,
                formattedString
            )
        }

    }

    // endregion
}
