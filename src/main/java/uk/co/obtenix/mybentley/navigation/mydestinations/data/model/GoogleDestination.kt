/*
 * Backs a destination with a place-service record identified only by `placeId`. Almost every
 * property reads through `loadPlace`, which looks the place up once and caches it in `place`. It
 * first tries `findPlace`, and falls back to a `placeDetails` request when no cached entry with
 * details exists. Until a place is loaded, the getters return defaults (an empty title, 0.0
 * coordinates, false flags or null). The opening-hours helpers turn the service's periods into
 * `Weekday`-keyed `OpeningHour` lists. Equality uses `placeId` alone.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import java.time.ZonedDateTime
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.google.places.OpeningHours
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.PlaceDetails
import technology.cariad.cat.google.places.ResultLanguage
import technology.cariad.cat.google.places.SizeLimit
import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.mydestinations.MyDestination
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.navigation.map.di.GooglePlacesClient
import uk.co.obtenix.mybentley.navigation.poi.model.getCountry
import uk.co.obtenix.mybentley.navigation.poi.model.getLocality
import uk.co.obtenix.mybentley.navigation.poi.model.getPostalCode
import uk.co.obtenix.mybentley.navigation.poi.model.getStreetAddress

/**
 * Domain-model class used for modelling a Destination providing a lightweight representation of a location
 * with minimal properties (as provided by [RHMIDestination]) but additionally supporting the
 * Google Places API where [placeId] is a supported attribute.
 *
 */
class GoogleDestination(placeId: String) : RHMIDestination(type = MyDestination.Type.GooglePlace) {

    /**
     * Building from a `Place` pre-fills the cache, so `loadPlace` never queries the client for
     * this instance.
     */
    constructor(place: Place) : this(place.placeId) {
        this.place = place
    }

    constructor() : this(placeId = "")

    var placeId: String = placeId

    private var place: Place? = null

    override val enabled: Boolean = true

    /**
     * The client is read from `GooglePlacesClient.client` on every access rather than stored.
     */
    val placesClient: GooglePlaceClient
        get() = GooglePlacesClient.client

    /**
     * Description as provided in google places responses.
     */
    override val title: String
        get() = loadPlace()?.name ?: ""

    /**
     * Latitude and longitude fall back to 0.0 whenever no place could be loaded.
     */
    override val latitude: Double
        get() = loadPlace()?.geometry?.coordinate?.latitude ?: 0.0

    override val longitude: Double
        get() = loadPlace()?.geometry?.coordinate?.longitude ?: 0.0

    override val isResolved: Boolean
        get() = loadPlace() != null

    /**
     * The lookup runs only while `place` is null, so a failed lookup is retried on every later
     * property read. The returned value is whatever `place` holds once `placeDetails` returns.
     */
    private fun loadPlace(): Place? {
        if (place == null) {
            val currentLocale = Locale.getDefault()
            val cachedPlace = placesClient.findPlace(
                placeId,
                language = ResultLanguage(currentLocale.language),
            )

            // A cached entry without details is not used. The full details request runs instead,
            // so fields such as `phoneNumber`, `rating` and opening hours can be filled.
            if (cachedPlace?.placeDetails == null) {
                placesClient.placeDetails(
                    placeId,
                    language = ResultLanguage(currentLocale.language),
                    ignoreCache = false,
                ) { result ->
                    when (result) {
                        is Success -> {
                            place = result.result
                        }

                        is Failure -> {
                            L.logWarn { "GoogleDestination(): Failed to load place with id = $placeId. Error = ${result.error}" }
                        }
                    }
                }
            } else {
                place = cachedPlace
            }
        }
        return place
    }

