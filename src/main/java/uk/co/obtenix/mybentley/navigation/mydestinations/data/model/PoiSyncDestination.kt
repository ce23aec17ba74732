/*
 * Models a custom-type destination from a POI sync that keeps a hereconnector Location beside its
 * own flat copy of the title, coordinates and address. The flat fields and location are
 * independent vars, and no code here keeps them consistent. It extends Destination directly, not
 * RHMIDestination. pinned is derived from the mutable available flag. Equality and hashing cover
 * uniqueId, the flat fields and location, but not poiType or available.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import technology.cariad.cat.hereconnector.Address
import technology.cariad.cat.hereconnector.Coordinate
import technology.cariad.cat.hereconnector.Location
import technology.cariad.cat.rhmi.mydestinations.MyDestination
import uk.co.obtenix.mybentley.R

/**
 * Unlike the other destination model, uniqueId comes first and a Location is required.
 */
class PoiSyncDestination(
    uniqueId: String,
    title: String,
    latitude: Double,
    longitude: Double,
    streetName: String?,
    postalCode: String?,
    city: String?,
    country: String?,
    formattedAddress: String?,
    location: Location,
) : Destination(type = MyDestination.Type.Custom) {

    var uniqueId: String = uniqueId

    override var title: String = title

    override var latitude: Double = latitude

    override var longitude: Double = longitude

    override var streetName: String? = streetName

    override var postalCode: String? = postalCode

    override var city: String? = city

    override var country: String? = country

    override var formattedAddress: String? = formattedAddress


    /**
     * poiType is never set by a constructor and is left out of equals, hashCode and toString.
     */
    var poiType: String? = null

    // No-argument constructor with empty values
    constructor() : this(
        "", "", 0.0, 0.0, null, null, null, null, null, Location(
            "", Coordinate(
                0.0, 0.0
            ), Address(
                "", "", null, null, "", null, null, "", "", null,
                null, ""
            ), emptyList()
        )
    )

    /**
     * There is never a small icon.
     */
    override fun createPreviewImage(context: Context, width: Int, height: Int): Bitmap? = null

    /**
     * The target size is exact and need not keep the aspect ratio. Zero or negative sizes make
     * setTargetSize throw.
     */
    override fun createListImage(context: Context, width: Int, height: Int): Bitmap {
        val source = ImageDecoder.createSource(context.resources, R.drawable.m1)
        // Decode the drawable scaled to the requested size
        return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            decoder.setTargetSize(width, height)
        }
    }

    override val phoneNumber: String? = null

    override val favourite: Boolean? = null

    /**
     * This getter is re-read on every access, so after available = true, pinned is immediately
     * true.
     */
    override val pinned: Boolean
        get() = available

    override val extras: MutableMap<String, Any?>? = null

    override val visited: Boolean? = null

    override val distance: Double? = null

    override val enabled: Boolean = false

    override val website: String? = null

    /**
     * Only the flat fields are checked, never location. A destination with an empty title at 0,0
     * is unresolved even if its Location holds real data.
     */
    override val isResolved: Boolean get() {
        return title.isNotEmpty() || latitude != 0.0 || longitude != 0.0
    }

    var location: Location = location

    /**
     * available starts false and is excluded from equality, so toggling it leaves hashCode
     * unchanged.
     */
    var available: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PoiSyncDestination) return false
        if (uniqueId != other.uniqueId) return false
        if (title != other.title) return false
        // compareTo keeps NaN and the sign of zero consistent with Double.hashCode.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (streetName != other.streetName) return false
        if (postalCode != other.postalCode) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (formattedAddress != other.formattedAddress) return false
        // The comparison relies on Location's own equals, and the hash relies on its hashCode.
        if (location != other.location) return false
        return true
    }

    /**
     * Uses the same field order as equals, with multiplier 31. A null address part adds 0.
     */
    override fun hashCode(): Int {
        var result = uniqueId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + (streetName?.hashCode() ?: 0)
        result = 31 * result + (postalCode?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (formattedAddress?.hashCode() ?: 0)
        result = 31 * result + location.hashCode()
        return result
    }

    /**
     * The text omits poiType and available, so two instances that print the same can still differ
     * in those.
     */
    override fun toString(): String {
        return "PoiSyncDestination(uniqueId=$uniqueId, title=$title, latitude=$latitude, longitude=$longitude" +
            ", streetName=$streetName, postalCode=$postalCode, city=$city, country=$country, formattedAddress=" +
            "$formattedAddress, location=$location)"
    }

}
