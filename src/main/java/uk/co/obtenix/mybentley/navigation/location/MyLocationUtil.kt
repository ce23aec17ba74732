/*
 * Tells whether the user's position can be shown, and asks for it when it cannot: without the
 * location permission the app's settings page opens, with location switched off the system's
 * location settings open, and otherwise the location provider starts requesting updates.
 */
package uk.co.obtenix.mybentley.navigation.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider

/**
 * Stateless helpers that take the Context and LocationProvider on every call, so each call rereads
 * the permission, the system location switch and the provider's last location.
 */
object MyLocationUtil {

    /**
     * Every status but POSITION_AVAILABLE means no position can be shown yet; getLocationStatus
     * tests them in this order, so the first failing check decides the status.
     */
    enum class MyLocationStatus { PERMISSION_MISSING, LOCATION_DISABLED, POSITION_UNKNOWN, POSITION_AVAILABLE }

    fun getLocationStatus(context: Context, locationProvider: LocationProvider): MyLocationStatus {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return when {
            // Either grant is enough: the status is PERMISSION_MISSING only when both the fine and
            // the coarse permission are refused.
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ->
                MyLocationStatus.PERMISSION_MISSING
            !LocationManagerCompat.isLocationEnabled(manager) -> MyLocationStatus.LOCATION_DISABLED
            // Even with the permission granted and location switched on, no known location yet
            // gives POSITION_UNKNOWN.
            locationProvider.location == null -> MyLocationStatus.POSITION_UNKNOWN
            else -> MyLocationStatus.POSITION_AVAILABLE
        }
    }

    fun requestLocation(context: Context, locationProvider: LocationProvider) {
        // POSITION_UNKNOWN and POSITION_AVAILABLE both reach the else branch, so a known position
        // still starts a new request for updates.
        when (getLocationStatus(context, locationProvider)) {
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a Context that is not an
            // Activity.
            MyLocationStatus.PERMISSION_MISSING -> context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            MyLocationStatus.LOCATION_DISABLED -> context.startActivity(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            else -> locationProvider.startRequestUserLocation()
        }
    }

    /**
     * Same effect as requestLocation.
     */
    fun showLocation(context: Context, locationProvider: LocationProvider) = requestLocation(context, locationProvider)
}
