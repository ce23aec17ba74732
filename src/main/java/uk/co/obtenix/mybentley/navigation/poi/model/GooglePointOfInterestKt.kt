/*
 * Extension helpers that turn a Places Place into app geodata: a validated coordinate, address
 * parts taken from its address components, and a ResolvedAddress built from them. Every address
 * lookup goes through findAddressComponent, so a missing part yields an empty string, never null.
 */
package uk.co.obtenix.mybentley.navigation.poi.model

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.ResultLanguage
import uk.co.obtenix.mybentley.util.MarketRegionManager

public fun Place.placeCoordinate(): Coordinate? {
    return this.extractCoordinate()
}

public fun Place.placeAddress(): ResolvedAddress {
    return this.buildResolvedAddress()
}

/**
 * Returns the longName of the first component whose types contain type; a null component list, no
 * match or a null longName all give "".
 */
private fun Place.findAddressComponent(type: String): String {
    return this.addressComponents
        // filter to find the right one for a certain type
        ?.find { addressComponent ->
            addressComponent?.types?.contains(type) ?: false
        }
        // get the string
        ?.longName ?: ""
}

fun Place.getLocality(): String {
    return this.findAddressComponent("locality")
}

/**
 * Returns null when geometry or either coordinate part is missing, or when Coordinate.isValid
 * rejects the pair.
 */
private fun Place.extractCoordinate(): Coordinate? {

    val latitude = this.geometry?.coordinate?.latitude
    val longitude = this.geometry?.coordinate?.longitude

    if (latitude != null && longitude != null) {
        val coordinate = Coordinate(latitude, longitude)
        if (coordinate.isValid) {
            return coordinate
        }
    }
    return null
}

fun Place.getCountry(): String {
    return this.findAddressComponent("country")
}

internal fun getMarketResultLanguage(): ResultLanguage {
    return ResultLanguage(MarketRegionManager.getLanguageCode())
}

private fun Place.buildResolvedAddress(): ResolvedAddress {
    // Address parts absent from the Place are stored as empty strings, while formattedAddress is
    // passed as it is.
    val resolvedAddress = ResolvedAddress(extractCoordinate(), null, null)
    resolvedAddress.putValue(ResolvedAddress.Key.street, getStreetAddress())
    resolvedAddress.putValue(ResolvedAddress.Key.postalCode, getPostalCode())
    resolvedAddress.putValue(ResolvedAddress.Key.city, getLocality())
    resolvedAddress.putValue(ResolvedAddress.Key.country, getCountry())
    resolvedAddress.putValue(ResolvedAddress.Key.formattedAddress, this.formattedAddress)

    return resolvedAddress
}

/**
 * Prefers a street_address component and falls back to route, then appends the number after a
 * space: route "High Street" with number "12" gives "High Street 12", and with no number it stays
 * "High Street".
 */
fun Place.getStreetAddress(): String {
    val streetNumber = this.findAddressComponent("street_number")
    var street = this.findAddressComponent("street_address")

    // if no street address is registered then fall back to the route
    if (street.isEmpty()) {
        street = this.findAddressComponent("route")
    }

    return street + (if (streetNumber.isEmpty()) "" else " $streetNumber")
}

fun Place.getPostalCode(): String {
    return this.findAddressComponent("postal_code")
}
