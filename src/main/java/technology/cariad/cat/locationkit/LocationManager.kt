/*
 * Collects locations from registered providers and hands out the best one on request. Every
 * provider gets the single MainLocationListener, which stores each update through addLocation and
 * then passes it to the location observers. start, stop and addProvider request or remove updates,
 * which all arrive on one lazily started HandlerThread looper. Stored locations sit in a bounded
 * set that is trimmed when full. Reads rank them with LocationComparator and fall back to the
 * providers' own locations when nothing is stored. A second observer list gets the gps, network
 * and passive enable states, fed by the broadcast receiver that the registerObserver extension
 * installs.
 */
package technology.cariad.cat.locationkit

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.HandlerThread
import android.os.Looper
import java.util.Comparator
import java.util.SortedSet
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.observing.Observable
import technology.cariad.cat.observing.Observers
import technology.cariad.cat.observing.observe

/**
 * Notifies its observers about location changes reported by the registered [providers] and keeps
 * the most recent [Location]s in memory, the best one can be read through [getLatestLocation].
 * Providers deliver their updates on a [HandlerThread]. At most [maxLocations] are kept; once
 * that limit is reached, locations older than [maxLocationLifetime] are dropped.
 */
class LocationManager private constructor(private val maxLocations: Int,
                      private val maxLocationLifetime: Long,
                      val locationRequestType: LocationRequestType,
                      val locationRequestInterval: Long,
                      val locationRequestDisplacementMeters: Float): Observable<(Location) -> Unit> {

    /**
     * @param maxLocations maximum number of locations this manager keeps in memory.
     * @param maxLocationLifetime maximum age of a kept location when the set is trimmed.
     * @param maxLocationLifetimeTimeUnit [TimeUnit] of [maxLocationLifetime].
     * @param locationRequestType [LocationRequestType] passed to the [LocationProvider]s when
     *  requesting updates.
     * @param locationRequestInterval time interval between location samples.
     * @param locationRequestIntervalTimeUnit [TimeUnit] of [locationRequestInterval].
     * @param locationRequestDisplacementMeters the distance between location samples in meters.
     */
    constructor(
        maxLocations: Int,
        maxLocationLifetime: Long,
        maxLocationLifetimeTimeUnit: TimeUnit,
        locationRequestType: LocationRequestType,
        locationRequestInterval: Long,
        locationRequestIntervalTimeUnit: TimeUnit,
        locationRequestDisplacementMeters: Float
    ) : this(
        maxLocations,
        maxLocationLifetimeTimeUnit.toMillis(maxLocationLifetime),
        locationRequestType,
        locationRequestIntervalTimeUnit.toMillis(locationRequestInterval),
        locationRequestDisplacementMeters
    )

    /**
     * Main [LocationListener] of this manager, registered on all [providers]. Stores each
     * [Location] received in [onLocationChanged] and notifies the observers.
     */
    private inner class MainLocationListener : LocationListener {

        // notify observers
        private fun notifyLocation(location: Location, observer: (Location) -> Unit) {
            observer(location)
        }

        private fun disabledMessage(provider: String): String {
            return "onProviderDisabled(), provider: $provider"
        }
        private fun enabledMessage(provider: String): String {
            return "onProviderEnabled(), provider: $provider"
        }

        // react to a location changed event
        override fun onLocationChanged(location: Location) {
            // Storing comes before notifying, so an observer that calls getLatestLocation already
            // finds this location among the stored ones.
            addLocation(location)
            // Every registered (Location) -> Unit observer is called with the same location, on
            // the thread the provider delivers on.
            observe {
                notifyLocation(location, it)
            }
        }

        override fun onProviderDisabled(provider: String) {
            L.logVerbose(BaseLocationProvider.logModule) {
                disabledMessage(provider)
            }
            // the RHMI provider went away, restart the other providers
            if (provider == "RHMI_LOCATION_PROVIDER" && isRunning) {
                // This only applies while running: every provider whose name differs from
                // RHMI_LOCATION_PROVIDER requests updates again with the manager's settings on the
                // shared looper. This undoes the removeUpdates done when that provider was
                // enabled.
                val unifiedProviders = providers.filter {
                    it.name != "RHMI_LOCATION_PROVIDER"
                }
                unifiedProviders.forEach {
                    it.requestUpdates(
                        locationRequestType,
                        locationRequestInterval,
                        locationRequestDisplacementMeters,
                        getLooper()
                    )
                }
            }
        }

        override fun onProviderEnabled(provider: String) {
            L.logVerbose(BaseLocationProvider.logModule) {
                enabledMessage(provider)
            }
            // the RHMI provider is available, stop the other providers
            if (provider == "RHMI_LOCATION_PROVIDER" && isRunning) {
                // While running, every provider named differently from RHMI_LOCATION_PROVIDER
                // stops its updates, so only that one keeps feeding the listener until its
                // disabled callback restarts the rest.
                val unifiedProviders = providers.filter {
                    it.name != "RHMI_LOCATION_PROVIDER"
                }
                unifiedProviders.forEach {
                    it.removeUpdates()
                }
            }
        }
    }

    /**
     * Single method comparator, compares two locations by get the one with the best accuracy
     * followed by the most recent one.
     */
    private abstract class LocationComparator {

        /**
         * The comparator is the companion object, which is why the bare name LocationComparator
         * can be passed to toSortedSet.
         */
        companion object : Comparator<Location> {

            override fun compare(a: Location, b: Location): Int {
                // Lower accuracy values rank first, and equal accuracy puts the newer time first.
                // Example: accuracy 5 against 10 gives -1, so the 5 m fix leads; both at 5 with
                // times 2000 and 1000 gives -1 for the 2000 one. Equal accuracy and equal time
                // fall to 1, so no two locations compare as equal and a sorted set keeps all of
                // them.
                return when {
                    // return the most accurate location, if none, take the most recent one
                    a.accuracy < b.accuracy -> -1
                    b.accuracy < a.accuracy -> 1
                    b.time < a.time -> -1
                    else -> 1
                }
            }
        }
    }

    /**
     * This is set by the registerObserver extension and cleared by unregisterReceiver, and it
     * holds at most one receiver per manager.
     */
    internal var receiver: LocationBroadcastReceiver? = null

    // use for location lookups
    private var handlerThread: HandlerThread? = null

    /**
     * Observers of individual locations, exposed as the Observable's observers and called from
     * MainLocationListener.onLocationChanged.
     */
    override val observers = Observers<(Location) -> Unit>()

    // observers for changes on location providers status
    internal val locationObservers = Observers<(Boolean, Boolean, Boolean) -> Unit>()

    // subscribe to all providers
    private val mainLocationListener = MainLocationListener()

    // registered `LocationProvider`s
    internal val providers = CopyOnWriteArraySet<LocationProvider>()

    // Locations collected to get the best match, we store up to `maxLocations`
    private var locations = CopyOnWriteArraySet<Location>()

    // true if we are running
    var isRunning = false
        /**
         * Only startProviders and stop change this. It gates start and decides whether addProvider
         * and the RHMI_LOCATION_PROVIDER callbacks touch the providers.
         */
        private set

    // Run the starting procedures on all providers
    fun start() {
        // A start while already running is ignored, so providers are not asked for updates twice.
        if (!isRunning) {
            startProviders()
        }
    }

    // Run the stopping procedures on all providers
    fun stop() {
        // This runs whatever isRunning is. The listener added in addProvider is not detached here,
        // so a later start resumes delivery through it.
        providers.forEach {
            it.removeUpdates()
        }
        // quitSafely lets already due messages finish before the looper ends. Clearing the field
        // makes the next getLooper start a new thread.
        handlerThread?.quitSafely()
        handlerThread = null
        isRunning = false
    }

    // Adds a Location to the available locations.
    @Synchronized
    fun addLocation(location: Location) {
        // Once the set is full, keep only the fresh locations, at most half of maxLocations.
        if (locations.size >= maxLocations) {
            // A new set is filled and then swapped in, rather than removing from the live one, so
            // the unsynchronized getSortedLocations sees either the whole old set or the whole new
            // one.
            val locationsTemp = CopyOnWriteArraySet<Location>()
            // Iteration follows insertion order, so the oldest locations that are still fresh are
            // the ones kept. Example: maxLocations 10, lifetime 60000 ms, ten stored with seven
            // under 60 s old: the first five of those seven are kept and the new one is added,
            // leaving six.
            for (storedLocation in locations) {
                // Check if they are still fresh
                if (System.currentTimeMillis() - storedLocation.time < maxLocationLifetime) {
                    locationsTemp.add(storedLocation)
                    if (locationsTemp.size == maxLocations / 2) {
                        break
                    }
                }
            }
            locations = locationsTemp
        }
        // The new location is added after any trimming, so right after a trim the set holds at
        // most maxLocations / 2 + 1 entries.
        locations.add(location)
    }

    // Requests updates from all registered `LocationProvider`s.
    private fun startProviders() {
        // Each call asks getLooper, so the first provider starts the HandlerThread and the rest
        // share its looper. isRunning becomes true afterwards even when no provider is registered.
        providers.forEach {
            it.requestUpdates(
                locationRequestType,
                locationRequestInterval,
                locationRequestDisplacementMeters,
                getLooper()
            )
        }
        isRunning = true
    }

    // Add a `LocationProvider` to the available providers
    fun addProvider(locationProvider: LocationProvider) {
        // The listener is attached even while stopped, so a later start only has to request
        // updates.
        locationProvider.addLocationListener(mainLocationListener)
        providers.add(locationProvider)
        // While running, a new provider starts at once with the same type, interval and
        // displacement as the others.
        if (isRunning) {
            locationProvider.requestUpdates(
                locationRequestType,
                locationRequestInterval,
                locationRequestDisplacementMeters,
                getLooper()
            )
        }
    }

    /**
     * Create a sorted set from [locations], however if it's empty, the locations of all
     * [providers] are sorted instead.
     *
     * @return [SortedSet] of the currently best locations.
     */
    fun getSortedLocations(): SortedSet<Location> {
        // Stored locations take precedence. Only when none are stored are the providers' current
        // locations ranked instead, and with no providers the result is empty.
        return if (locations.isNotEmpty()) {
            locations.toSortedSet(LocationComparator)
        } else {
            providers.asSequence().mapNotNull { it.location }.toSortedSet(LocationComparator)
        }
    }

    // get our Looper, shared for all providers, a new HandlerThread is started when needed
    fun getLooper(): Looper {
        // HandlerThread.getLooper returns null before the thread starts or after it ends, and that
        // null falls through to creating a new thread.
        handlerThread?.looper?.let {
            return it
        }
        return HandlerThread("LocationManagerHandlerThread").let {
            handlerThread = it
            // The thread must start before looper is read, because HandlerThread.getLooper waits
            // until the started thread has prepared its looper.
            it.start()
            it.looper
        }
    }

    /**
     * Get the latest known [Location] by all [providers] registered in this [LocationManager],
     * sorted by most accurate location and most fresh one, when this manager is running, this
     * should update itself as soon as a provider emits a new `location`.
     *
     * @return get the currently best registered [Location], null if no locations were registered.
     */
    fun getLatestLocation(): Location? {
        // Returns the first element by LocationComparator, meaning the most accurate and then the
        // newest. It is null only when neither the stored locations nor the providers yield any.
        return getSortedLocations().firstOrNull()
    }

    /**
     * Reads whether the gps, network and passive providers are enabled and reports it to
     * [observer], inside [notifyScope] if given, or to all [locationObservers] if no [observer]
     * is given.
     *
     * @param context used to obtain the [android.location.LocationManager] system service.
     */
    fun notifyProviderChanged(
        context: Context,
        notifyScope: CoroutineScope? = null,
        observer: ((Boolean, Boolean, Boolean) -> Unit)? = null
    ) {
        // The safe cast means that if the service is missing or of another type, all three states
        // below read false.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager

        val gpsIsEnabled = locationManager?.let {
            it.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        } ?: false

        val networkIsEnabled = locationManager?.let {
            it.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
        } ?: false

        val passiveIsEnabled = locationManager?.let {
            it.isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER)
        } ?: false

        fun notifyObserver(
            gpsIsEnabled: Boolean,
            networkIsEnabled: Boolean,
            passiveIsEnabled: Boolean,
            observer: (Boolean, Boolean, Boolean) -> Unit
        ) {
            observer(
                gpsIsEnabled,
                networkIsEnabled,
                passiveIsEnabled
            )
        }

        // There are three paths. With an observer and a scope, the observer is called in a
        // coroutine launched there. With an observer and no scope, it is called at once on the
        // caller's thread. With no observer, every registered status observer is notified and
        // notifyScope goes unused.
        if (observer != null) {
            if (notifyScope != null) {
                notifyScope.launch { notifyObserver(gpsIsEnabled, networkIsEnabled, passiveIsEnabled, observer) }
            } else {
                notifyObserver(gpsIsEnabled, networkIsEnabled, passiveIsEnabled, observer)
            }
        } else {
            locationObservers.notifyEachObserver {
                notifyObserver(
                    gpsIsEnabled, networkIsEnabled, passiveIsEnabled, it
                )
            }
        }
    }

    /**
     * Unregisters the [LocationBroadcastReceiver] of this manager, if any.
     *
     * @param context whose application context the receiver was registered on.
     */
    fun unregisterReceiver(context: Context) {
        // An IllegalStateException from unregistering is swallowed, and the field is cleared
        // either way, so the next registerObserver creates and registers a new receiver.
        receiver?.let {
            try {
                context.applicationContext.unregisterReceiver(it)
            } catch (e: IllegalStateException) {
                // ignored
            }
            receiver = null
        }
    }
}
