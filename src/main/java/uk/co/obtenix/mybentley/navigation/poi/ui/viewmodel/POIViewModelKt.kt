/*
 * Picks the drawable used to draw a point of interest on the map, in an active and a normal
 * variant, and formats coordinates as text. Both icon functions test in the same order. A vehicle
 * point gets an image looked up on its vehicle. The three saved-destination types share one
 * destination icon. Every other point is chosen by its kind, with a generic fallback.
 */
package uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel

import androidx.annotation.DrawableRes
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.GeoUtility
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.LastDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.MyDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest.Kind
import uk.co.obtenix.mybentley.navigation.poi.data.model.VehiclePointOfInterest
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

/**
 * Active variant. The vehicle image is looked up under the active-marker context string and falls
 * back to the active vehicle marker drawable.
 */
@DrawableRes
internal fun PointOfInterest.activeMarkerIconRes(): Int {
    val contextualizedVehicle = (this as? VehiclePointOfInterest)?.vehicle
    return when {
        contextualizedVehicle != null -> contextualizedVehicle.bentleyVehicle.let { vehicle ->
            vehicle.imageResourceByName(
                stringResource = R.string.vehicle_image_context_active_marker,
                fallbackModelImage = R.drawable.ic_map_marker_vehicle_active
            )
        }

        // Checked before kind, so a favorite, last-destination or my-destination point always gets
        // the destination icon whatever its kind is.
        this is MyDestinationPointOfInterest ||
                this is FavoritePointOfInterest ||
                this is LastDestinationPointOfInterest -> R.drawable.ic_map_marker_destination_active

        else -> when (kind) {
            // Reached only for points that are neither VehiclePointOfInterest nor one of the three
            // destination types. For example, a Kind.VEHICLE point of another class gets this
            // static icon instead of a vehicle image.
            Kind.VEHICLE -> R.drawable.ic_map_marker_vehicle_active
            Kind.DEALER -> R.drawable.ic_map_marker_dealer_active
            Kind.CALENDAR -> R.drawable.ic_map_marker_calendar_active
            Kind.CONTACT -> R.drawable.ic_map_marker_contact_active
            else -> R.drawable.ic_map_marker_poi_active
        }
    }
}

/**
 * Same branch order as activeMarkerIconRes, but with the non-active drawables and the marker image
 * context.
 */
@DrawableRes
internal fun PointOfInterest.markerIconRes(): Int {
    val contextualizedVehicle = (this as? VehiclePointOfInterest)?.vehicle
    return when {
        contextualizedVehicle != null -> contextualizedVehicle.bentleyVehicle.let { vehicle ->
            vehicle.imageResourceByName(
                stringResource = R.string.vehicle_image_context_marker,
                fallbackModelImage = R.drawable.ic_map_marker_vehicle
            )
        }

        this is MyDestinationPointOfInterest ||
                this is FavoritePointOfInterest ||
                this is LastDestinationPointOfInterest -> R.drawable.ic_map_marker_destination

        else -> when (kind) {
            Kind.VEHICLE -> R.drawable.ic_map_marker_vehicle
            Kind.DEALER -> R.drawable.ic_map_marker_dealer
            Kind.CALENDAR -> R.drawable.ic_map_marker_calendar
            Kind.CONTACT -> R.drawable.ic_map_marker_contact
            else -> R.drawable.ic_map_marker_poi
        }
    }
}

/**
 * Yields an empty string whenever formatCoordinate returns null, so callers never get null.
 */
internal fun Coordinate.coordinateToString(): String =
    GeoUtility.formatCoordinate(this).orEmpty()
