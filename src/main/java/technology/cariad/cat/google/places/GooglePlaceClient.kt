/*
 * Answers Google Places lookups from three layers: two in-memory LRU maps, per-place JSON files in
 * a subfolder of the app cache directory, and network requests through httpClient. Network results
 * pass through the on*Result handlers. Those handlers store the place in memory and queue file
 * writes on WorkerHandler, then hand the Result to the caller's completionHandler. Entries are
 * keyed by place id plus language, with a separate details variant for files. Files older than
 * cacheExpiryMillis are removed by a cleanup at construction and when a stale file is read.
 */
package technology.cariad.cat.google.places

import android.content.Context
import android.util.LruCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Network- and cache-backed access to Google Places data.
 *
 * @param context a context object from which a cache directory can be found.
 * @property httpClient used for communicating with Google Places APIs.
 * @property apiKey your Google Places API key.
 * @property clientId your Google Places client ID.
 */
@Suppress("UNCHECKED_CAST")
class GooglePlaceClient(context: Context, val httpClient: HttpClient, val apiKey: String, val clientId: String?) {

    /**
     * Holds up to 100 places, since LruCache counts entries by default, keyed by cacheKey. It is
     * filled from text search, CID and details results, and findPlace reads it after detailsCache.
     */
    private val placeCache = LruCache<String, Place>(100)
    /**
     * Holds places stored by cachePlaceWithDetails or loaded from a details file. placeDetails and
     * findPlace check it first, so a hit skips both file and network.
     */
    private val detailsCache = LruCache<String, Place>(100)
    /**
     * Every cache file lives flat in this folder, named by cacheFileName.
     */
    private val cacheDir = File(context.cacheDir, GooglePlaceClient::class.java.name)

    init {
        // Queued before the cleanup runnable so the folder can exist before files are listed or
        // written. If creation fails, later writes throw, and WritePlaceToCacheFileRunnable only
        // logs the error.
        WorkerHandler.postFunction(::ensureCacheFolder)
        WorkerHandler.post(DeleteOldCacheFilesRunnable())
    }

    private inner class DeleteOldCacheFilesRunnable: Runnable {
        override fun run() {
            // The cutoff is now minus 30 days: a file last modified 31 days ago is deleted, and
            // one modified 29 days ago stays. listFiles() returns null when the folder is missing,
            // which skips the loop.
            val now = System.currentTimeMillis()
            var deleted = 0
            cacheDir.listFiles()?.forEach { file ->
                val isExpired = file.lastModified() < now - cacheExpiryMillis
                if (isExpired && file.delete()) {
                    deleted += 1
                }
            }

            L.logDebug(logModuleName) { "Deleted $deleted expired cache files." }
        }
    }

    /**
     * When run, serializes one place into its cache file. cacheAsDetails selects the details file
     * name or the plain one.
     */
    private inner class WritePlaceToCacheFileRunnable(
        val place: Place,
        val details: PlaceDetails?,
        val language: ResultLanguage,
        val cacheAsDetails: Boolean,
    ): Runnable {

        // Attaches the given details to the place only if it has none yet.
        private fun placeWithDetails(place: Place, details: PlaceDetails?): Place {
            if (place.placeDetails == null && details != null) {
                return Place(
                    place.placeId,
                    place.name,
                    place.geometry,
                    place.addressComponents,
                    place.formattedAddress,
                    place.vicinity,
                    details,
                )
            }
            return place
        }

        override fun run() {
            val fileName = cacheFileName(
                placeId = place.placeId,
                language = language,
                withDetails = cacheAsDetails,
            )
            val file = File(cacheDir, fileName)
            try {
                // Passing false opens the file for overwrite rather than append, so each write
                // replaces the whole JSON of an earlier entry with the same name.
                FileOutputStream(file, false).use {
                    val placeWithDetails = placeWithDetails(place, details)
                    val placeString = placeWithDetails.serialize().toString()
                    it.write(placeString.toByteArray())
                }
            } catch (exception: Exception) {
                // Any failure, such as a missing cache folder, is logged and dropped, and the
                // in-memory caches are left as they are.
                L.logWarn(logModuleName, exception) { "run(): Unable to write place with id ${place.placeId} to ${file.absoluteFile}" }
            }
        }
    }

