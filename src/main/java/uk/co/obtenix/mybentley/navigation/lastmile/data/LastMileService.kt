/*
 * Decides when to remind the user about a chosen destination after a vehicle is reported
 * unavailable, and shows a notification that opens last-mile navigation. setDestination keeps the
 * destination in a bindable and caches its address or looks it up. onVehicleAvailabilityChanged
 * checks the preference, origin and destination, and triggerIfInRange checks the distance. The
 * address then comes from the cache or a fresh lookup before the notification is built. All of
 * this state lives in the singleton and is shared by every caller.
 */
package uk.co.obtenix.mybentley.navigation.lastmile.data

import android.content.Context
import android.util.LruCache
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.Navigation
import uk.co.obtenix.mybentley.common.domain.NavigationLastMile
import uk.co.obtenix.mybentley.common.domain.UserfacingAppIntent
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.navigation.map.di.AddressManagerFactory
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.coordinateToString
import uk.co.obtenix.mybentley.push.Notification
import uk.co.obtenix.mybentley.push.NotificationInformation
import uk.co.obtenix.mybentley.push.NotificationPresenter
import uk.co.obtenix.mybentley.util.DrawableUtil
import uk.co.obtenix.mybentley.util.kotlin.distanceTo
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.kotlin.formattedAddress

object LastMileService {

    private const val MAX_CACHE_ENTRIES = 10

    private var lastNotification: Notification? = null

    /**
     * Created on first use of this object, so ApplicationContextProvider must already supply a
     * context by then.
     */
    private val addressManager: AddressManager = AddressManagerFactory.createAddressManager(getAppContext())

    /**
     * Holds up to ten addresses keyed by coordinate and drops the least recently used first;
     * setDestination and onAddressResolved fill it, and triggerIfInRange reads it.
     */
    private val addressCache = LruCache<Coordinate, ResolvedAddress?>(MAX_CACHE_ENTRIES)

    /**
     * Only the latest destination is kept; when it is null, no reminder can fire.
     */
    private val selectedDestination: MutableBindable<Destination?> = mutableBindableOf(null)

    class Destination(val coordinate: Coordinate, val address: ResolvedAddress?, val vin: String)

    fun setDestination(destination: Destination?) {
        L.logDebug { "onDestinationChanged() called with: destination = [$destination]" }
        selectedDestination.value = destination
        // Clearing the destination skips caching, and earlier cache entries remain.
        if (destination == null) return
        // An address that already formats to non-blank text is cached directly, with no lookup.
        if (!destination.address?.formattedAddress.isNullOrBlank()) {
            addressCache.put(destination.coordinate, destination.address)
            return
        }
        addressManager.decodeCoordinate(destination.coordinate, 1) { result ->
            onAddressResolved(destination = destination, callbackResult = result)
        }
    }

    private fun onAddressResolved(destination: Destination, callbackResult: Result<List<ResolvedAddress>, *>) {
        L.logDebug { "decodeCoordinate with result %s".format(callbackResult) }
        // Only the first returned address is used; a failure or an empty list leaves the cache
        // unchanged.
        val address = when (callbackResult) {
            is Success -> callbackResult.result.firstOrNull()
            is Failure -> null
        }
        if (address != null) {
            addressCache.put(destination.coordinate, address)
        }
    }

    fun onVehicleAvailabilityChanged(available: Boolean, origin: Coordinate?) {
        L.logDebug { "onVehicleAvailabilityChanged() called with: available = [$available], origin = [$origin]" }
        val isLastMileEnabled = Preferences.Navigation.lastMileNotificationEnabled.value

        // When no origin is given, this falls back to LocationProvider's coordinate, which can
        // also be null.
        val originCoordinate = origin ?: LocationProvider.coordinate
        val destination = selectedDestination.value
        // Order matters: a disabled preference blocks everything, including cancelling, and an
        // available vehicle cancels before origin or destination are checked.
        when {
            !isLastMileEnabled -> L.logDebug { "onVehicleAvailabilityChanged: LastMile is disabled" }
            available -> cancelNotification()
            originCoordinate == null -> L.logWarn { "onVehicleAvailabilityChanged: Cannot trigger last mile, no user position was found." }
            destination == null -> L.logWarn { "onVehicleAvailabilityChanged(): Cannot trigger last mile, there is no current destination" }
            else -> triggerIfInRange(originCoordinate, LastMileEvent(destination.coordinate, destination.vin))
        }
    }

