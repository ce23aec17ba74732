/*
 * Decides whether the device offers a GPS or network location provider and whether either one is
 * switched on. Other providers are never considered. The results feed the location service state
 * query.
 */
@file:JvmName("LocationServiceStateBindableKt")

package uk.co.obtenix.mybentley.device

import android.content.Context
import android.location.LocationManager
import android.os.Build
import uk.co.obtenix.mybentley.util.kotlin.containsAnyOf

internal fun isLocationSupported(context: Context): Boolean {
    return hasLocationProvider(context)
}

internal fun isLocationEnabled(context: Context): Boolean {
    return isAnyProviderEnabled(context)
}

private fun hasLocationProvider(context: Context): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    // API 31 added hasProvider; older releases search the full provider list. A null
    // LocationManager gives false on both paths.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        locationManager?.hasProvider(LocationManager.GPS_PROVIDER) == true ||
            locationManager?.hasProvider(LocationManager.NETWORK_PROVIDER) == true
    } else {
        locationManager?.allProviders?.containsAnyOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER) == true
    }
}

private fun isAnyProviderEnabled(context: Context): Boolean {
    // A plain cast is used here, so this relies on a LocationManager being present;
    // queryServiceState only calls this after isLocationSupported returned true, which requires
    // one.
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    val isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    // Either provider on counts as enabled, e.g. GPS off with network on gives true.
    return isGPSProviderEnabled || isNetworkProviderEnabled
}
