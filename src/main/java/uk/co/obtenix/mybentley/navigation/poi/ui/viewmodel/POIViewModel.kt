/*
 * Presents one point of interest to the UI by deriving bindable values for its coordinate,
 * address, display name, distance from the user and vehicle capability, and builds localized
 * banner texts from the formatted name. The save and delete methods launch coroutines on this
 * object's own scope and call the favourite or my-destination manager. On success they write the
 * returned point, or null after a delete, into favoritePoi or myDestinationPoi, then show feedback
 * through the optional UIPresenting; failures carrying a null error show nothing. The address
 * bindable is observed from construction and loaded in onCreate, and each resolved address is
 * written back into the point, which feeds the name fallback chain. Two instances are equal when
 * their points share a key.
 */
package uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.mutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.valueBindable
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.extensions.toDestination
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.manager.NavFailure
import uk.co.obtenix.mybentley.navigation.manager.NavSingleResult
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.MyDestinationsError
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.MyDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.observables.createAddressBindable
import uk.co.obtenix.mybentley.observables.createFormattingBindable
import uk.co.obtenix.mybentley.observables.createValueFormattingBindable
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.distanceTo
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser
import uk.co.obtenix.mybentley.util.kotlin.toCoordinate
import uk.co.obtenix.mybentley.vehicle.isAnyVehicleFlagged
import uk.co.obtenix.mybentley.vehicle.isMib2Vehicle
import uk.co.obtenix.mybentley.vehicle.isMib3Vehicle
import uk.co.obtenix.mybentley.vehicle.userFacingVehicleTitle

@SuppressLint("UseCompatLoadingForDrawables")
open class POIViewModel(val pointOfInterest: PointOfInterest, val navigationContext: NavigationContext) : AndroidViewModel(), CoroutineScope {
    /**
     * A SupervisorJob keeps one failed save or delete coroutine from cancelling the others started
     * on this scope.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Every launch in this class runs on this context, so all of them share the supervisor job.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    /**
     * Resolved lazily on first access from the application context resources, with a null theme;
     * secondaryIcon below resolves the same resource id.
     */
    val primaryIcon: Drawable by lazy {
        ApplicationContextProvider.applicationContext.resources.getDrawable(pointOfInterest.markerIconRes(), null)
    }
    val secondaryIcon: Drawable by lazy {
        ApplicationContextProvider.applicationContext.resources.getDrawable(pointOfInterest.markerIconRes(), null)
    }

    /**
     * Uses the active marker resource for this point and is likewise built only on first access.
     */
    val favoriteIcon: Drawable by lazy {
        ApplicationContextProvider.applicationContext.resources.getDrawable(pointOfInterest.activeMarkerIconRes(), null)
    }

    val coordinate = valueBindable { pointOfInterest.coordinate }
    /**
     * Starts from the point's already resolved address, if any, and resolves the coordinate
     * through the address manager when loaded.
     */
    val address = createAddressBindable("POI Address", navigationContext.addressManager, coordinate as ValueBindable<Coordinate?>, pointOfInterest.resolvedAddress)

    // Copies a newly resolved address back into the point of interest
    private val addressObserver: () -> Unit = {
        address.resolvedAddress?.let { pointOfInterest.updateResolvedAddress(it) }
    }

