/*
 * Draws the user's location on a Google map as a marker and a circle. Both are added at 0,0 during
 * construction and are moved later through updateMarkerPosition. The marker uses the base class's
 * drawable, and the circle is built with markerColor. Construction ends with refreshLocation.
 */
package uk.co.obtenix.mybentley.navigation.map.ui

import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.map.bounds
import uk.co.obtenix.mybentley.navigation.map.MyLocationMarker
import uk.co.obtenix.mybentley.navigation.map.domain.GoogleMapController
import uk.co.obtenix.mybentley.navigation.map.domain.coordinateToLatLng
import uk.co.obtenix.mybentley.navigation.map.domain.latLngToCoordinate
import uk.co.obtenix.mybentley.navigation.map.domain.withIcon
import uk.co.obtenix.mybentley.navigation.model.CoordinateBounds
import uk.co.obtenix.mybentley.navigation.model.boundsOf

/**
 * Marker implementation for Google Maps.
 */
class GoogleMyLocationMarker(
    mapController: GoogleMapController,
    locationManager: LocationManager,
    lifecycleOwner: LifecycleOwner
) : MyLocationMarker(
    locationManager, mapController.context, lifecycleOwner
) {

    private val map: GoogleMap = mapController.googleMap

    /**
     * The marker is typed nullable, so every later use of it is null-checked.
     */
    val marker: Marker? = MarkerOptions()
        .withIcon(drawable)
        .anchor(.5f, .5f)
        .visible(false)
        .position(LatLng(0.0, 0.0))
        .let { map.addMarker(it) }

    private val circle: Circle = CircleOptions()
        .fillColor(markerColor)
        .strokeWidth(0f)
        .clickable(false)
        .visible(false)
        .center(LatLng(0.0, 0.0))
        .radius(0.0)
        .let { map.addCircle(it) }

    init {
        @Suppress("TooGenericExceptionCaught", "CatchException")
        try {
            map.isMyLocationEnabled = false
        } catch (e: SecurityException) {
            L.logWarn(e) { "GoogleMyLocationMarker.init()" }
        }
        refreshLocation()
    }

    /**
     * @see [CoordinateBounds]
     */
    fun getCoordinateBounds() = (
        listOf(
            marker?.position?.latLngToCoordinate(),
            circle.bounds().northeast?.latLngToCoordinate(),
            circle.bounds().southwest?.latLngToCoordinate(),
        ).mapNotNull { it }
    ).boundsOf()

    override fun updateMarkerPosition(coordinate: Coordinate?, accuracyRadius: Float?) {
        // A null coordinate leaves both shapes in place, and a null or negative radius keeps the
        // previous one. For example, a null coordinate with radius 12f keeps the position, sets
        // the radius to 12, passes false to the marker's isVisible and passes true to the circle's isVisible.
        if (coordinate != null) {
            marker?.setPosition(coordinate.coordinateToLatLng())
            circle.setCenter(coordinate.coordinateToLatLng())
        }
        marker?.isVisible = coordinate != null
        if (accuracyRadius != null && accuracyRadius >= 0) {
            circle.radius = accuracyRadius.toDouble()
        }
        circle.isVisible = accuracyRadius != null
    }
}
