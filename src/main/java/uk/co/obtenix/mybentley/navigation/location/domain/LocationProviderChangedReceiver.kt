/*
 * Logs whether the GPS and network providers are enabled each time the system reports a change in
 * location providers.
 */
package uk.co.obtenix.mybentley.navigation.location.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import technology.cariad.cat.logger.L

/**
 * Logs the state of the GPS and network location providers whenever they change.
 */
class LocationProviderChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored without logging.
        if (LocationManager.PROVIDERS_CHANGED_ACTION == intent.action) {
            var isGpsEnabled = false
            var isNetworkEnabled = false
            val lm: LocationManager? =
                context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

            // If the location service cannot be obtained as a LocationManager, both flags stay
            // false and are logged as disabled.
            if (lm != null) {
                isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }

            L.logInfo {
                "onReceive(): Location providers changed: isGpsEnabled = $isGpsEnabled, isNetworkEnabled = $isNetworkEnabled"
            }
        }
    }
}
