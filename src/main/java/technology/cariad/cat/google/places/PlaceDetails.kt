/*
 * The details of a place from a details or text-search result: name, phone numbers, web page,
 * rating, types, photos, reviews and opening hours, each absent when the service sends none.
 * openingState tells whether the place is open at a given time from its opening periods; a single
 * period that opens on Sunday at 0000 and never closes means always open. The JSONObject
 * constructor reads the service's snake_case keys; serialize and Deserializer use the program's
 * own camelCase keys and pair with each other.
 */
package technology.cariad.cat.google.places

import java.time.ZonedDateTime
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.optDoubleOrNull
import technology.cariad.cat.utility.extensions.optObject
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putDoubleOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class PlaceDetails(
    val name: String?,
    val formattedPhoneNumber: String?,
    val phoneNumber: String?,
    val url: String?,
    val rating: Double?,
    val types: List<PlaceType>?,
    val photos: List<Photo>?,
    val reviews: List<Review>?,
    val openingHours: OpeningHours?,
) : JSONSerializable {

    enum class OpeningState {
        OPEN,
        ALWAYS_OPEN,
        CLOSED,
    }

    constructor(jsonObject: JSONObject) : this(
        name = jsonObject.optStringOrNull("name"),
        formattedPhoneNumber = jsonObject.optStringOrNull("formatted_phone_number"),
        phoneNumber = jsonObject.optStringOrNull("international_phone_number"),
        url = jsonObject.optStringOrNull("url"),
        rating = jsonObject.optDoubleOrNull("rating"),
        types = jsonObject.decodeJsonArrayListOrNull("types")?.filterNotNull()?.map { it.placeType() },
        photos = jsonObject.decodeListInstantiatedOrNull("photos") { Photo(it) },
        reviews = jsonObject.decodeListInstantiatedOrNull("reviews") { Review(it) },
        openingHours = jsonObject.optObject("opening_hours")?.let { OpeningHours(it) },
    )

    /**
     * The state at [time], read on the place's periods in the wall-clock time of [time]. Without
     * periods the place counts as closed.
     */
    fun openingState(time: ZonedDateTime): OpeningState {
        val periods = openingHours?.periods ?: return OpeningState.CLOSED
        val single = periods.singleOrNull()
        if (single != null && single.close == null && single.open.time == "0000" && single.open.minuteOfWeek() == 0) {
            return OpeningState.ALWAYS_OPEN
        }
        val now = (time.dayOfWeek.value % 7) * MINUTES_PER_DAY + time.hour * 60 + time.minute
        val isOpen = periods.any { period ->
            val opens = period.open.minuteOfWeek()
            val closes = period.close?.minuteOfWeek() ?: return@any false
            // A period that closes before it opens in week minutes runs over the end of Saturday.
            if (opens <= closes) now in opens until closes else now >= opens || now < closes
        }
        return if (isOpen) OpeningState.OPEN else OpeningState.CLOSED
    }

    private fun OpeningHours.Period.DayTime.minuteOfWeek(): Int =
        (day.value % 7) * MINUTES_PER_DAY + time.substring(0, 2).toInt() * 60 + time.substring(2, 4).toInt()

    override fun serialize(): JSONObject = JSONObject()
        .putStringOmitNull(name, "name")
        .putStringOmitNull(formattedPhoneNumber, "formattedPhoneNumber")
        .putStringOmitNull(phoneNumber, "phoneNumber")
        .putStringOmitNull(url, "url")
        .putDoubleOmitNull(rating, "rating")
        .putCollectionOmitNull(types?.map { it.rawValue }, "types")
        .putCollectionOmitNull(photos, "photos")
        .putCollectionOmitNull(reviews, "reviews")
        .putSerializableOmitNull(openingHours, "openingHours")

    companion object Deserializer : JSONInstantiator<PlaceDetails> {
        private const val MINUTES_PER_DAY = 24 * 60

        override fun fromJson(jsonObject: JSONObject): PlaceDetails = PlaceDetails(
            name = jsonObject.optStringOrNull("name"),
            formattedPhoneNumber = jsonObject.optStringOrNull("formattedPhoneNumber"),
            phoneNumber = jsonObject.optStringOrNull("phoneNumber"),
            url = jsonObject.optStringOrNull("url"),
            rating = jsonObject.optDoubleOrNull("rating"),
            types = jsonObject.decodeJsonArrayListOrNull("types")?.filterNotNull()?.map { it.placeType() },
            photos = jsonObject.decodeListWithInstantiatorOrNull(Photo.Deserializer, "photos"),
            reviews = jsonObject.decodeListWithInstantiatorOrNull(Review.Deserializer, "reviews"),
            openingHours = jsonObject.optObjectInstantiated(OpeningHours.Deserializer, "openingHours"),
        )
    }
}
