/*
 * Reports whether device location services are on and whether location permission is held.
 * isEnabled gives a one-off reading. The Context extension gives a flow that registers a broadcast
 * receiver when collected, emits a fresh reading on each provider-change broadcast, and
 * unregisters when the collector cancels. The same LocationManagerCompat check backs both paths.
 */
package technology.cariad.cat.genx.location

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

object Location {

    /**
     * Returns the status of the Location Services from the location manager
     * as a [Boolean] value. See [LocationManagerCompat.isLocationEnabled] .
     **/
    internal fun isEnabled(context: Context) =
        LocationManagerCompat.isLocationEnabled(
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        )

    /**
     * Returns the status of the Location Services from the location manager
     * as a [Flow<Boolean>] sequence.
     **/
    internal fun Context.isLocationEnabled(): Flow<Boolean> = callbackFlow {
        // Each broadcast re-reads the current setting from the LocationManager and ignores the
        // intent contents, so the emitted value is the live state at delivery time.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Nothing is sent when the receiver is registered, so a collector's first value
                // arrives only with the first provider change after collection starts.
                trySend(
                    LocationManagerCompat.isLocationEnabled(
                        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    )
                )
            }
        }
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        this@isLocationEnabled.registerReceiver(receiver, intentFilter)

        // awaitClose suspends until the flow is cancelled and then unregisters, so the receiver
        // never outlives its collector.
        awaitClose { this@isLocationEnabled.unregisterReceiver(receiver) }
    }

    /**
     * Checks whether location permissions have been granted depending on [android.os.Build.VERSION.SDK_INT]
     *
     * Returns true if API level is at least [android.os.Build.VERSION_CODES.S] .
     *
     * Returns true if API level is below [android.os.Build.VERSION_CODES.S] and
     * [android.Manifest.permission.ACCESS_FINE_LOCATION] permission has been granted.
     **/
    internal fun isPermissionGranted(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

}
