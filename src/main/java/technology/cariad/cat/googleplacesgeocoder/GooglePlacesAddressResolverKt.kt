/*
 * Copies the latitude and longitude of a Places coordinate into a new geokit Coordinate.
 */
@file:JvmName("GooglePlacesAddressResolverKt")

package technology.cariad.cat.googleplacesgeocoder

import technology.cariad.cat.geokit.Coordinate

internal fun technology.cariad.cat.google.places.Coordinate.toGeoCoordinate(): Coordinate {
    return Coordinate(this.latitude, this.longitude)
}