    /**
     * Falls back in order through the point's own name, the resolved street, city and country,
     * then an empty string; a nameless point whose address has a city but no street shows the
     * city.
     */
    val name = createFormattingBindable {
        pointOfInterest.name ?: address.resolvedAddress?.getValue(ResolvedAddress.Key.street) ?: address.resolvedAddress?.getValue(ResolvedAddress.Key.city)
        ?: address.resolvedAddress?.getValue(ResolvedAddress.Key.country) ?: ""
    }
    /**
     * For the MY_LOCATION kind the text is always empty. Otherwise it recomputes when the location
     * or the unit preference changes: the current location becomes a coordinate, the distance to
     * this point is wrapped as metres and formatted in the chosen unit system. With no known
     * location the value is null.
     */
    val distance = if (pointOfInterest.kind != PointOfInterest.Kind.MY_LOCATION) {
        createValueFormattingBindable(
            navigationContext.locationProvider.locationBindable, Preferences.measurementUnitSystem,
            transform = {
                DistanceFormatter(it).getFormattedValueWithUnit(17)
            },
            getter = {
                navigationContext.locationProvider.locationBindable.value?.toCoordinate()?.let { currentCoordinate ->
                    coordinate.value.distanceTo(currentCoordinate)?.let {
                        DistanceMeasurement(it.toDouble(), DistanceUnit.METER)
                    }
                }
            }
        )
    } else createFormattingBindable { "" }

    /**
     * Recomputed whenever the session's isVehicleNearby changes; the !! makes a null value there
     * throw when the bindable is evaluated.
     */
    val vehicleNearby = valueBindable(navigationContext.userAccount.session.isVehicleNearby) {
        navigationContext.userAccount.session.isVehicleNearby.value!!
    }

    /**
     * The only input to equals and hashCode.
     */
    val key = pointOfInterest.key

    /**
     * Holds the point when it already is a MyDestinationPointOfInterest or the manager reports its
     * destination form as one, otherwise null; saveAsMyDestination sets it and deleteMyDestination
     * clears it.
     */
    val myDestinationPoi = mutableBindable(
        if (pointOfInterest is MyDestinationPointOfInterest || navigationContext.myDestinationManager.isDestinationSaved(pointOfInterest.toDestination())) pointOfInterest else null
    )
    /**
     * Same rule for favourites; saveAsFavorite sets it and deleteFavorite clears it.
     */
    val favoritePoi = mutableBindable(
        if (pointOfInterest is FavoritePointOfInterest || navigationContext.myDestinationManager.isFavorite(pointOfInterest.toDestination())) pointOfInterest else null
    )

    /**
     * Shown by deleteMyDestination on success. With a vehicle nearby the text also lists all
     * vehicle names, otherwise the mixed variant is used when vehicleAvailable is true, else the
     * plain one.
     */
    val myDestinationTitle
        get() = run {
            val name = name.format() ?: ""
            if (vehicleNearby.value) localizedString(R.string.poi_delete_my_destination_success_vehicles, name, buildVehicleNames()) else {
                if (vehicleAvailable.value) {
                    localizedString(R.string.poi_delete_my_destination_success_mixed, name)
                } else localizedString(R.string.poi_delete_my_destination_success, name)
            }
        }

    val saveMyDestinationError
        get() = localizedString(R.string.poi_save_my_destination_error, name.format() ?: "")

    /**
     * Same three-way choice as myDestinationTitle but with the save texts; shown by
     * saveAsMyDestination on success.
     */
    val navigationTitle
        get() = run {
            val name = name.format() ?: ""
            if (vehicleNearby.value) localizedString(R.string.poi_save_my_destination_success_vehicles, name, buildVehicleNames()) else {
                if (vehicleAvailable.value) {
                    localizedString(R.string.poi_save_my_destination_success_mixed, name)
                } else localizedString(R.string.poi_save_my_destination_success, name)
            }
        }

    /**
     * Like the other text getters, this rebuilds its string on every read, so the name reflects
     * any address resolved since construction.
     */
    val favoriteAlreadyExists
        get() = localizedString(R.string.poi_favorite_already_exists, name.format() ?: "")

    val deleteFavoriteError
        get() = localizedString(R.string.poi_delete_favorite_error, name.format() ?: "")

    val deleteFavoriteSuccess
        get() = localizedString(R.string.poi_delete_favorite_success, name.format() ?: "")

    val saveFavoriteError
        get() = localizedString(R.string.poi_save_favorite_error, name.format() ?: "")

    val saveFavoriteSuccess
        get() = localizedString(R.string.poi_save_favorite_success, name.format() ?: "")

