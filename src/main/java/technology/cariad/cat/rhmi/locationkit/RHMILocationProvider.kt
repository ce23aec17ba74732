/*
 * Bridges the vehicle data registry held by RhmiManager into the LocationProvider interface.
 * requestUpdates collects two registry flows in this object's own coroutine scope. The
 * availability flow drives providerEnabled, which notifies the single registered listener. The
 * location flow turns each vehicle location into an android Location, stores it as lastLocation
 * and forwards it to that listener. removeUpdates cancels both collectors and marks the
 * provider disabled, while close also cancels the scope's job, after which nothing new runs in
 * this scope.
 */
package technology.cariad.cat.rhmi.locationkit

import android.location.Location
import android.location.LocationListener
import android.os.Looper
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.locationkit.LocationProvider
import technology.cariad.cat.locationkit.LocationRequestType
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry

class RHMILocationProvider(
    supervisorJob: Job = SupervisorJob(),
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : LocationProvider, Closeable, CoroutineScope {
    /**
     * A child of supervisorJob, so cancelling it in close stops only this provider's coroutines
     * and leaves siblings under the same supervisor running.
     */
    private val job = Job(supervisorJob)

    /**
     * Uncaught failures in coroutines launched here are logged under TAG and not rethrown from
     * the handler.
     */
    override val coroutineContext: CoroutineContext =
        job + CoroutineName("RHMILocationProvider") + ioDispatcher +
            CoroutineExceptionHandler { _, exception ->
                logWarn(TAG, exception) {
                    "RHMILocationProvider.handleException(): Uncaught exception occurred in coroutines"
                }
            }

    override val name: String
        get() = PROVIDER_NAME

    /**
     * Set on each non-null vehicle location and reset to null whenever availability reports
     * anything other than Available.
     */
    private var lastLocation: Location? = null

    /**
     * The vehicle's last location, or null while there is none.
     */
    override val location: Location?
        get() = lastLocation

    // Setting the state notifies the listener whether the provider is enabled.
    private var providerEnabled = false
        set(value) {
            // The listener is called on every assignment, even when the value is unchanged, so
            // repeated Available emissions each fire onProviderEnabled.
            field = value
            if (value) {
                locationListener?.onProviderEnabled(name)
            } else {
                locationListener?.onProviderDisabled(name)
            }
        }
    private var locationJob: Job? = null
    private var availabilityJob: Job? = null

    private var locationListener: LocationListener? = null

    override fun addLocationListener(locationListener: LocationListener) {
        // Only one listener is kept; a later call replaces the earlier one, and events emitted
        // before any call reach no one.
        this.locationListener = locationListener
    }

    override fun requestUpdates(
        locationRequestType: LocationRequestType,
        intervalInMillis: Long,
        displacementMeters: Float,
        looper: Looper,
    ) {
        // The guard reads providerEnabled and the jobs, so it returns early while collectors
        // are already running.
        if (providerEnabled || availabilityJob != null) {
            logWarn(TAG, null) { "requestUpdates(): Already started -> Ignore" }
            return
        }

        LCCLog.log(
            LogMessage(
                TAG,
                LogLevel.Verbose,
                { "requestUpdates()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )

        availabilityJob =
            RhmiManager.vehicleDataRegistry.availabilityFlow
                .onEach { vehicleAvailability ->
                    val enabled = vehicleAvailability is VehicleDataRegistry.VehicleAvailability.Available
                    LCCLog.log(
                        LogMessage(
                            TAG,
                            LogLevel.Verbose,
                            {
                                "onVehicleAvailabilityChanged(): " +
                                    "vehicleAvailability = $vehicleAvailability, enabled = $enabled"
                            },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        ),
                    )
                    // Any availability other than Available, for example a disconnected vehicle,
                    // disables the provider and drops the stale lastLocation.
                    providerEnabled = enabled
                    if (!enabled) {
                        lastLocation = null
                    }
                }.launchIn(this)

        locationJob =
            RhmiManager.vehicleDataRegistry.locationFlow
                .onEach { vehicleLocation ->
                    val location = vehicleLocation.location
                    LCCLog.log(
                        LogMessage(
                            TAG,
                            LogLevel.Verbose,
                            { "onLocationChanged(): vehicle = ${vehicleLocation.vehicle.vin}, location = $location" },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        ),
                    )
                    // Emissions without a location are skipped, leaving lastLocation as it was.
                    location?.let {
                        val currentLocation =
                            Location(PROVIDER_NAME).apply {
                                latitude = it.latitude
                                longitude = it.longitude
                                time = it.timestamp.time
                                altitude = it.altitude
                                // Accuracy is a fixed value, not taken from the vehicle data.
                                accuracy = 0.1f
                            }
                        // The listener is called in order from the collector, before
                        // lastLocation is updated.
                        locationListener?.onLocationChanged(currentLocation)
                        lastLocation = currentLocation
                    }
                }.launchIn(this)
    }

    override fun removeUpdates() {
        LCCLog.log(
            LogMessage(
                TAG,
                LogLevel.Verbose,
                { "removeUpdates()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // References are cleared so that a later requestUpdates creates fresh collectors.
        locationJob?.cancel("removeUpdates()")
        locationJob = null
        availabilityJob?.cancel("removeUpdates()")
        availabilityJob = null
        // Assigned last, so the listener always receives onProviderDisabled, even if the provider
        // was never enabled, and the start guard is reset.
        providerEnabled = false
    }

    override fun close() {
        LCCLog.log(
            LogMessage(
                TAG,
                LogLevel.Verbose,
                { "close()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            ),
        )
        // Stopping first lets the listener see onProviderDisabled before the scope is torn down.
        removeUpdates()
        job.cancel("close()")
    }

    companion object {
        private const val TAG = "RHMI-LocationKit"
        /**
         * Used both as the provider name and as the provider string of every Location this class
         * creates.
         */
        private const val PROVIDER_NAME = "RHMI_LOCATION_PROVIDER"
    }
}
