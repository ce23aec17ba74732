package technology.cariad.cat.locationkit

import android.location.Location
import android.location.LocationListener
import android.os.Looper

/**
 * Source of [Location]s that can be registered in a [LocationManager].
 */
interface LocationProvider {

    /**
     * The location currently known by this provider, or null before it has one.
     */
    val location: Location?

    /**
     * Identifier of this provider.
     */
    val name: String

    /**
     * Register a [LocationListener] into this [LocationProvider] that receives its location
     * updates.
     *
     * @param locationListener listener for the location updates.
     */
    fun addLocationListener(locationListener: LocationListener)

    /**
     * Removes the updates previously requested with [requestUpdates], similar to
     * [android.location.LocationManager.removeUpdates].
     */
    fun removeUpdates()

    /**
     * Similar to [android.location.LocationManager.requestLocationUpdates], starts delivering
     * location updates to the registered [LocationListener]s.
     *
     * @param locationRequestType [LocationRequestType] of the request.
     * @param intervalInMillis the minimum time interval between each [Location] update.
     * @param displacementMeters the minimum distance between two consecutive location updates.
     * @param looper the [Looper] on which the updates are delivered.
     */
    fun requestUpdates(
        locationRequestType: LocationRequestType,
        intervalInMillis: Long,
        displacementMeters: Float,
        looper: Looper
    )

}
