/*
 * Represents a point of interest backed by a Google place, and loads its details and first photo
 * on demand through two loadables. Details come from placeClient.placeDetails and are turned
 * into PointOfInterest.Details. The fetched Place is stored in place so that later photo requests
 * can reuse its photo references. A photo request uses the stored details when they exist;
 * otherwise it loads details first, blocking the calling thread until they arrive, then fetches
 * and decodes the first photo. Both paths answer the supplied callback with Success or Failure,
 * and Places failures are passed on unchanged.
 */
@file:JvmName("GooglePointOfInterestCallback")

package uk.co.obtenix.mybentley.navigation.poi.model

import android.content.Context
import android.graphics.ImageDecoder
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.google.places.Photo as PlacePhoto
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.PlaceDetails
import technology.cariad.cat.google.places.SizeLimit
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getStringIdFromResourceName
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.ResultCallback
import technology.cariad.cat.google.places.GooglePlacesError as PlacesError

/**
 * Answers a Google point's loadable: its value, or a Places failure passed on unchanged.
 */
internal typealias Callback<T> = ResultCallback<T?, SDKError>

/**
 * Primary constructor takes a place id and raw fields; a null name becomes an empty string for the
 * base class, and the provider is always GOOGLE.
 */
internal class GooglePointOfInterest constructor(
    kind: PointOfInterest.Kind = PointOfInterest.Kind.POI,
    val placeId: String, name: String?,
    coordinate: Coordinate,
    resolvedAddress: ResolvedAddress?,
    private val placeClient: GooglePlaceClient,
    private val context: Context
) : PointOfInterest(kind, POIProvider.GOOGLE, placeId, name ?: "", coordinate, resolvedAddress) {

    /**
     * Latest Place known for this point; it is replaced after every successful details fetch and
     * is read by photo loading to find photo references.
     */
    var place: Place? = null
        private set

    /**
     * Both loadables capture this instance and forward their callback to the companion helpers;
     * the photo loadable also captures the constructor name, which is used only for logging.
     */
    override val detailsLoadable = DefaultLoadableWithResult<PointOfInterest.Details?, SDKError>("GooglePOIDetails", null) { loadDetails(this, it) }
    override val photoLoadable = DefaultLoadableWithResult<PointOfInterest.Photo?, SDKError>("GooglePOIPhoto", null) { loadPhoto(this, name, it) }

    init {
        // Runs for every constructor before any secondary body, so with the Place-based
        // constructor this lookup result is overwritten afterwards; if the lookup yields null, a
        // details load starts straight away.
        this.place = placeClient.findPlace(placeId, getMarketResultLanguage())

        if (this.place == null) {
            detailsLoadable.refresh()
        }
    }

    constructor(
        place: Place,
        placeClient: GooglePlaceClient,
        context: Context
    ) : this (
        placeId = place.placeId,
        name = place.name,
        coordinate = place.placeCoordinate()!!,
        resolvedAddress = place.placeAddress(),
        placeClient = placeClient,
        context = context
    ) {
        this.place = place
    }

    /**
     * Fetches the image bytes for one photo reference and hands them to onPhotoResult, which
     * decodes them and answers callback.
     */
    private fun fetchPhoto(photo: PlacePhoto, callback: Callback<PointOfInterest.Photo>) {
        placeClient.fetchPhoto(
            photo.reference,
            SizeLimit.Both(500, 500)
        ) {
            onPhotoResult(callback, photo, it)
        }
    }

    private fun loadFirstPhoto(placeDetails: PlaceDetails, callback: Callback<PointOfInterest.Photo>) {
        // A missing photos list or an empty one completes the callback with Success(null) rather
        // than a failure.
        val firstPhoto: PlacePhoto? = (placeDetails.photos)?.firstOrNull()
        firstPhoto?.let {
            fetchPhoto(it, callback)
        } ?: callback(Success(null))
    }

    companion object {
        private fun loadPhoto(googlePointOfInterest: GooglePointOfInterest, name: String?, asyncCallback: Callback<PointOfInterest.Photo>) {
            L.logDebug { "$name: loadImage() called" }

            // Cached details come from the Place given to the secondary constructor or from an
            // earlier successful details fetch.
            val placeDetails = googlePointOfInterest.place?.placeDetails
            if (placeDetails != null)  {
                googlePointOfInterest.loadFirstPhoto(placeDetails, asyncCallback)
            } else {
                // no details cached yet: load them first and wait for the result
                runBlocking {
                    // detailsLoadable.load runs loadDetails, whose success path stores the new
                    // Place before completing; that is why place is read again below instead of
                    // using the returned Details.
                    val detailsResult: Result<PointOfInterest.Details?, SDKError> = awaitResult { googlePointOfInterest.detailsLoadable.load(it) }

                    when (detailsResult) {
                        is Success -> {
                            // If details succeeded but the stored Place still has no placeDetails,
                            // a wrapped exception is reported so the callback is still answered.
                            googlePointOfInterest.place?.placeDetails?.let {
                                requestPhotoFromDetails(
                                    googlePointOfInterest,
                                    it,
                                    asyncCallback
                                )
                            } ?: asyncCallback(
                                Failure(
                                    GooglePlacesError.ExceptionOccured(
                                        Exception(
                                            "No PlaceDetails found"
                                        )
                                    )
                                )
                            )
                        }
                        is Failure -> {
                            // A details failure becomes the photo failure, and no photo fetch is
                            // attempted.
                            asyncCallback(Failure(detailsResult.error))
                        }
                    }
                }
            }
        }

        private fun requestPhotoFromDetails(
            googlePOI: GooglePointOfInterest,
            placeDetails: PlaceDetails,
            photoCallback: Callback<PointOfInterest.Photo>
        ) {
            googlePOI.loadFirstPhoto(placeDetails, photoCallback)
        }

        private fun loadDetails(googlePointOfInterest: GooglePointOfInterest, asyncCallback: Callback<PointOfInterest.Details>) {
            // Requests the place in the market language and routes the answer to
            // onPlaceDetailsResult.
            googlePointOfInterest.placeClient.placeDetails(
                googlePointOfInterest.placeId,
                language = getMarketResultLanguage()) {
                onPlaceDetailsResult(asyncCallback, googlePointOfInterest, it)
            }
        }

        private fun onPlaceDetailsResult(
            asyncCallback: Callback<PointOfInterest.Details>,
            googlePOI: GooglePointOfInterest,
            result: Result<Place, PlacesError>
        ) {
            when (result) {
                is Success -> {
                    val place = result.result

                    L.logDebug { "placeDetails - Success: place = [${googlePOI.place}]" }

                    // Stores the fetched Place even when its placeDetails are null, so the re-read
                    // in loadPhoto sees the newest data.
                    googlePOI.place = place

                    val placeDetails = place.placeDetails
                    if (placeDetails != null) {

                        // Weekday lines are joined one per line, e.g. ["Mon: 9-5", "Tue: 9-5"]
                        // becomes "Mon: 9-5\nTue: 9-5"; missing opening hours give null.
                        val openingHoursFormatted = placeDetails.openingHours?.weekdayText?.joinToString("\n")
                        // Each review keeps its author fields and text, with its time converted to
                        // epoch milliseconds and its rating widened to Double.
                        val reviews = placeDetails.reviews?.map {
                            PointOfInterest.Review(it.authorName,
                                it.authorProfilePhotoUrl,
                                it.authorUrl,
                                it.text,
                                it.time.toEpochMilli(),
                                it.rating.toDouble())
                        }
                        // Each place type is looked up as a string resource named
                        // googlecategories_ plus its value, e.g. restaurant becomes
                        // googlecategories_restaurant; types that yield no id are dropped, and the
                        // remaining ids are turned into text.
                        val categories = placeDetails.types?.mapNotNull {
                            getStringIdFromResourceName(googlePOI.context, "googlecategories_${it.rawValue}")
                        }?.map {
                            it.composeString()
                        }

                        val details = PointOfInterest.Details(
                            name = placeDetails.name,
                            phoneNumber = placeDetails.formattedPhoneNumber,
                            openingHours = openingHoursFormatted,
                            categories = categories,
                            reviews = reviews,
                            rating = placeDetails.rating
                        )

                        asyncCallback(Success(details))
                    } else {
                        // A Place without details counts as a failure, reported as
                        // ExceptionOccured wrapping an IllegalArgumentException.
                        asyncCallback(Failure(GooglePlacesError.ExceptionOccured(IllegalArgumentException("PlaceDetails are null"))))
                    }
                }
                is Failure -> {
                    L.logDebug { "placeDetails - Fail: place = [${result.error}]" }
                    asyncCallback(Failure<PointOfInterest.Details?, SDKError>(result.error))
                }
            }
        }

        private fun onPhotoResult(
            callback: Callback<PointOfInterest.Photo>,
            requestedPhoto: PlacePhoto,
            result: Result<ByteArray, PlacesError>
        ) {
            when (result) {
                is Success -> {

                    // Decodes the returned bytes with ImageDecoder into a Drawable for the Photo.
                    val bitmap = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(ByteBuffer.wrap(result.result))
                    )

                    // Attributions are joined with " <br/>", e.g. ["A", "B"] becomes "A <br/>B".
                    callback(
                        Success(
                            PointOfInterest.Photo(
                                drawable = bitmap,
                                attribution = requestedPhoto.htmlAttributions.joinToString(" <br/>")
                            )
                        )
                    )
                }
                is Failure -> {
                    // Photo fetch failures are logged and passed on unchanged.
                    L.logDebug { "placePhoto - Error: ${result.error}" }
                    callback(Failure<PointOfInterest.Photo?, SDKError>(result.error))
                }
            }
        }
    }
}