    private fun ensureCacheFolder() {
        // Runs when the path is missing or is a plain file. mkdir returns false when a file
        // already occupies the path, so that case ends in the warning.
        if (!cacheDir.exists() || !cacheDir.isDirectory) {
            val created = cacheDir.mkdir()
            if (!created) {
                L.logWarn(logModuleName) { "Could not create cache folder ${cacheDir.absoluteFile}" }
            }
        }
    }

    private fun writeToCacheFile(
        place: Place,
        details: PlaceDetails?,
        language: ResultLanguage,
        cacheAsDetails: Boolean,
    ) {
        val runnable = WritePlaceToCacheFileRunnable(
            place = place,
            details = details,
            language = language,
            cacheAsDetails = cacheAsDetails,
        )
        // Writing is queued on WorkerHandler, so the caller returns before the file exists. Memory
        // already holds the place by then.
        WorkerHandler.post(runnable)
    }

    private fun cachePlaces(places: Map<Place, PlaceDetails?>, language: ResultLanguage) {
        // Text search returns each place with optional details. Memory gets the bare place, while
        // the plain file stores it with those details attached by placeWithDetails.
        places.forEach { (place, details) ->
            cachePlaceInMemory(place, language)
            writeToCacheFile(
                place = place,
                details = details,
                language = language,
                cacheAsDetails = false
            )
        }
    }

    private fun cachePlaceInMemory(place: Place, language: ResultLanguage) {
        placeCache.put(cacheKey(placeId = place.placeId, language = language), place)
    }

    private fun cachePlaceWithDetails(place: Place, language: ResultLanguage) {
        detailsCache.put(cacheKey(placeId = place.placeId, language = language), place)
        cachePlaceInMemory(place, language)
        // Writes both file variants. The details file serves placeDetails, and the plain file
        // overwrites any earlier text-search copy, so plain lookups also see the full place.
        writeToCacheFile(
            place = place,
            details = place.placeDetails,
            language = language,
            cacheAsDetails = true,
        )
        writeToCacheFile(
            place = place,
            details = place.placeDetails,
            language = language,
            cacheAsDetails = false,
        )
    }

    /**
     * Returns null when the file is absent, expired or unparseable, and deletes the file in the
     * last two cases so the next request goes to the network. A null language reads the file whose
     * key contains the text null.
     */
    private fun readPlaceFromCache(
        placeId: String,
        language: ResultLanguage?,
        withDetails: Boolean,
    ): Place? {
        val fileName = cacheFileName(
            placeId = placeId,
            language = language,
            withDetails = withDetails,
        )
        val file = File(cacheDir, fileName)
        return if (file.exists()) {
            if (file.lastModified() < System.currentTimeMillis() - cacheExpiryMillis) {
                file.delete()
                null
            } else {
                // This inner return leaves the function directly with the parsed place, or with
                // null after a failed parse.
                return try {
                    FileInputStream(file).use {
                        val data = it.readBytes()
                        val str = String(data)
                        val json = JSONObject(str)
                        Place.Deserializer.fromJson(json)
                    }
                } catch (exception: Exception) {
                    L.logWarn(logModuleName, exception) { "Unable to read place from cache file ${file.absoluteFile}" }
                    file.delete()
                    null
                }
            }
        } else {
            null
        }
    }

