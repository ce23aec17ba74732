/*
 * Base for destination-backed points of kind POI. The provider comes from getProvider, and the id
 * is uniqueId for a PoiSyncDestination, otherwise id. Coordinate and address are built from
 * latitude and longitude via coordinateOrThrow.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination
import uk.co.obtenix.mybentley.util.kotlin.coordinateOrThrow

abstract class HerePointOfInterest(open val destination: Destination) :
    PointOfInterest (PointOfInterest.Kind.POI,
        provider = destination.getProvider(),
        uniqueId = if (destination is PoiSyncDestination) destination.uniqueId else destination.id,
        name = destination.name, coordinate = coordinateOrThrow(destination.latitude, destination.longitude), address = destination.buildResolvedAddress())
