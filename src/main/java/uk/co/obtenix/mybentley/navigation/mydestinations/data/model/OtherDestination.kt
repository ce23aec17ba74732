/*
 * Models a custom-type destination whose title, coordinates and address parts are all mutable and
 * passed in through the constructor. Its type is fixed to Custom through RHMIDestination. The icon
 * is one drawable decoded at the requested size, and every other optional property has a fixed
 * value. Equality and hashing compare every constructor field by value. getResolved treats the
 * empty no-argument instance as unresolved.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import technology.cariad.cat.rhmi.mydestinations.MyDestination
import uk.co.obtenix.mybentley.R

class OtherDestination(
    title: String,
    latitude: Double,
    longitude: Double,
    streetName: String?,
    postalCode: String?,
    city: String?,
    country: String?,
    formattedAddress: String?,
    uniqueId: String,
) : RHMIDestination(type = MyDestination.Type.Custom) {

    /**
     * The constructor parameters only seed these overridden vars. Reassigning one changes
     * hashCode, so an instance must not be mutated while it is held as a hash key.
     */
    override var title: String = title

    override var latitude: Double = latitude

    override var longitude: Double = longitude

    override var streetName: String? = streetName

    override var postalCode: String? = postalCode

    override var city: String? = city

    override var country: String? = country

    override var formattedAddress: String? = formattedAddress

    // No-argument constructor with empty values
    constructor() : this("", 0.0, 0.0, null, null, null, null, null, "")

    /**
     * uniqueId overrides nothing, yet equals, hashCode and toString all include it.
     */
    var uniqueId: String = uniqueId

    /**
     * There is never a small icon, so callers get null here.
     */
    override fun createPreviewImage(context: Context, width: Int, height: Int): Bitmap? = null

    /**
     * ImageDecoder needs API 28. setTargetSize scales to exactly width by height without keeping
     * the aspect ratio, so 64 by 32 yields a 64x32 bitmap. It throws if either value is zero or
     * negative.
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
     * pinned and enabled are always false for this type.
     */
    override val pinned: Boolean = false

    override val extras: MutableMap<String, Any?>? = null

    override val visited: Boolean? = null

    override val distance: Double? = null

    override val enabled: Boolean = false

    override val website: String? = null

    /**
     * Any one non-default field makes the destination resolved. The no-argument instance ("", 0.0,
     * 0.0) gives false, and so does a real point at exactly 0,0 with an empty title.
     */
    override val isResolved: Boolean get() {
        return title.isNotEmpty() || latitude != 0.0 || longitude != 0.0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OtherDestination) return false
        if (title != other.title) return false
        // compareTo counts NaN as equal to itself and 0.0 as different from -0.0. This matches
        // Double.hashCode below, so equal objects keep equal hashes.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (streetName != other.streetName) return false
        if (postalCode != other.postalCode) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (formattedAddress != other.formattedAddress) return false
        if (uniqueId != other.uniqueId) return false
        return true
    }

    /**
     * Folds fields with multiplier 31 in the same order equals checks them. A null address part
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + (streetName?.hashCode() ?: 0)
        result = 31 * result + (postalCode?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (formattedAddress?.hashCode() ?: 0)
        result = 31 * result + uniqueId.hashCode()
        return result
    }

    override fun toString(): String {
        return "OtherDestination(title=$title, latitude=$latitude, longitude=$longitude, streetName=$streetName" +
            ", postalCode=$postalCode, city=$city, country=$country, formattedAddress=$formattedAddress" +
            ", uniqueId=$uniqueId)"
    }
}
