/*
 * Builds geokit Coordinate values from raw doubles, Android Location, dealer, MBB and vehicle
 * navigation types, and measures the distance between two of them. Converters come in two kinds:
 * the toValid ones return null when Coordinate.isValid rejects the values, while coordinateOrThrow
 * and its callers throw IllegalArgumentException for a latitude outside -90..90 or a longitude
 * outside -180..180.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.location.Location
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationLocation

/**
 * Distance to [coordinate] in meters.
 */
fun Coordinate.distanceTo(coordinate: Coordinate): Float {
    // Location.distanceBetween writes its results into the array; with a single slot only the
    // distance in meters at index 0 is filled.
    return FloatArray(1).apply {
        Location.distanceBetween(
            latitude,
            longitude,
            coordinate.latitude,
            coordinate.longitude,
            this
        )
    }[0]
}

/**
 * The threshold is 0.08 meters as returned by distanceTo, and the bound itself counts as near.
 */
fun Coordinate.isNear(other: Coordinate): Boolean = distanceTo(other) <= 0.08f

/**
 * Both ranges are inclusive, so 90.0 and -180.0 pass while 90.1 gives runIf a false condition.
 */
fun createValidCoordinate(latitude: Double, longitude: Double): Coordinate? =
    runIf(
        latitude in -90.0..90.0 && longitude in -180.0..180.0
    ) { newCoordinate(latitude, longitude) }

fun newCoordinate(latitude: Double, longitude: Double) = Coordinate(latitude, longitude)

/**
 * Creates a coordinate, throws [IllegalArgumentException] when out of bounds.
 */
fun coordinateOrThrow(
    latitude: Double,
    longitude: Double
): Coordinate {
    // Latitude is checked first, so when both values are out of range only the latitude message is
    // reported.
    require(latitude in -90.0..90.0) { "Latitude ($latitude) is invalid! [-90.0..90.0]" }
    require(longitude in -180.0..180.0) { "Longitude ($longitude) is invalid! [-180.0..180.0]" }
    return Coordinate(latitude, longitude)
}

/**
 * Creates a coordinate, throws [IllegalArgumentException] when out of bounds.
 */
fun Location.toCoordinate() = coordinateOrThrow(latitude, longitude)

/**
 * Creates a coordinate, if the coordinate is valid, else returns null.
 */
fun de.ixmevex.bentleyconnector.dealers.Coordinate
        .toValidDealerCoordinate(): Coordinate? =
    Coordinate(latitude, longitude).takeIf(Coordinate::isValid)

/**
 * Creates a coordinate, if the coordinate is valid, else returns null.
 */
fun technology.cariad.cat.mbb.common.Coordinate
        .toValidMbbCoordinate(): Coordinate? =
    Coordinate(latitudeDegrees, longitudeDegrees).takeIf(Coordinate::isValid)

/**
 * Creates a coordinate, if the coordinate is valid, else returns null.
 */
fun VehicleDataNavigationLocation.toValidNavigationCoordinate(): Coordinate? =
    Coordinate(latitude, longitude).takeIf(Coordinate::isValid)

/**
 * Creates a coordinate, throws [IllegalArgumentException] when out of bounds.
 */
fun VehicleDataNavigationLocation.toNavigationCoordinate() =
    coordinateOrThrow(latitude, longitude)

/**
 * Only time, latitude, longitude and altitude are copied; other Location fields such as accuracy
 * and speed keep their defaults.
 */
fun VehicleDataNavigationLocation.toLocation() = Location("RHMI_LOCATION_PROVIDER").apply {
    time = this@toLocation.timestamp.time
    latitude = this@toLocation.latitude
    longitude = this@toLocation.longitude
    altitude = this@toLocation.altitude
}

fun Coordinate.toMbbCoordinate() = technology.cariad.cat.mbb.common.Coordinate(latitude, longitude)
