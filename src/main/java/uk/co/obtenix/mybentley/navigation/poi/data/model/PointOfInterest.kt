/*
 * Base of every point shown on the navigation map or in search: its kind, provider, id, optional
 * name, coordinate and resolved address. The address is replaced when the view model resolves a
 * newer one. Subclasses supply a photo and a details loadable; by default both answer at once with
 * nothing. Two points with the same key (kind and id) stand for the same place.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import android.graphics.drawable.Drawable
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult

abstract class PointOfInterest(
    val kind: Kind,
    val provider: POIProvider,
    uniqueId: String,
    val name: String?,
    val coordinate: Coordinate,
    address: ResolvedAddress?
) {
    enum class Kind { POI, VEHICLE, CONTACT, CALENDAR, DEALER, DROPPED_PIN, MY_LOCATION }

    class Photo(val drawable: Drawable, val attribution: String?)

    class Review(
        val authorName: String?,
        val authorProfilePhotoUrl: String?,
        val authorUrl: String?,
        val text: String?,
        val time: Long,
        val rating: Double
    )

    open class Details(
        val phoneNumber: String? = null,
        val email: String? = null,
        val website: String? = null,
        val name: String? = null,
        val openingHours: String? = null,
        val categories: List<String>? = null,
        val reviews: List<Review>? = null,
        val rating: Double? = null
    )

    val id: String = uniqueId

    val key: String
        get() = "$kind:$id"

    var resolvedAddress: ResolvedAddress? = address
        private set

    fun updateResolvedAddress(address: ResolvedAddress) {
        resolvedAddress = address
    }

    open val photoLoadable: DefaultLoadableWithResult<out Photo?, out SDKError> =
        DefaultLoadableWithResult<Photo?, SDKError>("PointOfInterest Photo", null) { it(Success(null)) }

    open val detailsLoadable: DefaultLoadableWithResult<out Details?, out SDKError> =
        DefaultLoadableWithResult<Details?, SDKError>("PointOfInterest Details", null) { it(Success(null)) }
}
