/*
 * A plain external point of interest where the caller supplies kind, id and coordinate, plus an
 * optional name and address.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.navigation.poi.POIProvider

class SimplePointOfInterest(kind: PointOfInterest.Kind, uniqueId: String, coordinate: Coordinate, name: String?, address: ResolvedAddress?) : PointOfInterest(kind, POIProvider.EXTERNAL, uniqueId, name, coordinate, address)
