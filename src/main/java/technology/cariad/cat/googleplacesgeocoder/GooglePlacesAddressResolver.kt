/*
 * Turns a free-text address or a coordinate into a list of ResolvedAddress values by running text
 * searches through a GooglePlaceClient. Both public resolve methods go through searchAddresses,
 * which maps the language and starts performPlaceSearch with a new empty list. performPlaceSearch
 * calls itself once per result page and adds each page's places to that one shared list until a
 * stop condition holds. Each Place is converted by toResolvedAddress, which copies the geometry
 * and named fields and files every address component under a key chosen by its first type.
 * Successes and failures are both posted to the caller's completion handler.
 */
package technology.cariad.cat.googleplacesgeocoder

import technology.cariad.cat.geokit.AddressResolver
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.GeoRegion
import technology.cariad.cat.geokit.LanguageSpec
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.google.places.GooglePlacesError
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.ResultLanguage
import technology.cariad.cat.google.places.SearchPlacesQuery
import technology.cariad.cat.google.places.SearchResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * The only state it holds is the client, and every search gets its own accumulator list, so
 * results from separate calls are never mixed.
 */
class GooglePlacesAddressResolver(private val googlePlaceClient: GooglePlaceClient) : AddressResolver {

    /**
     * Wraps the client's GooglePlacesError so that failures reach callers as an SDKError; Client
     * is the only case.
     */
    sealed class Error : SDKError {
        class Client(val error: GooglePlacesError) : Error()
    }

    /**
     * The flag is accepted to satisfy AddressResolver but has no effect on how searches run or how
     * results are delivered.
     */
    override fun setImmediate(immediately: Boolean) {
        // Do nothing
    }

    override fun resolveAddress(
        address: String,
        language: LanguageSpec,
        geoRegion: GeoRegion?,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        searchAddresses(address, language, geoRegion, maxResults, completionHandler, resultHandler)
    }

    override fun resolveCoordinate(
        coordinate: Coordinate,
        language: LanguageSpec,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        // A reverse lookup is sent as an ordinary text query made of the two doubles joined by a
        // comma, for example latitude 52.52 and longitude 13.405 give "52.52,13.405"; the region
        // passed on is null.
        val query = "${coordinate.latitude},${coordinate.longitude}"

        searchAddresses(query, language, null, maxResults, completionHandler, resultHandler)
    }

