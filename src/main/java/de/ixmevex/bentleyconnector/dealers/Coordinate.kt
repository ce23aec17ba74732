/*
 * A serializable latitude and longitude pair with an inclusive range check.
 */
package de.ixmevex.bentleyconnector.dealers

import kotlinx.serialization.Serializable

/**
 * Coordinate represented by latitude and longitude.
 *
 * @property latitude latitude of the coordinate.
 * @property longitude longitude of the coordinate.
 * @property isValid checks if latitude and longitude are in valid range
 */
@Serializable
data class Coordinate(
    val latitude: Double,
    val longitude: Double
) {
    /**
     * The bounds are inclusive, so a latitude of 90.0 is valid and 90.5 is not; the check runs
     * once at construction.
     */
    val isValid: Boolean = (-90.0 <= latitude && latitude <= 90.0) &&
                (-180.0 <= longitude && longitude <= 180.0)
}
