/*
 * Helpers that link coordinate lists with CoordinateBounds; the JvmName annotation fixes the class
 * name Java callers see to CoordinateBoundsKt.
 */
@file:JvmName("CoordinateBoundsKt")

package uk.co.obtenix.mybentley.navigation.model

import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.util.kotlin.coordinateOrThrow

// Smallest bounding box that contains all coordinates, or null for an empty list.
fun List<Coordinate>.boundsOf(): CoordinateBounds?
{
    if (isEmpty())
        return null

    // Each extreme starts at the opposite end of the valid range, so the first coordinate replaces
    // all four. For example, points (10, 20) and (-5, 30) give southwest (-5, 20) and northeast
    // (10, 30).
    var minCoordinateLatitude = 90.0
    var minCoordinateLongitude = 180.0
    var maxCoordinateLatitude = -90.0
    var maxCoordinateLongitude = -180.0

    forEach { coordinate ->
        val latitude = coordinate.latitude
        val longitude = coordinate.longitude

        if (latitude < minCoordinateLatitude) minCoordinateLatitude = latitude
        if (latitude > maxCoordinateLatitude) maxCoordinateLatitude = latitude

        if (longitude < minCoordinateLongitude) minCoordinateLongitude = longitude
        if (longitude > maxCoordinateLongitude) maxCoordinateLongitude = longitude
    }

    val boundsMin = coordinateOrThrow(minCoordinateLatitude, minCoordinateLongitude)
    val boundsMax = coordinateOrThrow(maxCoordinateLatitude, maxCoordinateLongitude)

    return CoordinateBounds(boundsMin, boundsMax)
}

/**
 * Returns the two corners, southwest first, for code that expects a list of coordinates.
 */
fun CoordinateBounds.toCoordinates(): List<Coordinate> = listOf(southwest, northeast)
