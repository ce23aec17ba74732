/*
 * Keeps the map's car-finder markers and the current search selection in step with the car finder
 * manager. Map callbacks registered at construction only act while `active`, which `onCreate` sets
 * and `onDestroy` clears. `onCreate` also reloads the car-finder POIs and collects the manager's
 * `pois` flow into `updateCarFinderPois`, which rebuilds the view models and replaces the map's
 * POIs. A selection list, either a dropped pin or chosen POIs, lives in `poiViewModels` and is
 * dropped when the map reports no selection. Vehicle refreshes run in `viewModelScope` and end in
 * either shown vehicles or an error banner.
 */
package uk.co.obtenix.mybentley.navigation.search.searchbar.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.errorhandling.UnknownAppError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.carfinder.domain.showCarFinderNotification
import uk.co.obtenix.mybentley.navigation.detailcard.ui.viewmodel.POIDetailsCardViewModel
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.POIViewModelFactory
import uk.co.obtenix.mybentley.navigation.poi.data.model.CarFinderPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.SimplePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringResource
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

class SearchBarViewModel(
    val mapViewViewModel: MapViewViewModel,
    val navigationContext: NavigationContext,
    private val poiViewModelFactory: POIViewModelFactory
) : AndroidViewModel() {
    /**
     * The details card gets `getPOIListForSelection` to find the list that a selected POI belongs
     * to.
     */
    val detailsCardViewModel = POIDetailsCardViewModel(mapViewViewModel, this::getPOIListForSelection)

    init {
        // These handlers are registered in the constructor, before `onCreate`. The `active` check
        // makes them ignore map events outside the created lifecycle.
        mapViewViewModel.onDropMarker(viewModelScope) {
            if (active) applyPoiViewModels(it)
        }
        mapViewViewModel.onLongPress(viewModelScope) {
            if (active) dropPinAt(it)
        }
        mapViewViewModel.onPOIViewModelsChanged(viewModelScope) {
            if (active) onPoiViewModelsChanged(it)
        }
    }

    /**
     * `requestRefresh` emits only `true` here.
     */
    val mutableRefreshEvents = MutableSharedFlow<Boolean>()
    val refreshEvents = mutableRefreshEvents.asSharedFlow()

    var active = false
    /**
     * This holds the `pois` collection started in `onCreate`, so `onDestroy` can cancel it.
     */
    var collectJob: Job? = null

    /**
     * The lock is used only by `onPoiViewModelsChanged`, so its check and clear of `poiViewModels`
     * happen together.
     */
    private val lock = Object()
    private var carFinderViewModels = emptyList<POIViewModel>()
    /**
     * This is the current selection list set by `applyPoiViewModels`. It is null when there is no
     * selection.
     */
    var poiViewModels: List<POIViewModel>? = null

    /**
     * For a vehicle, this returns every car-finder model of kind VEHICLE. For a dropped pin, it
     * returns the current selection list, which may be null. Any other kind yields a one-element
     * list of the POI itself.
     */
    private fun getPOIListForSelection(poiViewModel: POIViewModel): List<POIViewModel>? {
        return when (poiViewModel.pointOfInterest.kind) {
            PointOfInterest.Kind.VEHICLE -> poiViewModelsOfKinds(poiViewModel.pointOfInterest.kind)
            PointOfInterest.Kind.DROPPED_PIN -> poiViewModels
            else -> listOf(poiViewModel)
        }
    }

    /**
     * This searches only the car-finder models, never the selection list. Passing no kinds gives
     * an empty list.
     */
    fun poiViewModelsOfKinds(
        vararg kinds: PointOfInterest.Kind
    ): List<POIViewModel> = carFinderViewModels.filter {
        it.pointOfInterest.kind in kinds
    }

    suspend fun requestRefresh() {
        mutableRefreshEvents.emit(true)
    }

    fun applyPoiViewModels(poiViewModels: List<POIViewModel>) {
        // An empty list changes nothing. Otherwise the first element is selected, so for [a, b]
        // the list is stored and a becomes the selection.
        poiViewModels.firstOrNull()?.let { poiViewModel ->
            this.poiViewModels = poiViewModels
            mapViewViewModel.replacePOIViewModelsWithSelection(poiViewModels, poiViewModel)
            mapViewViewModel.refreshMarkers()
        }
    }

    /**
     * The id embeds the coordinate's string form, so pins at different coordinates get distinct
     * ids. The one-element list makes the new pin the selection.
     */
    fun dropPinAt(coordinate: Coordinate) {
        applyPoiViewModels(
            listOf(
                POIViewModel(
                    SimplePointOfInterest(
                        kind = PointOfInterest.Kind.DROPPED_PIN,
                        uniqueId = "DroppedPin$coordinate",
                        coordinate = coordinate,
                        name = getStringResource(R.string.dropped_pin),
                        address = null
                    ),
                    navigationContext = navigationContext
                )
            )
        )
    }

    fun onPoiViewModelsChanged(poiViewModelsChange: MapViewViewModel.POIViewModelsChange) {
        synchronized(lock) {
            // This acts only when the map lost its selection while a selection list is still held.
            // A repeated null-selection change does nothing, because `poiViewModels` is already
            // null.
            if (poiViewModelsChange.selectedPOIViewModel == null && poiViewModels != null) {
                poiViewModels = null
                mapViewViewModel.clearPOIViewModels()
                reloadCarFinderPois()
            }
        }
    }

    /**
     * `showVehicles` runs at once with the existing models. The launched refresh shows vehicles
     * again only if it succeeds.
     */
    fun refreshAndShowVehicles(presenting: UIPresenting?) {
        refreshVehiclePositions(presenting)
        showVehicles()
    }

    fun refreshVehiclePositions(presenting: UIPresenting?) {
        viewModelScope.launch {
            val refreshResult = navigationContext.carFinderManager
                .refresh2(RefreshTrigger.UserInitiated)

            L.logDebug {
                "refreshed with: refreshResult = [${refreshResult}]"
            }

            // On failure, the result's error is used, falling back to `UnknownAppError`.
            // With a null `presenting`, no banner appears.
            if (refreshResult.state == RefreshResult.State.SUCCESS) {
                navigationContext.showCarFinderNotification(presenting)
                reloadCarFinderPois()
                showVehicles()
            } else {
                val summary = getStringResource(R.string.vehicle_position_refresh_failed)
                val sdkError = refreshResult.error() ?: UnknownAppError
                presenting?.presentSdkError(
                    title = summary,
                    error = sdkError,
                    group = BannerGroup.NAVIGATION
                )
            }
        }
    }

    fun updateCarFinderPois(elements: List<CarFinderPointOfInterest>) {
        // While inactive, input is dropped and `carFinderViewModels` keeps its previous list.
        if (active) {
            carFinderViewModels = elements.map { poiViewModelFactory.createViewModel(it) }
            mapViewViewModel.replacePOIViewModels(carFinderViewModels)
        }
    }

    fun reloadCarFinderPois(
        elements: List<CarFinderPointOfInterest> = navigationContext.carFinderManager.collectElements()
    ) {
        updateCarFinderPois(elements)
    }

    fun showVehicles() {
        mapViewViewModel.zoomToMarkers(
            carFinderViewModels.filter { it.pointOfInterest.kind == PointOfInterest.Kind.VEHICLE },
            false
        )
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // `active` must be set before reloading, because `updateCarFinderPois` ignores elements
        // while inactive.
        active = true
        reloadCarFinderPois()
        collectJob = viewModelScope.launch {
            navigationContext.carFinderManager.pois.collect {
                updateCarFinderPois(it)
            }
        }
        detailsCardViewModel.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Clearing `active` first makes any callback or update arriving during teardown a no-op.
        active = false
        collectJob?.cancel()
        detailsCardViewModel.onDestroy(owner)
        super.onDestroy(owner)
    }
}
