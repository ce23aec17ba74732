/*
 * Holds the app-wide current device location and switches location updates on and off to follow
 * the user's login state and the activity lifecycle. One location-kit manager is created when the
 * object is first touched. A listener attached to it checks each incoming fix and writes it
 * through the private location setter, which refreshes both a cached last-known value and an
 * observable bindable. Login and lifecycle events arrive on background coroutines. Starts are
 * posted to the main thread and go ahead only with location permission and the backend enabled,
 * while stops run at once. Readers get the cached fix, or one looked up from the manager or the
 * Android system service.
 */
package uk.co.obtenix.mybentley.navigation.location.domain

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindableOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.locationkit.LocationManager
import technology.cariad.cat.logger.L
import technology.cariad.cat.observing.addObserver
import technology.cariad.cat.observing.removeObserver
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.BentleyApplication.Companion.BentleyApplicationActivityLifecycleState
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.ui.LoginState
import uk.co.obtenix.mybentley.navigation.location.di.LocationManagerFactory
import uk.co.obtenix.mybentley.util.kotlin.createValidCoordinate
import uk.co.obtenix.mybentley.util.kotlin.toCoordinate
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

/**
 * LocationProvider is a singleton class responsible for providing location information.
 */
object LocationProvider {

    /**
     * Application context supplied by [ApplicationContextProvider].
     */
    val applicationContext: Context
        get() = ApplicationContextProvider.applicationContext

    /**
     * Location service reference that relies on the location kit.
     */
    private val locationManager: LocationManager =
        LocationManagerFactory.createLocationManager(context = applicationContext)

    /**
     * Lazy initialized LocationBindable.
     */
    val locationBindable: MutableBindable<Location?> by lazy {
        // This is seeded from the location getter, so first access may already trigger
        // findLastKnownLocation. When that first access comes from the setter, the bindable is
        // created with the old or looked-up value and then overwritten at once with the new fix.
        createLocationBindable()
    }

    /**
     * Listener instance for the location manager, that will feed the locationBindable Bindable
     * with the location updates and also update the last known location for fast access.
     */
    @VisibleForTesting
    private val locationListener = LocationProviderLocationListener()

    /**
     * Keep a reference on the coroutine job responsible for the user's login state updates, so we can
     * cancel it when needed.
     */
    private var loginObserverJob: Job? = null

    /**
     * Whether the latest activity lifecycle event seen was a resume rather than a pause.
     */
    private var activityResumed = false

    /**
     * Storage for the last known location.
     */
    private var lastKnownLocation: Location? = null

    /**
     * This runs once, after locationManager and the other properties above are initialised, so the
     * manager and listener exist before any login or lifecycle event can reach them.
     */
    init {
        /**
         * Start listening to login state changes right away.
         */
        observeLoginState()

        /**
         * Entry point for observing the lifecycle of the activities running in this application.
         * The lifecycle updates are provided by the [BentleyApplication] class.
         */
        applicationContext.applicationContext.takeIf { it is BentleyApplication }?.run {
            // This collecting coroutine is not kept in a field, so neither shutdown nor
            // observeLoginState cancels it. It keeps running and can restart login observation on
            // the next activity creation.
            CoroutineScope(Dispatchers.Default).launch {
                /**
                 * Setup the commons lifecycle observation.
                 */
                observeActivityLifeCycleUpdates(
                    application = this@run as BentleyApplication
                )
            }
        } ?: run {
            /**
             * Not running on a [BentleyApplication] instance.
             */
            L.logError {
                "LocationProvider: Cannot register activity callback, because application was not found!"
            }
        }
    }

    /**
     * Last known location.
     *
     * @see [lastKnownLocation]
     */
    var location: Location?

        private set(value) {
            // Update the bindable if a location is given
            value?.run {
                // Touching locationBindable here may run its lazy initialiser first. A null value
                // skips this step, so the bindable keeps its previous location while the cache is
                // cleared.
                locationBindable.value = this
            }
            // Set last known location to latest location
            lastKnownLocation = value
        }

        get() {
            // Look the location up if none is stored yet
            if (lastKnownLocation == null) {
                // A null result is stored too, but a null cache is retried on every read, so reads
                // keep querying the manager and the system service until some location turns up.
                lastKnownLocation = findLastKnownLocation()
            }
            return lastKnownLocation
        }

