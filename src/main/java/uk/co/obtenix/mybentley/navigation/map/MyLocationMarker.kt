/*
 * Shows the device's current location as a map marker and leaves the drawing to subclasses through
 * updateMarkerPosition. requestLocationUpdates starts the location manager and registers both
 * listeners. If location permission is missing, it first waits on the permission state flow.
 * stopLocationUpdates reverses this. Each received location is sent to the marker on the main
 * dispatcher and restarts a five-minute main-looper timer. The marker is cleared when that timer
 * fires or when all providers turn off. Every marker change goes through updateMarker.
 */
package uk.co.obtenix.mybentley.navigation.map

import android.content.Context
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.locationkit.registerObserver
import technology.cariad.cat.locationkit.unregisterObserver
import technology.cariad.cat.logger.L
import technology.cariad.cat.observing.addObserver
import technology.cariad.cat.observing.removeObserver
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.postDelayedAction
import uk.co.obtenix.mybentley.util.kotlin.toCoordinate
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

/**
 * A marker for the users current location.
 */
abstract class MyLocationMarker(private val locationManager: LocationManager, private val context: Context,
                                lifecycleOwner: LifecycleOwner) {

    /**
     * Set by requestLocationUpdates and checked inside the permission collector, so updates start
     * there only after a request has been made.
     */
    private var requesting = false

    /**
     * Holds the single pending timeout. removeCallbacksAndMessages(null) clears everything posted
     * to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Both listeners are kept as fields so that stopLocationUpdates passes the same instances to
     * removeObserver and unregisterObserver that were registered.
     */
    private val locationListener: (Location) -> Unit
    private val providerChangeListener: (isGpsProviderEnabled: Boolean, isNetworkProviderEnabled: Boolean,
                                         isPassiveProviderEnabled: Boolean) -> Unit
    /**
     * The drawable is loaded from resources on the first read of drawable and reused afterwards.
     */
    private val drawableLazy = lazy { loadDrawable() }

    val drawable
        get() = drawableLazy.value

    val markerColor = this.context.getColor(R.color.my_location_marker_color)

    /**
     * lifecycleOwner is only captured here, inside locationListener, and is never stored as a
     * field.
     */
    init {
        locationListener = { location ->
            onLocationReceived(lifecycleOwner, location)
        }

        providerChangeListener = { isGpsProviderEnabled, isNetworkProviderEnabled, isPassiveProviderEnabled ->
            onProviderChange(isGpsProviderEnabled, isNetworkProviderEnabled, isPassiveProviderEnabled)
        }
    }

    private fun onLocationReceived(lifecycleOwner: LifecycleOwner, location: Location) {
        // Runs updateMarkerPosition on the main thread within the owner's lifecycle scope, so the
        // update does not run once that scope is cancelled.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            updateMarker(location)
        }
        // Every location pushes the clearing back. With locations at 0 s and 60 s, the marker
        // clears at 360 s if nothing else arrives.
        scheduleLocationTimeout()
    }

    abstract fun updateMarkerPosition(coordinate: Coordinate?, accuracyRadius: Float?)

    private fun loadDrawable(): Drawable? {
        return ResourcesCompat.getDrawable(context.resources, R.drawable.ic_my_location_marker, null)
    }

    private fun onProviderChange(isGpsProviderEnabled: Boolean, isNetworkProviderEnabled: Boolean,
                                 isPassiveProviderEnabled: Boolean) {
        L.logDebug { providerStatusMessage(isGpsProviderEnabled, isNetworkProviderEnabled, isPassiveProviderEnabled) }
        // The marker is cleared only when all three providers are off. If any one provider stays
        // on, the last shown position is kept.
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled && !isPassiveProviderEnabled) {
            // disable current marker...
            updateMarker(null)
        }
    }

    private fun providerStatusMessage(isGpsProviderEnabled: Boolean, isNetworkProviderEnabled: Boolean, isPassiveProviderEnabled: Boolean) =
        "onProviderChange: isGpsProviderEnabled = $isGpsProviderEnabled, isNetworkProviderEnabled = $isNetworkProviderEnabled, isPassiveProviderEnabled = $isPassiveProviderEnabled"

    private fun onLocationTimeout() {
        L.logInfo { "onLocationChanged: No Location update since 5 minutes -> Disable MyLocationMarker" }
        updateMarker(null)
    }

    /**
     * Refresh the current location and update the marker.
     */
    fun refreshLocation() {
        // latestLocation may be null, and a null clears the marker.
        updateMarker(locationManager.getLatestLocation())
    }

    /**
     * Start a frequent location search and display the location on the map.
     */
    suspend fun requestLocationUpdates() {
        requesting = true
        // With permission already granted, updates start at once. Otherwise this suspends while
        // collecting, and starts updates on each emission once permission holds.
        if (PermissionManager.hasLocationPermission()) {
            startLocationUpdates()
        } else {
            PermissionManager.requestResults().collect { state ->
                L.logDebug { "MyLocationMarker, requestLocationUpdates(), permissionRequestStateFlow: $state" }
                if (PermissionManager.hasLocationPermission() && requesting) {
                    startLocationUpdates()
                }
            }
        }
    }

    /**
     * Start a frequent location search and display the location on the map.
     */
    private fun startLocationUpdates() {
        locationManager.start()

        locationManager.registerObserver(context, notifyCurrentState = true,
            observer = providerChangeListener)
        locationManager.addObserver(observer = locationListener)

        // Shows the last known location right away instead of waiting for the first callback.
        updateMarker(locationManager.getLatestLocation())
    }

    private fun scheduleLocationTimeout() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayedAction(300_000) { // 5 min timeout
            onLocationTimeout()
        }
    }

    /**
     * Stop all location searches and remove the marker.
     */
    fun stopLocationUpdates() {
        requesting = false
        locationManager.stop()

        locationManager.removeObserver(locationListener)
        locationManager.unregisterObserver(context, providerChangeListener)
    }

    private fun updateMarker(location: Location?) {
        // Accuracy is passed only when the fix has one. A fix with 12.5 m accuracy gives 12.5, a
        // fix without accuracy gives null, and a null location gives null for both.
        updateMarkerPosition(location?.toCoordinate(), if (location?.hasAccuracy() == true) location.accuracy else null)
    }
}
