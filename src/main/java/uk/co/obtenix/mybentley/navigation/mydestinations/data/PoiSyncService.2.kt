/*
 * Converts between the app's destination models and connector `Location` objects, in both
 * directions. `toLocation` dispatches on the sealed `Destination` subtype. Google-backed and other
 * destinations are rebuilt field by field with a single tag of the caller's type. A
 * `PoiSyncDestination` simply hands back the `Location` it was created from.
 * `toPoiSyncDestination` goes the other way: it keeps the source `Location` on the result and
 * reads two values back out of the JSON stored under the "_EXTERNAL_DATA" user-data key, which
 * `googleDestinationToLocation` writes.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.hereconnector.Address
import technology.cariad.cat.hereconnector.Coordinate
import technology.cariad.cat.hereconnector.Location
import technology.cariad.cat.hereconnector.Metadata
import technology.cariad.cat.hereconnector.Tag
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.optStringOrNull
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination

/**
 * Converts this [Destination] into a [Location] tagged with the given [type].
 *
 * @return The Location converted from this Destination
 */
fun Destination.toLocation(type: Tag.Type): Location? =
    when (this) {
        is GoogleDestination -> googleDestinationToLocation(this, type)
        is PoiSyncDestination -> location
        is OtherDestination -> otherDestinationToLocation(this, type)
    }

/**
 * Convenience method for converting our [GoogleDestination] model to the HERE connector's [Location] format
 */
private fun googleDestinationToLocation(destination: GoogleDestination, type: Tag.Type): Location {
    destination.run {
        val name = destination.name
        // Every getter read here on a `GoogleDestination` goes through its lazy place lookup, so
        // building the `Location` can trigger that lookup.
        val coordinates = Coordinate(latitude, longitude)
        val address = Address(
            title,
            countryCode = countryCode,
            city = locality,
            postalCode = postalCode,
            houseNumber = streetAddress,
            label = destination.address
        )
        // Each built `Location` carries exactly one tag, of the type passed in by the caller.
        val tags = listOf(Tag(type, null, 0, 0, Metadata(false)))
        // The extra values are kept as a JSON object with the string keys "0", "1", "4" and "5",
        // then serialised, because `userData` maps strings to strings.
        val externalData = JSONObject().apply {
            put("0", destination.placeId)
            put("1", "Google")
            // With org.json, putting a null value removes the key, so a destination without a
            // phone number has no "4" entry.
            put("4", destination.phoneNumber)
            put("5", "true")
        }.toString()
        val customUserData = mapOf("_EXTERNAL_DATA" to externalData)
        // The `Location` name is `destination.name`, while `title` is passed as the first
        // `Address` argument.
        return Location(name, coordinates, address, tags = tags, userData = customUserData)
    }
}

/**
 * Convenience method for converting our [OtherDestination] model to the HERE connector's [Location] format
 */
private fun otherDestinationToLocation(destination: OtherDestination, type: Tag.Type): Location {
    destination.run {
        val name = destination.name
        val coordinates = Coordinate(latitude, longitude)
        val address = Address(
            title,
            countryCode = countryCode,
            city = locality,
            postalCode = postalCode,
            houseNumber = streetAddress,
            label = destination.address
        )
        val tags = listOf(Tag(type, null, 0, 0, Metadata(false)))
        // No `userData` is attached here, so `toPoiSyncDestination` skips its external-data step
        // for these locations.
        return Location(name, coordinates, address, tags = tags)
    }
}

/**
 * Builds a [PoiSyncDestination] from this [Location], reading the extra values stored in its external data.
 */
fun Location.toPoiSyncDestination(): PoiSyncDestination {
    // The name is the first non-null value in this chain, and it falls back to an empty string
    // only when all of them are null. For example, with no `customTitle`, a null address title and
    // the label "12 High St", the name becomes "12 High St". An empty but non-null title would
    // still win.
    val name: String = customTitle
        ?: address?.title
        ?: address?.label
        ?: address?.street
        ?: address?.city
        ?: address?.countryCode
        ?: ""
    val latitude = coordinate.latitude
    val longitude = coordinate.longitude
    val streetAddress = address?.street
    val postalCode = address?.postalCode
    val postalArea = address?.city
    val countryCode = address?.countryCode
    val address = this.address?.label

    // Keeping `location = this` lets `toLocation` return this exact `Location` again, so a round
    // trip loses nothing.
    val destination = PoiSyncDestination(
        id = id,
        name = name,
        latitude = latitude,
        longitude = longitude,
        streetAddress = streetAddress,
        postalCode = postalCode,
        postalArea = postalArea,
        countryCode = countryCode,
        address = address,
        location = this
    )

    val externalData = userData?.get("_EXTERNAL_DATA")
    // When the key is missing or its value is empty, parsing is skipped and `poiType` and
    // `isAvailable` are left as constructed.
    if (!externalData.isNullOrEmpty()) {
        try {
            JSONObject(externalData).run {
                destination.poiType = optStringOrNull("0")
                // This is true only when key "1" equals "Google", ignoring case. If the key is
                // absent, the null-safe `equals` yields false.
                destination.isAvailable =
                    optStringOrNull("1").equals(
                        "Google",
                        ignoreCase = true
                    )
            }
        } catch (e: JSONException) {
            // Malformed JSON fails in the `JSONObject` constructor before either field is set, so
            // the destination is still returned with its base fields only.
            L.logError(e) { "failed to parse externalData" }
        }
    }
    return destination
}
