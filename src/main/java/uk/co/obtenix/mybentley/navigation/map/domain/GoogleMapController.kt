/*
 * Draws a MapViewViewModel on a GoogleMap for the lifetime of the map's view. It collects the view
 * model's changes: POI markers (the selected one with its active icon), camera positions, viewports
 * framing markers, the user and extra coordinates, rotations and circles. The base layer and the
 * traffic layer follow the navigation preferences. Marker taps select a POI, map taps clear the
 * selection and long presses drop a pin. When the camera comes to rest, the transform wrapper gets
 * the new centre, zoom and bearing and the delegate learns why the map moved.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.ixmevex.bindables.addLifecycleObserverNotifying
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.map.boundsAroundCenter
import uk.co.obtenix.mybentley.map.ui.GoogleMapCircle
import uk.co.obtenix.mybentley.navigation.location.di.LocationManagerFactory
import uk.co.obtenix.mybentley.navigation.map.ui.GoogleMyLocationMarker
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapLayer
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapPosition
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel

/**
 * Building the controller does all its wiring in init, so from then on the map listeners, the view
 * model collectors and the preference observers are live. Collectors run in the lifecycle owner's
 * scope.
 */
class GoogleMapController(
    val context: Context,
    val googleMap: GoogleMap,
    private val viewModel: MapViewViewModel,
    private val visibleRect: MapFragment<*, *, *>.DefaultVisibleRect,
    private val lifecycleOwner: LifecycleOwner
) : MapController<GoogleMap>() {

    /**
     * Changes only when the camera comes to rest (onCameraIdle), not while it is moving.
     */
    override val transformWrapper = MapTransformWrapper()

    /**
     * Unlike transformWrapper, this reads the live camera target, so it also changes during a
     * move.
     */
    override val center: Coordinate
        get() = googleMap.cameraPosition.target.latLngToCoordinateAlt()

    /**
     * Markers keyed by PointOfInterest key; showPOIs adds them, updates them and removes them.
     */
    private val markers = mutableMapOf<String, Marker>()
    /**
     * Rebuilt completely on every circle change.
     */
    private val circles = mutableListOf<GoogleMapCircle>()
    /**
     * Set when a camera move starts and read once at idle, then cleared; it stays null if an idle
     * comes without a recorded start.
     */
    private var movementReason: MovementReason? = null
    private val myLocationMarker = GoogleMyLocationMarker(this, LocationManagerFactory.createLocationManager(context), lifecycleOwner)

    init {
        // The gesture flags are read from the view model only once, when the controller is built.
        googleMap.uiSettings.apply {
            isMapToolbarEnabled = false
            isCompassEnabled = false
            isMyLocationButtonEnabled = false
            isRotateGesturesEnabled = viewModel.rotateEnabled
            isTiltGesturesEnabled = viewModel.tiltEnabled
            isZoomGesturesEnabled = viewModel.zoomEnabled
            isScrollGesturesEnabled = viewModel.scrollEnabled
        }
        // Gestures and API animations map to their own reasons; every other start reason counts as
        // DEV.
        googleMap.setOnCameraMoveStartedListener { reason ->
            movementReason = when (reason) {
                GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> MovementReason.GESTURE
                GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> MovementReason.API
                else -> MovementReason.DEV
            }
        }
        googleMap.setOnCameraIdleListener { onCameraIdle() }
        // Returning true consumes the tap, so the map's default marker handling does not run. A
        // marker whose tag is not a POIViewModel is consumed without changing the selection.
        googleMap.setOnMarkerClickListener { marker ->
            (marker.tag as? POIViewModel)?.let { viewModel.setSelectedPOI(it) }
            true
        }
        googleMap.setOnMapClickListener { viewModel.setSelectedPOI(null) }
        // No pin is dropped when the tapped point gives no Coordinate.
        googleMap.setOnMapLongClickListener { latLng ->
            latLng.latLngToCoordinate()?.let { viewModel.onLongPress(it, lifecycleOwner.lifecycleScope) }
        }

        val scope = lifecycleOwner.lifecycleScope
        viewModel.onPOIViewModelsChanged(scope) { showPOIs(it) }
        viewModel.onMapPositionChanged(scope) { moveTo(it.mapPosition, it.withAnimation) }
        viewModel.onViewportChanged(scope) { showViewport(it) }
        // The builder copies the current position, so only the bearing changes; target, zoom and
        // tilt stay.
        viewModel.onRotate(scope) { bearing ->
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder(googleMap.cameraPosition).bearing(bearing.toFloat()).build()))
        }
        // Old circles leave the map before the new ones are drawn; null entries in the change are
        // skipped.
        viewModel.onMapCirclesChanged(scope) { change ->
            circles.forEach { it.removeCircle() }
            circles.clear()
            change.mapCircleViewModels.filterNotNull().forEach { circles.add(GoogleMapCircle(it, this).apply { show() }) }
        }

        Preferences.Navigation.mapLayer.addLifecycleObserverNotifying(lifecycleOwner, true) {
            // Any layer other than SATELLITE shows the normal map.
            googleMap.mapType = if (Preferences.Navigation.mapLayer.value == MapLayer.SATELLITE) {
                GoogleMap.MAP_TYPE_SATELLITE
            } else {
                GoogleMap.MAP_TYPE_NORMAL
            }
        }
        Preferences.Navigation.mapTrafficLayerEnabled.addLifecycleObserverNotifying(lifecycleOwner, true) {
            googleMap.isTrafficEnabled = Preferences.Navigation.mapTrafficLayerEnabled.value
        }
    }

    fun refreshMyLocationMarker() {
        myLocationMarker.refreshLocation()
    }

    /**
     * Runs in the lifecycle scope, so the request stops when that scope is cancelled.
     */
    fun requestLocationUpdates() {
        lifecycleOwner.lifecycleScope.launch { myLocationMarker.requestLocationUpdates() }
    }

    private fun onCameraIdle() {
        val position = googleMap.cameraPosition
        // The centre is updated only when the target converts to a Coordinate; zoom and bearing
        // are always taken.
        position.target.latLngToCoordinate()?.let { transformWrapper.setCenter(it) }
        transformWrapper.setZoomLevel(position.zoom.toDouble())
        transformWrapper.setOrientation(position.bearing.toDouble())
        // The delegate hears the reason before it is cleared, so the next move does not inherit
        // it.
        delegate?.onMovement(this, movementReason)
        movementReason = null
    }

    /**
     * Markers are kept by POI key: new POIs get a marker, gone ones lose theirs, and every marker
     * shows the active icon when its POI is the selection.
     */
    private fun showPOIs(change: MapViewViewModel.POIViewModelsChange) {
        // Markers whose key is gone from the change leave both the map and the map of markers.
        val keys = change.poiViewModels.map { it.key }.toSet()
        markers.keys.filter { it !in keys }.forEach { markers.remove(it)?.remove() }
        change.poiViewModels.forEach { poi ->
            val selected = poi.key == change.selectedPOIViewModel?.key
            // The selected POI gets favoriteIcon and zIndex 1, so it is drawn above the others at
            // zIndex 0.
            val icon = if (selected) poi.favoriteIcon else poi.primaryIcon
            // When addMarker returns null nothing is stored, and the next change tries again.
            val marker = markers[poi.key] ?: googleMap.addMarker(
                MarkerOptions().position(poi.coordinate.value.coordinateToLatLng()).withIcon(icon)
            )?.also { markers[poi.key] = it }
            marker?.apply {
                tag = poi
                // Reused markers get the current position, tag and icon again, so moved POIs
                // follow their coordinate.
                position = poi.coordinate.value.coordinateToLatLng()
                setIconAtFullScale(icon)
                zIndex = if (selected) 1f else 0f
            }
        }
    }

    /**
     * Applied before every camera update, so bounds and centres fit the part of the map left
     * visible by the overlays.
     */
    private fun applyPadding() {
        val padding = visibleRect.computePadding()
        googleMap.setPadding(padding.left, padding.top, padding.right, padding.bottom)
    }

    /**
     * A radius frames bounds around the centre using the position's padding, 0 when unset. Without
     * one the camera centres on the point at zoomLevel, or at the current zoom when zoomLevel is
     * null too, which then only recentres.
     */
    private fun moveTo(mapPosition: MapPosition, withAnimation: Boolean) {
        applyPadding()
        val target = mapPosition.center.coordinateToLatLng()
        val update = mapPosition.radiusInMeter?.let {
            CameraUpdateFactory.newLatLngBounds(boundsAroundCenter(target, it), mapPosition.padding ?: 0)
        } ?: CameraUpdateFactory.newLatLngZoom(target, (mapPosition.zoomLevel ?: googleMap.cameraPosition.zoom.toDouble()).toFloat())
        // Recorded before the camera call; the move-start listener may replace it once the map
        // reports the start.
        movementReason = MovementReason.DEV
        if (withAnimation) googleMap.animateCamera(update) else googleMap.moveCamera(update)
    }

    private fun showViewport(change: MapViewViewModel.ViewportChange) {
        // Only POIViewModel markers count, and the user's position only when requested and known.
        val coordinates = change.markers.filterIsInstance<POIViewModel>().map { it.coordinate.value } +
            change.includeCoordinates +
            listOfNotNull(if (change.includeUserPosition) viewModel.navigationContext.locationProvider.coordinate else null)
        // Nothing to frame, so the camera stays.
        if (coordinates.isEmpty()) return
        // A single point would give zero-size bounds, so it is centred at zoom 15 instead; for
        // example, one pin with no other coordinates.
        if (coordinates.size == 1) {
            moveTo(MapPosition(coordinates.first(), zoomLevel = SINGLE_POINT_ZOOM), change.withAnimation)
            return
        }
        applyPadding()
        // Bounds padding is 0 because applyPadding has already set the map padding.
        val bounds = LatLngBounds.Builder().apply { coordinates.forEach { include(it.coordinateToLatLng()) } }.build()
        val update = CameraUpdateFactory.newLatLngBounds(bounds, 0)
        movementReason = MovementReason.DEV
        if (change.withAnimation) googleMap.animateCamera(update) else googleMap.moveCamera(update)
    }

    companion object {
        private const val SINGLE_POINT_ZOOM = 15.0
    }
}