    /**
     * True when some vehicle is flagged and either the fleet is not purely MIB3 or a vehicle is
     * nearby. A fleet of only MIB3 vehicles with one flagged therefore needs vehicleNearby, while
     * any fleet containing a MIB2 vehicle passes without it. A null vehicle list gives false.
     */
    val canNavigateToVehicle = valueBindable(navigationContext.vehicleManager.vehicleList, vehicleNearby) {
        val vehicles = navigationContext.vehicleManager.vehicles
        if (vehicles != null) {
            val supported = vehicles.isMib3Vehicle && !vehicles.isMib2Vehicle
            (vehicles.isAnyVehicleFlagged() && (!supported || vehicleNearby.value))
        } else false
    }

    /**
     * True only for a mixed fleet holding both MIB3 and MIB2 vehicles; a null list gives false.
     */
    val vehicleAvailable = valueBindable(navigationContext.vehicleManager.vehicleList) {
        val vehicles = navigationContext.vehicleManager.vehicles
        (vehicles != null) && vehicles.isMib3Vehicle && vehicles.isMib2Vehicle
    }

    /**
     * Must follow the address initializer, since property initializers and init blocks run in
     * declaration order; from here each change to address runs addressObserver.
     */
    init {
        observe(address, callback = addressObserver)
    }

    val buildAddMyDestinationError
        get() = localizedString(R.string.poi_add_my_destination_error, name.format() ?: "")

    /**
     * Only triggers the point's own loadable; results arrive through it, not through this model.
     */
    fun loadPoiDetails() {
        pointOfInterest.detailsLoadable.load(null)
    }

    fun loadPoiAddress() {
        address.load(null)
    }

    /**
     * DestinationAlreadyExists gets its own feedback, a null error is silent and any other error
     * goes to presentSdkError. A NavSingleResult replaces favoritePoi with the stored point, and
     * any other result type is only logged. With a null presenting the state still updates but
     * nothing is shown.
     */
    fun saveAsFavorite(presenting: UIPresenting?) {
        launch {
            navigationContext.favoritePOIManager.saveFavoriteResult(pointOfInterest).also { result ->
                L.logDebug { "saveAsFavorite: result=$result" }
                when (result) {
                    is NavFailure<*> -> {
                        when (val error = result.error) {
                            MyDestinationsError.DestinationAlreadyExists -> presenting?.presentFeedback(favoriteAlreadyExists, BannerGroup.NAVIGATION)
                            null -> {
                                // do nothing
                            }
                            else -> presenting?.presentSdkError(saveFavoriteError, error, group = BannerGroup.NAVIGATION)
                        }
                    }
                    is NavSingleResult<*> -> {
                        favoritePoi.value = result.result as PointOfInterest?
                        presenting?.presentFeedback(saveFavoriteSuccess, BannerGroup.NAVIGATION)
                    }
                    else -> L.logDebug { "saveAsFavorite: result=$result is not a valid ResultType!" }
                }
            }
        }
    }

    /**
     * Mirrors saveAsFavorite without the already-exists case, storing the result in
     * myDestinationPoi.
     */
    fun saveAsMyDestination(presenting: UIPresenting?) {
        launch {
            navigationContext.myDestinationPOIManager.addDestination(pointOfInterest).also { result ->
                L.logDebug { "saveAsMyDestination: result=$result" }
                when (result) {
                    is NavFailure<*> -> {
                        when (val error = result.error) {
                            null -> {
                                // do nothing
                            }
                            else -> presenting?.presentSdkError(saveMyDestinationError, error, group = BannerGroup.NAVIGATION)
                        }
                    }
                    is NavSingleResult<*> -> {
                        myDestinationPoi.value = result.result as PointOfInterest?
                        presenting?.presentFeedback(navigationTitle, BannerGroup.NAVIGATION)
                    }
                    else -> L.logDebug { "saveAsMyDestination: result=$result is not a valid ResultType!" }
                }
            }
        }
    }