    /**
     * Picks the language sent with the query: a spec whose languageCode equals the raw value of any
     * listed ResultLanguage is sent as that bare code, so any other part of the spec is dropped;
     * any other spec is sent as the tag from toHyphenatedTag.
     */
    fun toResultLanguage(languageSpec: LanguageSpec): ResultLanguage {
        // Use the old style as a fall back for supported languages. The remaining currently use the standard style.
        return with(languageSpec) {
            when (languageCode) {
                // The branches are plain equality checks against the listed constants, so their
                // order does not matter and a code that matches none falls through to else.
                ResultLanguage.AFRIKAANS.rawValue,
                ResultLanguage.ALBANIAN.rawValue,
                ResultLanguage.AMHARIC.rawValue,
                ResultLanguage.ARABIC.rawValue,
                ResultLanguage.ARABIC_ALT.rawValue,
                ResultLanguage.AZERBAIJANI.rawValue,
                ResultLanguage.BASQUE.rawValue,
                ResultLanguage.BELARUSIAN.rawValue,
                ResultLanguage.BENGALI.rawValue,
                ResultLanguage.BOSNIAN.rawValue,
                ResultLanguage.BULGARIAN.rawValue,
                ResultLanguage.BURMESE.rawValue,
                ResultLanguage.CATALAN.rawValue,
                ResultLanguage.CROATIAN.rawValue,
                ResultLanguage.CZECH.rawValue,
                ResultLanguage.DANISH.rawValue,
                ResultLanguage.DUTCH.rawValue,
                ResultLanguage.ENGLISH.rawValue,
                ResultLanguage.ESTONIAN.rawValue,
                ResultLanguage.PERSIAN.rawValue,
                ResultLanguage.FINNISH.rawValue,
                ResultLanguage.FILIPINO.rawValue,
                ResultLanguage.FRENCH.rawValue,
                ResultLanguage.GALICIAN.rawValue,
                ResultLanguage.GEORGIAN.rawValue,
                ResultLanguage.GERMAN.rawValue,
                ResultLanguage.GREEK.rawValue,
                ResultLanguage.GUJARATI.rawValue,
                ResultLanguage.HEBREW.rawValue,
                ResultLanguage.HINDI.rawValue,
                ResultLanguage.HUNGARIAN.rawValue,
                ResultLanguage.ICELANDIC.rawValue,
                ResultLanguage.INDONESIAN.rawValue,
                ResultLanguage.ITALIAN.rawValue,
                ResultLanguage.JAPANESE.rawValue,
                ResultLanguage.KANNADA.rawValue,
                ResultLanguage.KAZAKH.rawValue,
                ResultLanguage.KHMER.rawValue,
                ResultLanguage.KOREAN.rawValue,
                ResultLanguage.KYRGYZ.rawValue,
                ResultLanguage.LATVIAN.rawValue,
                ResultLanguage.LITHUANIAN.rawValue,
                ResultLanguage.MACEDONIAN.rawValue,
                ResultLanguage.MALAY.rawValue,
                ResultLanguage.MALAYALAM.rawValue,
                ResultLanguage.MARATHI.rawValue,
                ResultLanguage.MONGOLIAN.rawValue,
                ResultLanguage.NEPALI.rawValue,
                ResultLanguage.NORWEGIAN.rawValue,
                ResultLanguage.POLISH.rawValue,
                ResultLanguage.PORTUGUESE.rawValue,
                ResultLanguage.PUNJABI.rawValue,
                ResultLanguage.ROMANIAN.rawValue,
                ResultLanguage.RUSSIAN.rawValue,
                ResultLanguage.SERBIAN.rawValue,
                ResultLanguage.SINHALA.rawValue,
                ResultLanguage.SLOVAK.rawValue,
                ResultLanguage.SLOVENIAN.rawValue,
                ResultLanguage.SPANISH.rawValue,
                ResultLanguage.SWEDISH.rawValue,
                ResultLanguage.TAMIL.rawValue,
                ResultLanguage.TELUGU.rawValue,
                ResultLanguage.THAI.rawValue,
                ResultLanguage.TURKISH.rawValue,
                ResultLanguage.UKRAINIAN.rawValue,
                ResultLanguage.URDU.rawValue,
                ResultLanguage.UZBEK.rawValue,
                ResultLanguage.VIETNAMESE.rawValue -> ResultLanguage(languageSpec.languageCode)
                else -> ResultLanguage(languageSpec.toHyphenatedTag())
            }
        }
    }

