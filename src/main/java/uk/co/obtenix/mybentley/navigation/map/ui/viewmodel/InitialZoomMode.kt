/*
 * Tells the map how to frame itself first: either on the user's own location, or centred on a
 * coordinate with a radius and an integer padding.
 */
package uk.co.obtenix.mybentley.navigation.map.ui.viewmodel

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.measurement.DistanceMeasurement

sealed class InitialZoomMode {
    data object MyLocation : InitialZoomMode()

    class MoveCenter(
        val center: Coordinate,
        val radius: DistanceMeasurement,
        val padding: Int
    ) : InitialZoomMode()
}