    /**
     * Builds a geo URI with a 0,0 centre and a query of latitude,longitude(name); for example
     * 51.5, -0.1 named Home gives geo:0,0?q=51.5,-0.1(Home).
     */
    fun openInMapsApp() {
        val geoIntentUri: Uri = Uri.parse(
            String.format(
                "geo:0,0?q=%s,%s(%s)", coordinate.value.latitude, coordinate.value.longitude, name.format()
            )
        )
        val mapIntent = Intent(Intent.ACTION_VIEW)
        mapIntent.data = geoIntentUri
        // NEW_TASK is needed because the intent is started from the application context, not an
        // activity.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val application = ApplicationContextProvider
        // When no installed activity handles the intent, nothing happens.
        if (mapIntent.resolveActivity(application.applicationContext.packageManager) != null) {
            startShareChooser(application.applicationContext, mapIntent)
        }
    }

    /**
     * Joins the user-facing titles with joinToString's default comma-and-space separator, or
     * returns null when the manager has no vehicle list.
     */
    fun buildVehicleNames(): String? {
        return navigationContext.vehicleManager.vehicles?.joinToString { vehicle ->
            vehicle.bentleyVehicle.userFacingVehicleTitle()
        }
    }

    /**
     * Only the keys are compared, so two models for the same point are equal whatever their other
     * state, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is POIViewModel) false else {
            other.key == pointOfInterest.key
        }
    }

    override fun hashCode(): Int {
        return pointOfInterest.key.hashCode()
    }

    /**
     * The address load starts after the superclass handling, when the lifecycle owner is created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        address.load(null)
    }

    /**
     * Deletes the stored favourite if one was saved, else the original point. Any non-failure
     * result, not only NavSingleResult, clears favoritePoi and shows the success banner.
     */
    fun deleteFavorite(presenting: UIPresenting?) {
        launch {
            navigationContext.favoritePOIManager.deleteFavorite(favoritePoi.value ?: pointOfInterest).also { result ->
                L.logDebug { "deleteFavorite: result=$result" }
                when (result) {
                    is NavFailure<*> -> {
                        when (val error = result.error) {
                            null -> {
                                // do nothing
                            }
                            else -> presenting?.presentSdkError(deleteFavoriteError, error, group = BannerGroup.NAVIGATION)
                        }
                    }
                    else -> {
                        favoritePoi.value = null
                        presenting?.presentFeedback(deleteFavoriteSuccess, BannerGroup.NAVIGATION)
                    }
                }
            }
        }
    }

    /**
     * Same flow as deleteFavorite for my destinations; its error banner uses
     * buildDeleteMyDestinationError.
     */
    fun deleteMyDestination(presenting: UIPresenting?) {
        launch {
            navigationContext.myDestinationPOIManager.deleteDestination(myDestinationPoi.value ?: pointOfInterest).also { result ->
                L.logDebug { "deleteMyDestination: result=$result" }
                when (result) {
                    is NavFailure<*> -> {
                        when (val error = result.error) {
                            null -> {
                                // do nothing
                            }
                            else -> presenting?.presentSdkError(buildDeleteMyDestinationError, error, group = BannerGroup.NAVIGATION)
                        }
                    }
                    else -> {
                        myDestinationPoi.value = null
                        presenting?.presentFeedback(myDestinationTitle, BannerGroup.NAVIGATION)
                    }
                }
            }
        }
    }

    /**
     * Formats the name anew on each call, so the output follows the current address resolution.
     */
    override fun toString() = "name: [${name.format()}], coordinate: [${coordinate.value}]"

    /**
     * Being a getter, it can be declared after its use in deleteMyDestination without any
     * initialization-order concern.
     */
    val buildDeleteMyDestinationError: String
        get() = localizedString(R.string.poi_delete_my_destination_error, name.format() ?: "")
}