    fun triggerIfInRange(origin: Coordinate, lastMileEvent: LastMileEvent) {
        val distance = lastMileEvent.destination.distanceTo(origin)
        // Outside 100 to 1500 inclusive nothing happens; e.g. 99.9 or 1500.1 returns early, while
        // 100 and 1500 both go on.
        if (distance !in 100f..1500f) return
        val cachedAddress = addressCache[lastMileEvent.destination]?.formattedAddress
        // A cached address with non-blank formatted text avoids a lookup; otherwise the
        // notification waits for the address to be resolved.
        if (cachedAddress.isNullOrBlank()) resolveAddressForEvent(lastMileEvent) else showLastMileNotification(lastMileEvent, cachedAddress)
    }

    fun resolveAddressForEvent(lastMileEvent: LastMileEvent) {
        addressManager.decodeCoordinate(lastMileEvent.destination, 1) { result ->
            onAddressForEvent(lastMileEvent, result)
        }
    }

    private fun onAddressForEvent(event: LastMileEvent, result: Result<List<ResolvedAddress>, *>) {
        L.logDebug { "decodeCoordinate with result $result" }
        // Falls back to the coordinate's text form when the lookup fails, returns nothing or
        // formats to null, so a notification is shown once the callback runs; this address is not
        // cached.
        val address = when (result) {
            is Success -> result.result.firstOrNull()?.formattedAddress
            is Failure -> null
        } ?: event.destination.coordinateToString()
        showLastMileNotification(event, address)
    }

    fun showLastMileNotification(lastMileEvent: LastMileEvent, formattedAddress: String) {
        cancelNotification()
        val contentTitle = getAppString(R.string.v6)
        val contentText = getAppString(R.string.t6, formattedAddress)
        val navigationEvent = buildNavigationEvent(lastMileEvent)
        // The id is the same on every call, and both the tap action and the button carry
        // the same navigation event.
        val notificationInformation = NotificationInformation(
            notificationID = 685098123,
            notificationTitle = contentTitle,
            notificationMessage = contentText,
            notificationChannelId = "notification_channel_navigation",
            showInForeground = true,
            isError = false,
            mainIntent = navigationEvent,
            actionIntent = UserfacingAppIntent(
                label = getAppString(R.string.u6),
                appIntent = navigationEvent,
                icon = R.mipmap.a,
            ),
            foregroundNotificationGroup = BannerGroup.LAST_MILE,
            notificationLargeIcon = DrawableUtil.loadDrawable(getAppContext(), R.drawable.C0),
        )
        // Kept for cancelNotification, which acts only once a notification has been created.
        lastNotification = NotificationPresenter.createNotification(ApplicationContextProvider.applicationContext, notificationInformation)
    }

    fun getLastMileTitle() = getAppString(R.string.K6)

    fun getAppContext(): Context = ApplicationContextProvider.applicationContext

    /**
     * The event is serialized to a JSON string and nested inside a logged-in navigation event.
     */
    fun buildNavigationEvent(lastMileEvent: LastMileEvent) = AppNavigationEvent(
        LoggedIn(
            Navigation(
                NavigationLastMile(lastMileEvent.serialize().toString()),
            ),
        ),
    )

    fun cancelNotification() {
        lastNotification?.let {
            NotificationPresenter.hideNotification(getAppContext(), it)
        }
    }
}