    override fun createPreviewImage(context: Context, width: Int, height: Int): Bitmap? {
        // This blocks the calling thread on the IO dispatcher until the photo fetch completes.
        return runBlocking(Dispatchers.IO) {
            return@runBlocking loadPlace()?.let {
                // A null at any step (no place, no details, no photos or an empty photo list)
                // returns null without fetching. Only the first photo is requested, bounded by the
                // given width and height.
                return@runBlocking it.placeDetails?.let details@{ placeDetails ->
                    return@details placeDetails.photos?.let { photos ->
                        return@let photos.firstOrNull()?.let { photo ->
                            val result = awaitResult { use ->
                                placesClient.fetchPhoto(
                                    photo.reference,
                                    sizeLimit = SizeLimit.Both(width, height),
                                    resultHandler = use
                                )
                            }
                            when (result) {
                                is Success -> result.result.let { bytes ->
                                    BitmapFactory.decodeByteArray(
                                        bytes,
                                        0,
                                        bytes.size
                                    )
                                }

                                is Failure -> null.also {
                                    L.logWarn { "previewImage(): Failed to provide preview image for $name. Error = ${result.error}" }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun createListImage(context: Context, width: Int, height: Int): Bitmap {
        // This ignores the place entirely and decodes a fixed drawable resource, scaled to the
        // requested size.
        return ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(
                context.resources,
                R.drawable.m1
            )
        ) { imageDecoder, _, _ ->
            imageDecoder.setTargetSize(width, height)
        }
    }

    override val phoneNumber: String?
        get() = loadPlace()?.placeDetails?.phoneNumber

    override val city: String?
        get() = loadPlace()?.getLocality()

    override val postalCode: String?
        get() = loadPlace()?.getPostalCode()

    override val country: String?
        get() = loadPlace()?.getCountry()

    override val streetName: String?
        get() = loadPlace()?.getStreetAddress()

    override val streetViewUrl: String?
        get() = loadPlace()?.placeDetails?.url

    override val address: String?
        get() = loadPlace()?.formattedAddress

    override val rating: Double?
        get() = loadPlace()?.placeDetails?.rating

    override val isOpen: Boolean?
        get() {
            // True for both `OPEN` and `ALWAYS_OPEN` at the current time. Any other state, or
            // missing details, gives false, never null.
            return loadPlace()?.placeDetails?.run {
                when (this.openingState(ZonedDateTime.now())) {
                    PlaceDetails.OpeningState.OPEN -> true
                    PlaceDetails.OpeningState.ALWAYS_OPEN -> true
                    else -> false
                }
            } ?: false
        }

    override val isAllDay: Boolean?
        get() {
            // Only `ALWAYS_OPEN` counts here, so a place that is merely open right now gives
            // false.
            return loadPlace()?.placeDetails?.run {
                when (this.openingState(ZonedDateTime.now())) {
                    PlaceDetails.OpeningState.ALWAYS_OPEN -> true
                    else -> false
                }
            } ?: false
        }

    override val openingHoursByDay: Map<MyDestination.Weekday, List<MyDestination.OpeningHour>?>?
        get() {
            val result: MutableMap<MyDestination.Weekday, MutableList<MyDestination.OpeningHour>> =
                mutableMapOf()

            // Null is returned when the place, its details, its opening hours or its periods are
            // missing.
            return loadPlace()?.let { place ->
                place.placeDetails?.run {
                    this.openingHours?.let { openingHours ->
                        openingHours.periods?.let { list ->
                            for (day in MyDestination.Weekday.entries) {
                                // Every weekday starts with an empty list, so days without a
                                // period appear as empty entries rather than absent keys.
                                result[day] = mutableListOf()
                            }
                            for (period in list) {
                                // Each period is filed under the weekday of its opening time, even
                                // when it closes on a later day.
                                result[toWeekday(period.open)]?.add(toOpeningHour(period))
                            }
                            result
                        }
                    }
                }
            }
        }

    fun toOpeningHour(period: OpeningHours.Period): OpeningHour =
        OpeningHour(
            start = toTime(period.open),
            end = period.close?.let { toTime(it) }
        )

    fun toTime(dayTime: OpeningHours.Period.DayTime): MyDestination.OpeningHour.Time {
        return MyDestination.OpeningHour.Time(
            hour = parseHour(dayTime.time),
            minute = parseMinute(dayTime.time)
        )
    }

    /**
     * The time string is read as four digits, hours then minutes. For example, "0930" gives hours
     * 9 and minutes 30. Strings shorter than four characters throw
     * `StringIndexOutOfBoundsException`.
     */
    fun parseHour(hours: String): Int = hours.substring(0, 2).toInt()

    fun parseMinute(minutes: String): Int = minutes.substring(2, 4).toInt()

    fun toWeekday(dayTime: OpeningHours.Period.DayTime): MyDestination.Weekday {
        // One is added to the day value and the sum is matched against 2 through 7, Monday through
        // Saturday. Anything else is Sunday. For example, value 0 becomes 1, which maps to SUNDAY,
        // and value 1 becomes 2, which maps to MONDAY.
        return when (dayTime.day.value + 1) {
            2 -> MyDestination.Weekday.MONDAY
            3 -> MyDestination.Weekday.TUESDAY
            4 -> MyDestination.Weekday.WEDNESDAY
            5 -> MyDestination.Weekday.THURSDAY
            6 -> MyDestination.Weekday.FRIDAY
            7 -> MyDestination.Weekday.SATURDAY
            else -> MyDestination.Weekday.SUNDAY
        }
    }

    override val hasImage: Boolean
        get() {
            // True only when loaded details include a non-empty photo list.
            return loadPlace()?.placeDetails?.photos?.isNotEmpty() ?: false
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoogleDestination) return false

        // Only `placeId` is compared, so two instances for the same id are equal whether or not
        // either has loaded its place. `hashCode` uses the same field to stay consistent.
        if (placeId != other.placeId) return false

        return true
    }

    override fun hashCode(): Int {
        return placeId.hashCode()
    }

    override fun toString(): String {
        return "GoogleDestination(placeId=$placeId)"
    }
}
