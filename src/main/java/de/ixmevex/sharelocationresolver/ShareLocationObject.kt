/*
 * Carries one shared location: an optional title, coordinate, address and provider id, with a
 * required ShareLocationType.
 */
package de.ixmevex.sharelocationresolver

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress

data class ShareLocationObject(
    val poiTitle: String?,
    val poiCoordinate: Coordinate?,
    val address: ResolvedAddress?,
    val providerId: String?,
    val type: ShareLocationType,
)