    /**
     * Closest approximation of the user's coordinate.
     */
    val coordinate: Coordinate?
        get() = location?.let { it.toCoordinate() }

    /**
     * Helper function to initialize the [locationBindable].
     */
    private fun createLocationBindable(): MutableBindable<Location?> {
        // This reads through the public getter rather than lastKnownLocation, so an empty cache is
        // filled before the bindable gets its first value.
        return bindableOf(location)
    }

    /**
     * Starts the location updates if the location permission is given and the login condition is met.
     */
    @VisibleForTesting
    fun startRequestUserLocation() {
        // Both checks are made when this runs. For posted calls, that is when the main thread
        // handles the message, not when the login or resume event arrived.
        if (PermissionManager.hasLocationPermission() && LoginManager.isBackendEnabled()) {
            L.logDebug { "startRequestUserLocation: Conditions satisfied request Locations" }
            locationManager.addObserver(observer = locationListener)
            locationManager.start()
        } else {
            // Nothing is stopped on this path, so a manager already started by an earlier call
            // keeps delivering updates.
            L.logInfo {
                "startRequestUserLocation: Conditions not satisfied " +
                        "locationPermission = ${PermissionManager.hasLocationPermission()}, " +
                        "isLoggedIn = ${LoginManager.isBackendEnabled()} "
            }
        }
    }

    /**
     * Stops the location updates and detaches the listener from the location manager.
     */
    @VisibleForTesting
    private fun stopUserLocationRequests() {
        L.logDebug { "stopUserLocationRequests()" }
        // This is reached on pause, logout and shutdown, from background coroutines, without
        // checking whether a start ever happened.
        locationManager.removeObserver(observer = locationListener)
        locationManager.stop()
    }

    /**
     * Returns the last known user location.
     * Falls back to the Android location service when the location manager has no location yet.
     *
     * @return Last known user location if available.
     */
    @VisibleForTesting
    fun findLastKnownLocation(): Location? {
        // The return inside also leaves the whole function with the manager's fix. The run block
        // is reached only when the manager has none.
        locationManager.getLatestLocation()?.also {
            return it
        } ?: run {
            // Without the location permission no location can be queried
            if (!PermissionManager.hasLocationPermission()) {
                return null
            } else {
                val androidLocationManager =
                    applicationContext.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
                // An empty Criteria sets no constraints, and true limits the choice to enabled
                // providers. If none is enabled, the first of all known providers is tried even
                // though it may be disabled.
                val androidProvider = androidLocationManager.getBestProvider(Criteria(), true)
                    ?: androidLocationManager.allProviders.firstOrNull()

                if (androidProvider != null) {
                    // The system may have no cached fix for that provider either; it then returns
                    // null, the same result as when every other step fails.
                    return androidLocationManager.getLastKnownLocation(androidProvider)
                }
            }
        }
        // If all attempts failed, return null
        return null
    }

    /**
     * Consume lifecycle updates from all activities running in the application.
     * Those updates are used to start and stop the location updates.
     *
     * @see BentleyApplication
     */
    private suspend fun observeActivityLifeCycleUpdates(application: BentleyApplication) {
        // collect suspends for as long as the lifecycle flow emits, handling each state in arrival
        // order inside the Default-dispatcher coroutine launched at init.
        application.activityStates.collect { observedState ->
            when (observedState) {
                is BentleyApplicationActivityLifecycleState.OnActivityCreated -> {
                    /**
                     * Subscribe as a Login Events observer.
                     */
                    observeLoginState()
                }

                is BentleyApplicationActivityLifecycleState.OnActivityResumed -> {
                    L.logDebug {
                        "LocationProvider, " +
                                "activityLifecycleCallbacksFlow: $observedState, " + "startRequestUserLocation"
                    }
                    // The call is posted rather than made directly so that
                    // startRequestUserLocation runs on the main thread.
                    activityResumed = true
                    postStartRequest()
                }

                is BentleyApplicationActivityLifecycleState.OnActivityPaused -> {
                    L.logDebug {
                        "LocationProvider, " +
                                "activityLifecycleCallbacksFlow: $observedState, " + "stopUserLocationRequests"
                    }
                    // Like the start, the stop is posted, so both run on the main thread in the
                    // order the lifecycle events arrived.
                    activityResumed = false
                    postStopRequest()
                }

                is BentleyApplicationActivityLifecycleState.OnActivityDestroyed -> {
                    L.logDebug {
                        "LocationProvider, " +
                                "activityLifecycleCallbacksFlow: $observedState, " + "shutdown"
                    }
                    // This ends login observation too, but the lifecycle collection keeps going,
                    // so a later OnActivityCreated calls observeLoginState again and restores it.
                    // It is skipped while another activity is resumed.
                    if (!activityResumed) {
                        shutdown()
                    }
                }

                else -> {
                    L.logDebug {
                        "LocationProvider, " +
                                "nothing to do here! " + "activityLifecycleCallbacksFlow: $observedState"
                    }
                }
            }
        }
    }

