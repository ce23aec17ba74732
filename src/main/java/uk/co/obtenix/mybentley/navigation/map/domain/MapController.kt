/*
 * Holds the state shared by map-specific controllers: lists of points and items, an optional
 * delegate for movement callbacks, and a value animator preset to 290 ms. Subclasses supply the
 * map center and the transform wrapper.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

import android.animation.ValueAnimator
import technology.cariad.cat.geokit.Coordinate

/**
 * Base controller for a map of type [Map].
 */
@Suppress("PropertyName")
abstract class MapController<Map> {

    val items: MutableList<MapPoint<*>?> = mutableListOf()
    val queue: MutableList<MapItem<Map>?> = mutableListOf()
    val pending: MutableList<MapItem<Map>?> = mutableListOf()
    /**
     * ValueAnimator durations are in milliseconds.
     */
    val animator = ValueAnimator().apply { duration = 290 }

    var delegate: Delegate? = null

    abstract val center: Coordinate
    abstract val transformWrapper: MapTransformWrapper

    /**
     * Receives map movement notifications.
     */
    @Suppress("unused")
    interface Delegate {

        /**
         * Called when the map moves.
         */
        fun onMovement(
            mapController: MapController<*>,
            movementReason: MovementReason?
        )
    }

    companion object
}
