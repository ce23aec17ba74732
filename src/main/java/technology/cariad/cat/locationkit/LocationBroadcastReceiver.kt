/*
 * Forwards every provider-change broadcast to its LocationManager, which rereads the gps, network
 * and passive enable states and notifies its status observers.
 */
package technology.cariad.cat.locationkit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver to get location provider changes
 *
 * @see LocationManager
 */
class LocationBroadcastReceiver(private val locationManager: LocationManager): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        locationManager.notifyProviderChanged(context)
    }
}