    /**
     * Observes the user's login state and starts or stops the location updates accordingly.
     */
    @VisibleForTesting
    private fun observeLoginState() {
        // 1st: Cancel the previous observer coroutine.
        loginObserverJob?.cancel()
        // 2nd: Spawn a new coroutine collecting the login state flow of the LoginManager
        loginObserverJob = CoroutineScope(Dispatchers.Default).launch {
            // Each login state is handled in order. This coroutine ends only when the next
            // observeLoginState call or shutdown cancels it.
            LoginManager.sharedLoginStateFlow.collect { observedState ->
                L.logDebug { "LocationProvider, loginStateFlow: $observedState" }
                when (observedState) {
                    LoginState.UserLoggedIn -> {
                        // Going through postStartRequest keeps the permission and backend checks
                        // in force, so a login alone does not start updates without permission.
                        postStartRequest()
                    }

                    LoginState.UserLoggedOut -> {
                        // This detaches the listener and stops the manager but keeps the cache, so
                        // location still returns the last fix after logout. It is posted like the
                        // start, so a start posted at login cannot run after it.
                        postStopRequest()
                    }

                    else -> {
                        L.logDebug { "LocationProvider, nothing to do here! loginStateFlow: $observedState" }
                    }
                }
            }
        }
    }

    /**
     * Posts startRequestUserLocation() to the main thread to kick off location updates.
     */
    @VisibleForTesting
    private fun postStartRequest() {
        // Each call creates a new Handler on the main looper. The start runs later, once the main
        // thread reaches the message.
        Handler(Looper.getMainLooper()).post {
            startRequestUserLocation()
        }
    }

    /**
     * Posts stopUserLocationRequests() to the main thread, behind any start posted before it.
     */
    private fun postStopRequest() {
        Handler(Looper.getMainLooper()).post {
            stopUserLocationRequests()
        }
    }

    /**
     * Stops the location updates and cancels the login state observation.
     */
    @VisibleForTesting
    private fun shutdown() {
        stopUserLocationRequests()
        loginObserverJob?.cancel()
    }

    /**
     * Location listener class meant to handle incoming location updates, validating their
     * geographic coordinates before storing them.
     */
    @VisibleForTesting
    class LocationProviderLocationListener : (Location) -> Unit {

        /**
         * Implementing the function type lets the same instance be passed to addObserver and
         * removeObserver. Each call is forwarded to onLocationChanged.
         */
        override fun invoke(location: Location) = onLocationChanged(location)

        /**
         * Stores the location if its coordinate is valid, which also updates the
         * locationBindable Bindable.
         *
         * @param location new {@link Location}
         */
        @VisibleForTesting
        fun onLocationChanged(location: Location) =
            createValidCoordinate(location.latitude, location.longitude)?.let {
                // The coordinate built above serves only as a check, and the raw Location is what
                // gets stored. The assignment makes the let block yield Unit, so the elvis branch
                // runs only when createValidCoordinate returns null.
                LocationProvider.location = location
            } ?: run {
                // An invalid fix is logged and dropped, leaving the cached location and the
                // bindable unchanged.
                L.logWarn {
                    "onLocationChanged: Coordinate of location is invalid: $location"
                }
            }
    }
}
