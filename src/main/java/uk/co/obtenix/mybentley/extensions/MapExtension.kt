/*
 * Converts any point of interest into a Destination. Saved, favourite and last-destination points
 * already carry a destination and return it unchanged. Google points build a GoogleDestination
 * from the fetched place when there is one, and from the place id alone otherwise. Any other point
 * is copied field by field from its location and resolved address.
 */
package uk.co.obtenix.mybentley.extensions

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.LastDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.MyDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.model.GooglePointOfInterest
import uk.co.obtenix.mybentley.util.kotlin.city
import uk.co.obtenix.mybentley.util.kotlin.formattedAddress
import uk.co.obtenix.mybentley.util.kotlin.street

fun PointOfInterest.toDestination(): Destination {
    return when (this) {
        is MyDestinationPointOfInterest -> destination
        is FavoritePointOfInterest -> destination
        is LastDestinationPointOfInterest -> destination
        is GooglePointOfInterest -> place?.let { GoogleDestination(it) } ?: GoogleDestination(placeId)
        else -> {
            // A missing name becomes an empty string. Every address field stays null when no
            // address was resolved, but the coordinates are always set.
            OtherDestination(
                name ?: "",
                coordinate.latitude,
                coordinate.longitude,
                resolvedAddress?.street,
                resolvedAddress?.postalCode,
                resolvedAddress?.city,
                resolvedAddress?.country,
                resolvedAddress?.formattedAddress,
                id
            )
        }
    }
}
