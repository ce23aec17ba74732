/*
 * Builds a location-kit LocationManager from tunable limits and request settings, then registers
 * three location sources on it before handing it back. Each call yields a fresh manager with its
 * own provider instances, so a caller that wants one shared manager must keep the result, as
 * LocationProvider does with the single manager it creates when first used.
 */
package uk.co.obtenix.mybentley.navigation.location.di

import android.content.Context
import de.ixmevex.google.location.GooglePlayLocationProvider
import java.util.concurrent.TimeUnit
import technology.cariad.cat.locationkit.BaseLocationProvider
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.locationkit.LocationRequestType
import technology.cariad.cat.rhmi.locationkit.RHMILocationProvider

/**
 * Given only a context, the manager keeps up to 50 locations, each for 1 minute, and requests
 * high-accuracy updates every 10 seconds with a displacement of 0 metres. The context goes to the
 * Google Play and Android OS providers. The RHMI provider is built without one.
 */
object LocationManagerFactory {
    /**
     * Creates a new [LocationManager] instance and adds the required location providers to it.
     *
     * @param context Required for initialising [GooglePlayLocationProvider] and [BaseLocationProvider].
     *
     * @param maxLocations Maximum amount of locations kept in the LocationManager.
     * @param maxLocationLifetime Lifetime of a location kept in the LocationManager.
     * @param maxLocationLifetimeTimeUnit Corresponding time unit for the maxLocationLifetime value.
     * @param locationRequestType Request type.
     * @param locationRequestInterval Time interval used to query a location in a regular fashion.
     * @param locationRequestIntervalTimeUnit Corresponding time unit for the locationRequestInterval value.
     * @param locationRequestDisplacementMeters Displacement in meters used when querying locations
     * in a regular fashion.
     */
    fun createLocationManager(
        context: Context,
        maxLocations: Int = 50,
        maxLocationLifetime: Long = 1,
        maxLocationLifetimeTimeUnit: TimeUnit = TimeUnit.MINUTES,
        locationRequestType: LocationRequestType = LocationRequestType.HIGH_ACCURACY,
        locationRequestInterval: Long = 10,
        locationRequestIntervalTimeUnit: TimeUnit = TimeUnit.SECONDS,
        locationRequestDisplacementMeters: Float = 0.0F
    ): LocationManager =
        LocationManager(
            maxLocations,
            maxLocationLifetime,
            maxLocationLifetimeTimeUnit,
            locationRequestType,
            locationRequestInterval,
            locationRequestIntervalTimeUnit,
            locationRequestDisplacementMeters
        ).apply {
            /**
             * Provider delivering locations received via RHMI.
             */
            addProvider(RHMILocationProvider())
            /**
             * Provider based on the Google Play location API.
             */
            addProvider(GooglePlayLocationProvider(context))
            /**
             * Provider based on the Android OS location API.
             */
            addProvider(BaseLocationProvider(context))
        }
}
