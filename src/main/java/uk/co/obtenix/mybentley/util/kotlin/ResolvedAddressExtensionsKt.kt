/*
 * Exposes the formatted address, street and city of a ResolvedAddress as read-only properties,
 * each read by its key through getValue.
 */
package uk.co.obtenix.mybentley.util.kotlin

import technology.cariad.cat.geokit.ResolvedAddress

val ResolvedAddress.formattedAddress
    get() = getValue(ResolvedAddress.Key.formattedAddress)

val ResolvedAddress.street
    get() = getValue(ResolvedAddress.Key.street)

val ResolvedAddress.city
    get() = getValue(ResolvedAddress.Key.city)
