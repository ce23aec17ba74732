/*
 * Keeps the state behind a map screen and publishes each change as an immutable snapshot on shared
 * flows that views subscribe to through the on… methods. That state is the stored POI view models,
 * the selected POI, the map circles and the markers to frame. Mutators update these fields,
 * guarding the POI and circle lists with their own locks, then emit a new change object. Each flow
 * replays its latest value, so a view that subscribes after an emit still gets the current state.
 * Construction emits the starting POI, circle and camera values, so a view has a position before
 * any caller acts.
 */
package uk.co.obtenix.mybentley.navigation.map.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.map.data.getCurrentCountryCoordinateBounds
import uk.co.obtenix.mybentley.navigation.model.toCoordinates
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.util.kotlin.addIfNotNull
import uk.co.obtenix.mybentley.util.kotlin.coordinateOrThrow
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Base view model for screens that show a map with markers.
 */
open class MapViewViewModel(
    val navigationContext: NavigationContext
) : AndroidViewModel() {

    companion object {
        // fallback coordinate when no other position is available
        val defaultCoordinate = coordinateOrThrow(53.105929, -2.471698)
    }

    /**
     * Compared only by key in setSelectedPOI, and cleared when replacePOIViewModels stores a list
     * that no longer contains it.
     */
    private var selectedPOI: POIViewModel? = null

    /**
     * Set by zoomToMarkers and read by the init block when it picks the first viewport.
     */
    private var includeUserPosition = false
    private var withAnimation = false

    /**
     * Each flow has a replay of one, so a late collector receives the latest change at once;
     * mutators use tryEmit so that none of them suspends. A collector still busy with the last POI
     * change would make tryEmit fail and lose the new one, so that flow drops the older change instead.
     */
    private val viewportChanges = MutableSharedFlow<ViewportChange>(replay = 1)
    private val mapPositionChanges = MutableSharedFlow<MapPositionChange>(replay = 1)
    private val poiViewModelsChanges = MutableSharedFlow<POIViewModelsChange>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val mapCirclesChanges = MutableSharedFlow<MapCirclesChange>(replay = 1)
    private val rotations = MutableSharedFlow<Double>(replay = 1)
    private val tilts = MutableSharedFlow<Double>(replay = 1)
    private val droppedMarkers = MutableSharedFlow<List<POIViewModel>>(replay = 1)
    private val longPresses = MutableSharedFlow<Coordinate>(replay = 1)

    // all available markers: pois and finder
    private var allPOIViewModels: List<POIViewModel> = emptyList()
    /**
     * Entries may be null and are kept through updateMapCircles like any other entry.
     */
    private var mapCircleViewModels: List<MapCircleViewModel?> = emptyList()
    /**
     * Both locks are reentrant, so storePOIViewModels can call retainVisibleMarkers, and through
     * it isPOIVisible, which takes poiLock again while it is already held.
     */
    private val poiLock = ReentrantLock()
    private val mapCircleLock = ReentrantLock()

    var initialZoomMode: InitialZoomMode = InitialZoomMode.MyLocation
    val zoomLevel: MutableBindable<Int> = mutableBindableOf(0)

    /**
     * The view models a viewport change frames; retainVisibleMarkers narrows this list whenever
     * the stored POIs change.
     */
    protected var markers: List<ViewModel> = emptyList()
    var rotateEnabled: Boolean = true
    var tiltEnabled: Boolean = true
    var zoomEnabled: Boolean = true
    val scrollEnabled: Boolean = true

    /**
     * Emits the empty POI list and circle list first, so POI and circle subscribers always start
     * from a snapshot.
     */
    init {
        emitPOIViewModelsChange()
        mapCirclesChanges.tryEmit(
            MapCirclesChange(
                mapCircleViewModels.toList(),
                null
            )
        )
        if (markers.isEmpty() && !includeUserPosition) {
            // With nothing to frame, the start view comes from initialZoomMode: MoveCenter centres
            // on its point with its radius converted to meters, and every other mode falls back to
            // zoomToDefault.
            when (val mode = initialZoomMode) {
                is InitialZoomMode.MoveCenter -> mapPositionChanges.tryEmit(
                    MapPositionChange(
                        MapPosition(
                            center = mode.center,
                            radiusInMeter = mode.radius.convertTo(DistanceUnit.METER),
                            padding = mode.padding
                        ),
                        withAnimation = false
                    )
                )

                else -> zoomToDefault()
            }
        } else {
            // When markers or the user position are requested, the start view frames them instead,
            // with no extra coordinates.
            emitViewportChange(
                viewportChanges,
                markers,
                includeUserPosition,
                emptyList(),
                withAnimation
            )
        }
    }

    fun emitRotation(orientation: Double) {
        rotations.tryEmit(orientation)
    }

    /**
     * The saved position is what zoomToCoordinates uses when there is neither a user position nor
     * any extra coordinate.
     */
    fun saveMapPosition(mapPosition: MapPosition) {
        Preferences.Navigation.lastMapPosition.current = mapPosition
    }

    /**
     * A null selection emits nothing; a non-null one re-emits the current circles, always with a
     * null selected circle.
     */
    fun onCircleSelectionChanged(circleViewModel: MapCircleViewModel?) {
        if (null != circleViewModel) {
            mapCirclesChanges.tryEmit(
                MapCirclesChange(
                    mapCircleViewModels.toList(),
                    null
                )
            )
        }
    }

    /**
     * Emits only when the key changes, so passing a different instance with the same key leaves
     * the selection and the flow untouched.
     */
    fun setSelectedPOI(vm: POIViewModel?) {
        if (selectedPOI?.key != vm?.key) {
            selectedPOI = vm
            emitPOIViewModelsChange()
        }
    }

    /**
     * Only a POIViewModel that is among the stored POIs counts as visible; any other object,
     * including a non-POI marker, returns false. Subclasses may widen this.
     */
    open fun isPOIVisible(zoomObject: Any): Boolean {
        var result: Boolean
        poiLock.withLock {
            result = zoomObject is POIViewModel && allPOIViewModels.contains(zoomObject)
        }
        mapCircleLock.withLock {
            // circles are not checked for visibility
        }
        return result
    }

    /**
     * Moves the map to the user position and the given coordinates, else to the last saved map position,
     * else to the country bounds, else to [defaultCoordinate].
     */
    private fun zoomToCoordinates(
        userPosition: Coordinate?,
        includeCoordinates: List<Coordinate>,
    ) {
        // Both the saved position and the country bounds are read on every call, so the log line
        // can show them even when an earlier branch wins.
        val position = Preferences.Navigation.lastMapPosition.current as MapPosition?
        val bounds =
            getCurrentCountryCoordinateBounds(navigationContext.context)?.toCoordinates()
                ?: emptyList()
        L.logDebug { zoomDefaultLogMessage(userPosition, includeCoordinates, position, bounds) }
        // A known user position frames the user plus the given coordinates. The user flag is set
        // in every viewport branch below as well, so the map side decides how to handle an absent
        // position.
        if (null != userPosition) {
            emitViewportChange(
                viewportChanges,
                emptyList(),
                true,
                includeCoordinates,
                false
            )
        } else if (includeCoordinates.isNotEmpty()) {
            emitViewportChange(
                viewportChanges,
                emptyList(),
                true,
                includeCoordinates,
                false
            )
        } else if (null != position) {
            // The saved position is emitted as-is, without animation, rather than as a set of
            // coordinates to frame.
            mapPositionChanges.tryEmit(MapPositionChange(position, false))
        } else if (bounds.isNotEmpty()) {
            // Country bounds come as a coordinate list, so the viewport is fitted around that
            // whole area.
            emitViewportChange(
                viewportChanges,
                emptyList(),
                true,
                bounds,
                false
            )
        } else {
            emitViewportChange(
                viewportChanges,
                emptyList(),
                true,
                listOf(defaultCoordinate),
                false
            )
        }
    }

    private fun MapViewViewModel.zoomDefaultLogMessage(
        userPosition: Coordinate?,
        includeCoordinates: List<Coordinate>?,
        position: MapPosition?,
        bounds: List<Coordinate>,
    ) = "zoomToDefault() with userPosition = $userPosition, includeCoordinates = $includeCoordinates, lastMapPosition = $position, countryBounds = $bounds"

    /**
     * Empties the POIs and the circles and emits both changes; camera state and the saved position
     * are left as they are.
     */
    open fun reset() {
        clearPOIViewModels()
        clearMapCircles()
    }

    /**
     * Each subscription wraps the source flow in a new shared flow tied to the launched coroutine,
     * which keeps collecting until the caller's scope is cancelled.
     */
    fun onMapPositionChanged(scope: CoroutineScope, collector: FlowCollector<MapPositionChange>) {
        scope.launch { mapPositionChanges.shareInScope(this).collect(collector) }
    }

    fun onPOIViewModelsChanged(scope: CoroutineScope, collector: FlowCollector<POIViewModelsChange>) =
        scope.launch { poiViewModelsChanges.shareInScope(this).collect(collector) }

    fun onRotate(scope: CoroutineScope, collector: FlowCollector<Double>) {
        scope.launch { rotations.shareInScope(this).collect(collector) }
    }

    fun onTilt(scope: CoroutineScope, collector: FlowCollector<Double>) {
        scope.launch { tilts.shareInScope(this).collect(collector) }
    }

    fun onViewportChanged(scope: CoroutineScope, collector: FlowCollector<ViewportChange>) {
        scope.launch { viewportChanges.shareInScope(this).collect(collector) }
    }

    fun onDropMarker(scope: CoroutineScope, collector: FlowCollector<List<POIViewModel>>) =
        scope.launch { droppedMarkers.shareInScope(this).collect(collector) }

    /**
     * Emits in the caller's scope; with a replay of one, the latest dropped list stays available
     * to later subscribers.
     */
    fun onDropMarkers(poiViewModels: List<POIViewModel>, scope: CoroutineScope) {
        scope.launch { droppedMarkers.emit(poiViewModels) }
    }

    fun onLongPress(scope: CoroutineScope, collector: FlowCollector<Coordinate>) =
        scope.launch { longPresses.shareInScope(this).collect(collector) }

    fun onLongPress(coordinate: Coordinate, scope: CoroutineScope) {
        scope.launch { longPresses.emit(coordinate) }
    }

    fun onMapCirclesChanged(scope: CoroutineScope, collector: FlowCollector<MapCirclesChange>) {
        scope.launch { mapCirclesChanges.shareInScope(this).collect(collector) }
    }

    /**
     * Keeps old circles that still appear, in their old order, then appends the new ones. For
     * example, old [A, B, C] and new [C, D, A] give [A, C, D], so existing entries keep their
     * positions.
     */
    private fun updateMapCircles(mapCircles: List<MapCircleViewModel?>) {
        mapCircleLock.withLock {
            mapCircleViewModels = mapCircleViewModels.filter { mapCircles.contains(it) }
                .toMutableList()
                .also { list -> list.addAll(mapCircles.filter { !list.contains(it) }) }
        }
        // A copy is emitted, so later reassignment of the field does not change a snapshot already
        // delivered.
        mapCirclesChanges.tryEmit(
            MapCirclesChange(
                mapCircleViewModels.toList(),
                null
            )
        )
    }

    fun animateToMapPosition(mapPosition: MapPosition) {
        mapPositionChanges.tryEmit(MapPositionChange(mapPosition, true))
    }

    fun zoomToMarker(poi: POIViewModel, includeUserPosition: Boolean, withAnimation: Boolean = true) =
        zoomToMarkers(listOf(poi), includeUserPosition, withAnimation)

    /**
     * Keeps only the requested POIs whose key matches a stored POI; a POI that is not stored
     * is dropped without notice, and an empty result still emits a viewport change.
     */
    fun zoomToMarkers(pois: Collection<POIViewModel>, includeUserPosition: Boolean, withAnimation: Boolean = true) {
        poiLock.withLock {
            markers = pois.filter { poi -> allPOIViewModels.map { it.key }.contains(poi.key) }
        }
        this.includeUserPosition = includeUserPosition
        this.withAnimation = withAnimation
        notifyViewportChanged(markers, includeUserPosition, emptyList(), withAnimation)
    }

    /**
     * Snapshots the list with toList, so subscribers never see a list that the lock-guarded field
     * later replaces.
     */
    protected fun emitPOIViewModelsChange() {
        poiViewModelsChanges.tryEmit(
            POIViewModelsChange(
                allPOIViewModels.toList(), selectedPOI
            )
        )
    }

    private fun notifyViewportChanged(
        objects: List<ViewModel>,
        includeUserPosition: Boolean = false,
        includeCoordinates: List<Coordinate> = emptyList(),
        withAnimation: Boolean = false,
    ) {
        emitViewportChange(viewportChanges, objects.toList(), includeUserPosition, includeCoordinates, withAnimation)
    }

    fun emitMapPosition(mapPosition: MapPosition) {
        mapPositionChanges.tryEmit(MapPositionChange(mapPosition, false))
    }

    fun clearMapCircles() {
        updateMapCircles(emptyList())
    }

    /**
     * The selection is cleared before the emit so that subscribers never get a selected POI that
     * is missing from the list.
     */
    fun clearPOIViewModels() {
        selectedPOI = null
        poiLock.withLock {
            allPOIViewModels = emptyList()
        }
        // With the base isPOIVisible and no stored POIs, this empties markers, non-POI entries
        // included.
        retainVisibleMarkers()
        emitPOIViewModelsChange()
    }

    /**
     * Called both inside and outside poiLock; isPOIVisible takes the lock for each entry.
     */
    protected fun retainVisibleMarkers() {
        markers = markers.filter { isPOIVisible(it) }
    }

    fun replacePOIViewModels(poiViewModels: Collection<POIViewModel>) {
        storePOIViewModels(poiViewModels)
        // Validate current selection!
        if (selectedPOI !in allPOIViewModels) {
            selectedPOI = null
        }
        emitPOIViewModelsChange()
    }

    /**
     * Trusts the caller's selection without checking that it is among the stored POIs.
     */
    fun replacePOIViewModelsWithSelection(poiViewModels: Collection<POIViewModel>, selected: POIViewModel?) {
        storePOIViewModels(poiViewModels)
        selectedPOI = selected
        emitPOIViewModelsChange()
    }

    /**
     * Drops duplicates by key, and the first occurrence wins: keys a, b, a store the first a and
     * then b.
     */
    private fun storePOIViewModels(pois: Collection<POIViewModel>) {
        poiLock.withLock {
            val viewModels = mutableListOf<POIViewModel>()
            val set = mutableSetOf<String>()
            pois.forEach { poiViewModel ->
                val added = set.add(poiViewModel.key)
                if (added) {
                    viewModels.add(poiViewModel)
                }
            }
            allPOIViewModels = viewModels
            // Runs under the lock, so markers are trimmed against the new list before any other
            // thread can read it.
            retainVisibleMarkers()
        }
    }

    fun zoomToDefault(additionalCoordinates: List<Coordinate>? = null, includeVehicles: Boolean = false) {
        val coordinates = mutableListOf<Coordinate>()
        // Read once and used both to pick the nearest vehicle and as the first choice in
        // zoomToCoordinates.
        val userPosition = navigationContext.locationProvider.coordinate
        if (!additionalCoordinates.isNullOrEmpty()) {
            coordinates.addAll(additionalCoordinates)
        }
        if (includeVehicles) { // add the vehicle nearest to the user, else the first vehicle
            val coordinate = userPosition?.let { coordinate ->
                navigationContext.carFinderManager.findNearestPointOfInterest(coordinate)?.coordinate
            }
            // The first vehicle is the fallback when there is no user position or no nearest
            // vehicle; addIfNotNull skips the result when neither yields a coordinate.
            val firstVehicleCoordinate = navigationContext.carFinderManager.pois.value.map { it.coordinate }.firstOrNull()
            coordinates.addIfNotNull(coordinate ?: firstVehicleCoordinate)
        }

        zoomToCoordinates(userPosition, coordinates)
    }

    /**
     * Frames all stored POIs without the user position, animated by default; zoomToMarkers filters
     * them against the same list again.
     */
    fun refreshMarkers() {
        zoomToMarkers(allPOIViewModels, false)
    }

    /**
     * Every caller passes viewportChanges as dropMarkerFlow.
     */
    private fun emitViewportChange(
        dropMarkerFlow: MutableSharedFlow<ViewportChange>,
        markers: List<ViewModel>,
        includeUserPosition: Boolean,
        includeCoordinates: List<Coordinate>,
        withAnimation: Boolean
    ) {
        dropMarkerFlow.tryEmit(
            ViewportChange(
                markers,
                includeUserPosition,
                includeCoordinates,
                withAnimation
            )
        )
    }

    /**
     * WhileSubscribed stops the upstream collection once there are no subscribers, and replay = 1
     * lets a resubscriber get the last value.
     */
    private fun <T> Flow<T>.shareInScope(scope: CoroutineScope): SharedFlow<T> =
        shareIn(scope, SharingStarted.WhileSubscribed(), replay = 1)

    data class ViewportChange(
        val markers: List<ViewModel>,
        val includeUserPosition: Boolean,
        val includeCoordinates: List<Coordinate>,
        val withAnimation: Boolean
    )

    data class POIViewModelsChange(
        val poiViewModels: List<POIViewModel>,
        val selectedPOIViewModel: POIViewModel?
    )

    data class MapPositionChange(
        val mapPosition: MapPosition,
        val withAnimation: Boolean
    )

    /**
     * Equality compares both fields, so two snapshots with equal lists and selection are equal.
     */
    class MapCirclesChange(
        val mapCircleViewModels: List<MapCircleViewModel?>,
        val selectedCircle: MapCircleViewModel?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MapCirclesChange) return false

            if (mapCircleViewModels != other.mapCircleViewModels) return false
            if (selectedCircle != other.selectedCircle) return false

            return true
        }

        override fun hashCode(): Int {
            var result = mapCircleViewModels.hashCode()
            // On a nullable value, hashCode gives 0 for null, so a change with no selected circle
            // still hashes.
            result = 31 * result + selectedCircle.hashCode()
            return result
        }

        override fun toString(): String =
            "MapCirclesChange(mapCircleViewModels=$mapCircleViewModels, selectedCircle=$selectedCircle)"
    }
}
