/*
 * Helpers that map a destination to its point-of-interest provider and to a resolved address built
 * from its coordinate and address fields.
 */
@file:JvmName("MyDestinationPointOfInterestKt")

package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.util.kotlin.coordinateOrThrow

/**
 * The when has no else branch, so it compiles only while these three cover every Destination
 * subtype; a new subtype must be added here.
 */
fun Destination.getProvider() = when (this) {
    is GoogleDestination -> POIProvider.GOOGLE
    is OtherDestination -> POIProvider.EXTERNAL
    is PoiSyncDestination -> POIProvider.EXTERNAL
}

/**
 * Passes null for the other two constructor values and fills five keys; let hands back the same
 * address object.
 */
fun Destination.buildResolvedAddress(): ResolvedAddress = ResolvedAddress(coordinateOrThrow(latitude, longitude), null, null).let {
    it.putValue(ResolvedAddress.Key.street, streetName)
    it.putValue(ResolvedAddress.Key.city, city)
    it.putValue(ResolvedAddress.Key.postalCode, postalCode)
    it.putValue(ResolvedAddress.Key.country, country)
    it.putValue(ResolvedAddress.Key.formattedAddress, formattedAddress)
    it
}