    /**
     * Fetches one page per call and shares foundAddresses across the recursive calls. Only the
     * call whose page ends the paging delivers a result, so the caller gets exactly one success or
     * one failure per search.
     */
    private fun performPlaceSearch(
        searchPlacesQuery: SearchPlacesQuery,
        foundAddresses: MutableList<ResolvedAddress>,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        // WorkerHandler is passed to textSearch as the handler for this callback.
        googlePlaceClient.textSearch(searchPlacesQuery, WorkerHandler) {
            when (it) {
                is Success -> {
                    val searchResult = it.result

                    // Each page is cut to the room left below maxResults, so the total never
                    // passes it: with maxResults 5 and a first page of 20 places, 5 are returned.
                    foundAddresses.addAll(
                        searchResult.toResolvedAddresses()
                            .take((maxResults - foundAddresses.count()).coerceAtLeast(0))
                    )

                    // Paging continues only while something has been found, the count is below
                    // maxResults and a non-blank next token exists. With maxResults 50 and pages
                    // of 20, the search continues after 20 and after 40 and stops at 50. An empty
                    // first page stops at once even if a token came back.
                    if (foundAddresses.isNotEmpty() &&
                        foundAddresses.count() < maxResults &&
                        !searchResult.nextPageToken.isNullOrBlank()
                    ) {
                        // copy keeps the query text and language and changes only the page token,
                        // so later pages ask for the same search.
                        val nextSearchPlacesQuery = searchPlacesQuery.copy(
                            pageToken = searchResult.nextPageToken
                        )

                        performPlaceSearch(
                            nextSearchPlacesQuery,
                            foundAddresses,
                            maxResults,
                            completionHandler,
                            resultHandler
                        )
                        // Returning here stops this page from also delivering the partial list;
                        // the deepest call delivers it instead.
                        return@textSearch
                    }

                    // toList takes a snapshot, so the caller never holds the mutable accumulator.
                    val resolvedAddresses = foundAddresses.toList()

                    // Any handler other than WorkerHandler, null included, gets the success
                    // through postOnFunction. When it equals WorkerHandler, resultHandler is
                    // called directly inside the textSearch callback.
                    if (completionHandler != WorkerHandler) {
                        postOnFunction(completionHandler) { resultHandler(Success(resolvedAddresses)) }
                        return@textSearch
                    }

                    resultHandler(Success(resolvedAddresses))
                }
                is Failure -> {
                    val error = it.error
                    if (completionHandler != WorkerHandler) {
                        postOnFunction(completionHandler) { resultHandler(Failure(Error.Client(error))) }
                        return@textSearch
                    }
                    resultHandler(
                        Failure(Error.Client(error))
                    )
                }
            }
        }
    }

    /**
     * The shared entry for both resolve methods. It converts the language once, and that language
     * then stays on every page query through copy.
     */
    private fun searchAddresses(
        query: String,
        language: LanguageSpec,
        geoRegion: GeoRegion?,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        val resultLanguage = toResultLanguage(language)

        // A new mutableListOf per call keeps each search's accumulation separate from every other
        // search.
        performPlaceSearch(
            SearchPlacesQuery(query, resultLanguage, null),
            mutableListOf(),
            maxResults,
            completionHandler,
            resultHandler
        )
    }

    /**
     * Builds one ResolvedAddress from a Place. Missing geometry or viewport parts leave the
     * matching coordinates null rather than failing. Later writes to the same key replace earlier
     * ones: postal_town and locality both write city, so whichever component comes later in the
     * list wins.
     */
    fun toResolvedAddress(place: Place): ResolvedAddress {
        val coordinate = place.geometry?.coordinate?.toGeoCoordinate()
        val northEast = place.geometry?.viewport?.northEast?.toGeoCoordinate()
        val southWest = place.geometry?.viewport?.southWest?.toGeoCoordinate()
        // The viewport corners go in as north-east and south-west, next to the place's own
        // coordinate.
        val resolvedAddress = ResolvedAddress(coordinate, northEast, southWest)

        // Add in all the available fields from the place lookup
        resolvedAddress.putValue(GoogleResolvedAddressesKeys.PLACE_ID_KEY, place.placeId)

        // Name, formatted address and vicinity are stored as given, whether or not they are null.
        resolvedAddress.putValue(GoogleResolvedAddressesKeys.NAMED_ADDRESS_KEY, place.name)
        resolvedAddress.putValue(ResolvedAddress.Key.formattedAddress, place.formattedAddress)
        resolvedAddress.putValue(GoogleResolvedAddressesKeys.VICINITY_KEY, place.vicinity)

        // Only the first type of each component decides where its value is stored
        place.addressComponents?.forEach {
            // Only types[0] chooses the key, so a component typed sublocality_level_1,
            // sublocality, political is stored only under SUBLOCALITY_LEVEL_1_KEY. A first type
            // with no branch is skipped.
            when (it.types[0]) {
                "natural_feature" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.NATURAL_FEATURE_KEY,
                    it.longName
                )

                "postal_code" -> resolvedAddress.putValue(ResolvedAddress.Key.postalCode, it.longName)

                "postal_town" -> resolvedAddress.putValue(ResolvedAddress.Key.city, it.longName)

                "street_address" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.STREET_ADDRESS_KEY,
                    it.longName
                )

                "establishment" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.ESTABLISHMENT_KEY,
                    it.longName
                )

