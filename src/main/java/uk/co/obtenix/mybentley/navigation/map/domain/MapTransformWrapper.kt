/*
 * Keeps the latest center, orientation and zoom of a map and publishes each real change as a typed
 * event on one shared flow. Every setter compares against the stored value first, so repeating the
 * current value emits nothing. A new value is stored before it is emitted, so a collector that
 * reads the properties sees it. Because all three kinds of change share a flow with a one-event
 * replay, a late collector receives only the most recent event, whatever its kind.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.geokit.Coordinate

/**
 * A map-provider-compatible system-agnostic holder for map transform state.
 *
 * @see MapTransformState
 */
open class MapTransformWrapper {

    private val centerFlow = MutableSharedFlow<MapTransformState>(replay = 1)

    /**
     * A flow of [MapTransformState] emitted on each transform change.
     */
    val changes: MutableSharedFlow<MapTransformState> get() = centerFlow

    /**
     * Current map orientation.
     */
    var orientation: Double? = null
        private set

    /**
     * Current map center.
     */
    var center: Coordinate? = null
        private set

    /**
     * Current map zoom level.
     */
    var zoomLevel: Double? = null
        private set

    /**
     * Updates the map center if it has changed.
     * Emits to [changes].
     */
    fun setCenter(center: Coordinate) {
        // The stored value starts null, so the first call always passes this check. A repeat of
        // the current value returns here, before anything is stored or emitted.
        if (this.center == center) { return }

        this.center = center
        centerFlow.tryEmit(MapTransformState.CenterChanged(center))
    }

    /**
     * Updates the map [orientation]. If unchanged, no action is taken.
     * Changes are posted to [changes].
     */
    fun setOrientation(orientation: Double) {
        if (this.orientation == orientation) { return }

        this.orientation = orientation
        centerFlow.tryEmit(MapTransformState.OrientationChanged(orientation))
    }

    /**
     * Updates the [zoomLevel]. If unchanged, no action is taken.
     * Changes are posted to [changes].
     */
    fun setZoomLevel(zoomLevel: Double) {
        if (this.zoomLevel == zoomLevel) { return }

        this.zoomLevel = zoomLevel
        centerFlow.tryEmit(MapTransformState.ZoomLevelChanged(zoomLevel))
    }

    /**
     * API-agnostic event holder for map transform modifications.
     */
    sealed class MapTransformState {

        /**
         * Holds the new map center.
         */
        data class CenterChanged(val coordinate: Coordinate) : MapTransformState()

        /**
         * Holds the new map orientation.
         */
        data class OrientationChanged(val orientation: Double) : MapTransformState()

        /**
         * Holds the new zoom level.
         */
        data class ZoomLevelChanged(val zoomLevel: Double) : MapTransformState()
    }
}