    private fun fetchPlaceDetails(
        placeId: String,
        language: ResultLanguage,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<Place, GooglePlacesError>) -> Unit,
    ) {
        val request = PlaceDetailsRequest(
            apiKey = apiKey,
            clientId = clientId,
            placeId = placeId,
            language = language,
        )

        // Responses are delivered through WorkerHandler whatever completionHandler is. Caching
        // therefore runs there, and completionHandler is applied only afterwards in
        // onPlaceDetailsResult.
        httpClient.execute(request, WorkerHandler) {
            onPlaceDetailsResult(
                language,
                completionHandler,
                resultHandler,
                it as Result<Place, GooglePlacesError>
            )
        }
    }

    /**
     * Fetches a place by its CID and caches it.
     */
    fun fetchPlaceByCid(
        cid: String,
        language: ResultLanguage,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<Place, GooglePlacesError>) -> Unit,
    ) {
        val request = PlaceByCidRequest(
            apiKey = apiKey,
            clientId = clientId,
            cid = cid,
            language = language,
        )

        // The caller's completionHandler is handed to execute here. onPlaceByCidResult then caches
        // the place and delivers through that same handler.
        httpClient.execute(request, completionHandler) {
            onPlaceByCidResult(
                language,
                completionHandler,
                resultHandler,
                it as Result<Place, GooglePlacesError>,
            )
        }
    }

    /**
     * Looks up a place in the in-memory caches and then in the cache files, without a network request.
     */
    fun findPlace(placeId: String, language: ResultLanguage): Place? {
        // Checks in order detailsCache, placeCache, the details file and then the plain file,
        // stopping at the first non-null. File reads run on the calling thread, and a file hit is
        // not put back into memory.
        val cachePlace = detailsCache.get(
            cacheKey(
                placeId = placeId,
                language = language,
            )
        )

        if (cachePlace != null) {
            return cachePlace
        }

        return placeCache.get(
            cacheKey(
                placeId = placeId,
                language = language,
            )
        ) ?: readPlaceFromCache(
            placeId = placeId,
            language = language,
            withDetails = true,
        ) ?: readPlaceFromCache(
            placeId = placeId,
            language = language,
            withDetails = false,
        )
    }

    /**
     * Fetches place details, optionally from a cache. If details are not found in a cache, they
     * will be fetched from Google and cached accordingly.
     */
    fun placeDetails(
        placeId: String,
        language: ResultLanguage,
        ignoreCache: Boolean = false,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<Place, GooglePlacesError>) -> Unit,
    ) {
        // ignoreCache skips both memory and file lookups, but the fetched place still replaces the
        // cached entries through onPlaceDetailsResult.
        if (ignoreCache) {
            fetchPlaceDetails(placeId, language, completionHandler, resultHandler)
        } else {
            val cachedPlace = detailsCache[cacheKey(placeId = placeId, language = language)]
            if (cachedPlace != null) {
                val result: Result<Place, GooglePlacesError> = Success(cachedPlace)
                // A memory hit is still delivered through completionHandler rather than by calling
                // resultHandler inline.
                postOnFunction(completionHandler) { resultHandler(result) }
            } else {
                val fileCachedPlace = readPlaceFromCache(
                    placeId = placeId,
                    language = language,
                    withDetails = true,
                )
                if (fileCachedPlace != null) {
                    // Promotes the file hit into detailsCache, so the next call for the same id
                    // and language avoids the disk. placeCache is not updated here.
                    detailsCache.put(cacheKey(placeId = placeId, language = language), fileCachedPlace)
                    val result: Result<Place, GooglePlacesError> = Success(fileCachedPlace)
                    postOnFunction(completionHandler) { resultHandler(result) }
                } else {
                    fetchPlaceDetails(
                        placeId = placeId,
                        language = language,
                        completionHandler = completionHandler,
                        resultHandler = resultHandler,
                    )
                }
            }
        }
    }

    private fun onPlaceByCidResult(
        language: ResultLanguage,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<Place, GooglePlacesError>) -> Unit,
        result: Result<Place, GooglePlacesError>
    ) {
        // On success the place is cached before delivery, so a resultHandler that calls findPlace
        // or placeDetails already sees it in memory.
        when (result) {
            is Success -> {
                cachePlaceWithDetails(result.result, language)
                invokeOrPostResultOnWorkerHandler(result, completionHandler, resultHandler)
            }

            is Failure -> invokeOrPostFailureOnWorkerHandler(
                result.error,
                completionHandler,
                resultHandler
            )
        }
    }

    private fun onPlaceDetailsResult(
        language: ResultLanguage,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<Place, GooglePlacesError>) -> Unit,
        result: Result<Place, GooglePlacesError>
    ) {
        // Same flow as onPlaceByCidResult: cache first, then deliver. Failures are passed on
        // without touching any cache.
        when (result) {
            is Success -> {
                cachePlaceWithDetails(result.result, language)
                invokeOrPostResultOnWorkerHandler(result, completionHandler, resultHandler)
            }

            is Failure -> invokeOrPostFailureOnWorkerHandler(
                result.error,
                completionHandler,
                resultHandler
            )
        }
    }

    internal fun <T> invokeOrPostResultOnWorkerHandler(
        result: Result<T, GooglePlacesError>,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<T, GooglePlacesError>) -> Unit
    ) {
        // These results already arrive through WorkerHandler, so when that is the target the call
        // is made inline. Any other handler gets the call posted via postOnFunction.
        if (completionHandler == WorkerHandler) {
            resultHandler(result)
        } else {
            postOnFunction(completionHandler) {
                resultHandler(result)
            }
        }
    }

    internal fun <T> invokeOrPostFailureOnWorkerHandler(
        error: GooglePlacesError,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<T, GooglePlacesError>) -> Unit
    ) {
        // Wraps the error in Failure and delivers it by the same rule: inline for WorkerHandler,
        // posted otherwise.
        if (completionHandler == WorkerHandler) {
            resultHandler(Failure(error))
        } else {
            val result: Result<T, GooglePlacesError> = Failure(error)
            postOnFunction(completionHandler) { resultHandler(result) }
        }
    }

    /**
     * Fetches the photo for a given reference.
     *
     * @param photoReference reference to identify the photo.
     * @param sizeLimit the maximum size of the photo to return.
     * @param completionHandler the handler to use when posting results from the network call.
     * @param resultHandler a handler for the result of the photo request.
     */
    fun fetchPhoto(
        photoReference: String,
        sizeLimit: SizeLimit,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<ByteArray, GooglePlacesError>) -> Unit,
    ) {
        val request = PhotoRequest(
            apiKey = apiKey,
            clientId = clientId,
            photoReference = photoReference,
            sizeLimit = sizeLimit,
        )

        // Photos bypass every cache. The photo bytes go from httpClient to resultHandler
        // through completionHandler.
        httpClient.execute(request, completionHandler) { resultHandler(it as Result<ByteArray, GooglePlacesError>) }
    }

    /**
     * Searches for places matching a query.
     *
     * @param query the search terms to apply to the search.
     * @param completionHandler the handler to use when posting results from the network call.
     * @param resultHandler a handler for the result of the search request. The places found are
     * cached before the result is delivered.
     */
    fun textSearch(
        query: SearchPlacesQuery,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<SearchResult, GooglePlacesError>) -> Unit
    ) {
        val request = query.toTextSearchRequest(apiKey = apiKey, clientId = clientId)
        // WorkerHandler receives the response, so places are cached before the caller's
        // completionHandler is used in onTextSearchResult.
        httpClient.execute(request, WorkerHandler) {
            onTextSearchResult(query, completionHandler, resultHandler, it as Result<TextSearchResult, GooglePlacesError>)
        }
    }

    private fun onTextSearchResult(
        query: SearchPlacesQuery,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<SearchResult, GooglePlacesError>) -> Unit,
        result: Result<TextSearchResult, GooglePlacesError>,
    ) {
        when (result) {
            is Success -> {
                val textSearchResult = result.result

                // Places are cached under query.language, so findPlace or placeDetails must use
                // that same language to hit them.
                cachePlaces(places = textSearchResult.placesMap, language = query.language)
                // Only the map's keys reach the caller, while the details stay in the cache files.
                // ArrayList copies the keys in the map's iteration order.
                invokeOrPostResultOnWorkerHandler(
                    result = Success(
                        SearchResult(
                            places = ArrayList(textSearchResult.placesMap.keys),
                            htmlAttributions = textSearchResult.htmlAttributions,
                            nextPageToken = textSearchResult.nextPageToken,
                        )
                    ),
                    completionHandler = completionHandler,
                    resultHandler = resultHandler,
                )
            }

            is Failure -> invokeOrPostFailureOnWorkerHandler(
                result.error,
                completionHandler,
                resultHandler,
            )
        }
    }

}