                "sublocality" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_KEY,
                    it.longName
                )

                "airport" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.AIRPORT_KEY,
                    it.longName
                )

                "parking" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.PARKING_KEY,
                    it.longName
                )

                "premise" -> resolvedAddress.putValue(ResolvedAddress.Key.premise, it.longName)

                "train_station" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.TRAIN_STATION_KEY,
                    it.longName
                )

                "point_of_interest" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.POINT_OF_INTEREST_KEY,
                    it.longName
                )

                "park" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.PARK_KEY,
                    it.longName
                )

                "room" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.ROOM_KEY,
                    it.longName
                )

                "ward" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.WARD_KEY,
                    it.longName
                )

                "floor" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.FLOOR_KEY,
                    it.longName
                )

                "route" -> resolvedAddress.putValue(ResolvedAddress.Key.street, it.longName)

                "intersection" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.INTERSECTION_KEY,
                    it.longName
                )

                "colloquial_area" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.COLLOQUIAL_AREA_KEY,
                    it.longName
                )

                "neighborhood" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.NEIGHBORHOOD_KEY,
                    it.longName
                )

                "post_box" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.POST_BOX_KEY,
                    it.longName
                )

                "subpremise" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBPREMISE_KEY,
                    it.longName
                )

                "country" -> {
                    // Country keeps the long name as the country and the short name as the country
                    // code.
                    resolvedAddress.putValue(ResolvedAddress.Key.country, it.longName)
                    resolvedAddress.putValue(ResolvedAddress.Key.countryCode, it.shortName)
                }

                "street_number" -> resolvedAddress.putValue(ResolvedAddress.Key.streetNumber, it.longName)

                "transit_station" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.TRANSIT_STATION_KEY,
                    it.longName
                )

                "bus_station" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.BUS_STATION_KEY,
                    it.longName
                )

                "locality" -> {
                    // Locality writes city with its long name and cityCode with its short name; a
                    // postal_town that came earlier loses its city value here.
                    resolvedAddress.putValue(ResolvedAddress.Key.city, it.longName)
                    resolvedAddress.putValue(ResolvedAddress.Key.cityCode, it.shortName)
                }

                "sublocality_level_1" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_LEVEL_1_KEY,
                    it.longName
                )

                "sublocality_level_2" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_LEVEL_2_KEY,
                    it.longName
                )

                "sublocality_level_3" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_LEVEL_3_KEY,
                    it.longName
                )

                "sublocality_level_4" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_LEVEL_4_KEY,
                    it.longName
                )

                "sublocality_level_5" -> resolvedAddress.putValue(
                    GoogleResolvedAddressesKeys.SUBLOCALITY_LEVEL_5_KEY,
                    it.longName
                )

                "administrative_area_level_1" -> {
                    // Level 1 is the only administrative level that also keeps its short name, as
                    // a code; levels 2 to 5 keep only the long name.
                    resolvedAddress.putValue(
                        ResolvedAddress.Key.administrativeArea1,
                        it.longName
                    )
                    resolvedAddress.putValue(
                        ResolvedAddress.Key.administrativeArea1Code,
                        it.shortName
                    )
                }

                "administrative_area_level_2" ->
                    resolvedAddress.putValue(ResolvedAddress.Key.administrativeArea2, it.longName)

                "administrative_area_level_3" ->
                    resolvedAddress.putValue(ResolvedAddress.Key.administrativeArea3, it.longName)

                "administrative_area_level_4" ->
                    resolvedAddress.putValue(ResolvedAddress.Key.administrativeArea4, it.longName)

                "administrative_area_level_5" ->
                    resolvedAddress.putValue(ResolvedAddress.Key.administrativeArea5, it.longName)
            }
        }
        // Returns the address with every field it managed to fill; keys it found nothing for are
        // never written.
        return resolvedAddress
    }

    /**
     * A null result or a null places list gives an empty list, and places are mapped in the order
     * the page returned them.
     */
    private fun SearchResult?.toResolvedAddresses(): List<ResolvedAddress> {
        return this
            ?.places
            ?.map { toResolvedAddress(it) }
            ?: listOf()
    }
}
