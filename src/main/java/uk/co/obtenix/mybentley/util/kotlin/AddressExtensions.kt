/*
 * Converts a navigation destination reported by the vehicle into a geokit ResolvedAddress, copying
 * each address field under its matching key.
 */
package uk.co.obtenix.mybentley.util.kotlin

import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationDestination

/**
 * The coordinate is null when the destination's location fails validation; zip is stored as
 * cityCode and state as administrativeArea1.
 */
fun VehicleDataNavigationDestination.toResolvedAddress(): ResolvedAddress =
    ResolvedAddress(location.toValidNavigationCoordinate(), null, null).apply {
        putValue(ResolvedAddress.Key.city, city)
        putValue(ResolvedAddress.Key.country, country)
        putValue(ResolvedAddress.Key.formattedAddress, formattedString)
        putValue(ResolvedAddress.Key.streetNumber, houseNumber)
        putValue(ResolvedAddress.Key.administrativeArea1, state)
        putValue(ResolvedAddress.Key.street, street)
        putValue(ResolvedAddress.Key.cityCode, zip)
    }
