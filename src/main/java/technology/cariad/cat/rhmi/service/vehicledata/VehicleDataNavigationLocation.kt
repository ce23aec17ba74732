/*
 * Coordinate value type with a mutable timestamp. equals, hashCode and toString use only latitude,
 * longitude and altitude. The constructors do not validate. create is the validating factory used
 * by parsing, and it rejects null, zero or out-of-range coordinates.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Date

/**
 * Coordinate specifying a location.
 *
 * @property latitude Latitude of the location. Must be between -90 and +90 degrees.
 * @property longitude Longitude of the location. Must be between -180 and +180 degrees.
 * @property altitude Altitude of the location in meters above sea level. 0 if unknown.
 * @property timestamp Reference for time related data.
 */
class VehicleDataNavigationLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double
) {

    /**
     * Defaults to the time of construction and can be reassigned; it takes no part in equality or
     * hashing.
     */
    var timestamp: Date = Date()

    constructor(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        date: Date
    ) : this(latitude, longitude, altitude) {
        timestamp = date
    }

    // region overridden

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is VehicleDataNavigationLocation) {
            return false
        }

        // compareTo uses the total order of Double: NaN equals NaN, while -0.0 and 0.0 differ.
        // This stays consistent with Double.hashCode in hashCode below.
        if (latitude.compareTo(other.latitude) != 0) {
            return false
        }

        if (longitude.compareTo(other.longitude) != 0) {
            return false
        }

        return altitude.compareTo(other.altitude) == 0
    }

    override fun hashCode(): Int {
        // Combines the three coordinates with the usual multiplier 31, matching the fields
        // compared in equals.
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + altitude.hashCode()
        return result
    }

    override fun toString(): String {
        return "VehicleDataNavigationLocation(latitude=$latitude, longitude=$longitude, " +
                "altitude=$altitude)"
    }

    // endregion

    // region companion

    companion object {
        fun create(
            latitude: Double?,
            longitude: Double?,
            altitude: Double?
        ): VehicleDataNavigationLocation? {
            // A null latitude or longitude gives null. A null altitude becomes 0.0.
            return if (latitude == null || longitude == null) {
                null
            } else {
                if (isValidCoordinate(latitude, longitude)) {
                    VehicleDataNavigationLocation(
                        latitude, longitude, altitude ?: 0.0, Date()
                    )
                } else {
                    null
                }
            }
        }

        fun isValidCoordinate(
            latitude: Double,
            longitude: Double
        ): Boolean {
            // A coordinate of exactly 0.0 is rejected, so (0.0, 10.0) is invalid. -0.0 also
            // matches here.
            if (latitude == 0.0 || longitude == 0.0) {
                return false
            }

            // The bounds are inclusive: 90.0 passes and 90.5 fails. NaN fails both comparisons and
            // is rejected.
            if (!(latitude >= -90 && latitude <= 90)) {
                return false
            }

            // Inclusive range again: -180.0 passes, and NaN returns false.
            return longitude >= -180 && longitude <= 180
        }
    }

    // endregion
}
