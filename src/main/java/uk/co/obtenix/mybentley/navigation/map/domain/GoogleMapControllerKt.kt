/*
 * Bridges Google Maps markers and LatLng to the app's Drawable and geokit Coordinate types.
 * Drawables are turned into bitmap descriptors for marker icons. Coordinates convert to LatLng and
 * back through two helpers, one returning a nullable Coordinate and one returning a non-null
 * Coordinate.
 */
@file:JvmName("GoogleMapControllerKt")

package uk.co.obtenix.mybentley.navigation.map.domain

import android.graphics.drawable.Drawable
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.util.kotlin.coordinateOrThrow
import uk.co.obtenix.mybentley.util.kotlin.createValidCoordinate
import uk.co.obtenix.mybentley.util.kotlin.drawableToBitmap

fun Marker.setIconAtZeroScale(markerIcon: Drawable) {
    setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon.drawableToBitmap()))
    alpha = 0F
}

fun Marker.setIconAtFullScale(markerIcon: Drawable) {
    setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon.drawableToBitmap()))
    alpha = 1F
}

/**
 * A null drawable, or a null bitmap from the conversion, leaves the options' icon as it was; the
 * same instance is returned for chaining either way.
 */
fun MarkerOptions.withIcon(drawable: Drawable?): MarkerOptions {
    drawable?.drawableToBitmap()?.let {
        icon(BitmapDescriptorFactory.fromBitmap(it))
    }
    return this
}

fun Coordinate.coordinateToLatLng() =
    LatLng(latitude, longitude)

fun LatLng.latLngToCoordinate(): Coordinate? =
    createValidCoordinate(latitude, longitude)

@Suppress("unused")
fun LatLng.latLngToCoordinateAlt(): Coordinate =
    coordinateOrThrow(latitude, longitude)
