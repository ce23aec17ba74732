/*
 * Wraps an AddressResolver with two disk-backed LRU caches, one for text lookups and one for
 * reverse lookups. decodeAddress and decodeCoordinate queue their work on WorkerHandler and check
 * their cache. On a miss they call resolveAddress or resolveCoordinate, whose resolver reports
 * back on WorkerHandler; successes are written to the cache there. Every result, hit or miss,
 * reaches the caller through postOnFunction with the chosen completion handler. When addressMapper
 * turns a string into a coordinate, the text lookup becomes a reverse lookup whose result lands in
 * both caches. Keys combine the resolver's class name, the query and the language, so entries from
 * different resolvers or languages are kept apart.
 */
package technology.cariad.cat.geokit

import android.content.Context
import org.json.JSONObject
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * The `AddressManager` object provides a cached address management layer over
 * an instance conforming to the `AddressResolver` protocol.
 *
 * @param context The context used for the disk caches.
 * @param addressResolver An [AddressResolver] to perform searches.
 * @param addressMapper An optional mapping of an address string to a [Coordinate], which is then
 * reverse-geocoded instead of searching for the address string.
 * @param defaultCompletionHandler A default completion handler.
 * @param language The `LanguageSpec` to use to configure the search.
 * @param lruCacheSize The number of cache entries, defaulting to `50`.
 */
public class AddressManager(
    context: Context,
    val addressResolver: AddressResolver,
    val addressMapper: ((addressString: String) -> Coordinate?)? = null,
    public val defaultCompletionHandler: CompletionHandler? = null,
    public val language: LanguageSpec = LanguageSpec(null, null),
    lruCacheSize: Int = 50
) {

    /**
     * Stores lists of ResolvedAddress for text queries, keyed by addressCacheKey;
     * serializeAddresses writes each list into a JSONObject under resolvedAddresses, and
     * deserializeAddresses reads it back.
     */
    private val addressCache = DiskLruCache(
        context,
        "GeoKitDecodedAddress",
        defaultCompletionHandler,
        1,
        lruCacheSize,
        { serializeAddresses(it) },
        { deserializeAddresses(it) }
    )
    /**
     * Reverse-lookup results go to a second cache with its own name, keyed by coordinateCacheKey,
     * so text and coordinate entries are stored apart.
     */
    private val coordinateCache = DiskLruCache(
        context,
        "GeoKitDecodedCoordinate",
        defaultCompletionHandler,
        1,
        lruCacheSize,
        { serializeCoordinateAddresses(it) },
        { deserializeCoordinateAddresses(it) }
    )

    // Part of every cache key, so results of different resolvers are kept apart.
    private val resolverName: String = addressResolver.javaClass.canonicalName ?: ""

    /**
     * Only forwards the flag to the resolver; the manager keeps no copy of it and its caches are
     * not touched.
     */
    public fun setImmediate(immediately: Boolean) {
        addressResolver.setImmediate(immediately)
    }

    /**
     * Looks up the addresses for [addressString] in the address cache. If nothing is cached,
     * the address string is resolved and the result added to the cache.
     *
     * A cached entry may hold more addresses than requested, but only up to [maxResults]
     * of them are returned.
     *
     * @param addressString The string to geocode.
     * @param geoRegion An optional region for the search.
     * @param maxResults The maximum number of results to request.
     * @param completionHandler The handler the result is delivered on. Defaults to the handler
     * given at initialisation.
     * @param resultHandler Receives the list of [ResolvedAddress] instances or the failure.
     */
    public fun decodeAddress(
        addressString: String,
        geoRegion: GeoRegion? = null,
        maxResults: Int = 1,
        completionHandler: CompletionHandler? = this.defaultCompletionHandler,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        // Both the cache hit and the miss run inside this queued block, and the caller gets the
        // result only through resultHandler, never as a return value.
        WorkerHandler.postFunction {
            addressCache.get(
                addressCacheKey(resolverName, addressString, geoRegion, language)
            ) { cachedAddress ->
                if (cachedAddress != null) {
                    // The cached entry may hold more addresses than were requested this time.
                    val success: Result<List<ResolvedAddress>, SDKError> = Success(cachedAddress.take(maxResults))
                    postOnFunction(completionHandler) {
                        resultHandler(success)
                    }
                } else {
                    // On a miss the work goes to resolveAddress, which writes the cache on
                    // success, so a later call with the same string and language becomes a hit.
                    resolveAddress(
                        addressString = addressString,
                        geoRegion = geoRegion,
                        maxResults = maxResults,
                        completionHandler = completionHandler,
                        resultHandler = resultHandler
                    )
                }
            }

        }

    }

    /**
     * Resolves the address string through [addressMapper] if it yields a coordinate,
     * otherwise through the [addressResolver].
     */
    fun resolveAddress(
        addressString: String,
        geoRegion: GeoRegion?,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {

        // If the mapper yields a coordinate, the string is reverse-geocoded instead.
        // resolveCoordinate caches the list under the coordinate key, and handleAddressResult then
        // caches the same list under the address key, so both caches fill. The coordinate cache is
        // not read on this path.
        addressMapper?.invoke(addressString)?.let { coordinate ->
            resolveCoordinate(
                coordinate = coordinate,
                maxResults = maxResults,
                completionHandler = completionHandler
            ) { result ->
                handleAddressResult(result, geoRegion, addressString, completionHandler, resultHandler)
            }
            // Returning here keeps the text resolver from running as well, which would deliver a
            // second result to resultHandler.
            return
        }

        // The resolver calls back on WorkerHandler rather than on the caller's handler, so the
        // cache write in handleAddressResult happens there. completionHandler is used only for the
        // final delivery.
        addressResolver.resolveAddress(
            address = addressString,
            language = language,
            geoRegion = geoRegion,
            maxResults = maxResults,
            completionHandler = WorkerHandler
        ) { result ->
            handleAddressResult(result, geoRegion, addressString, completionHandler, resultHandler)
        }
    }

    /**
     * Caches successfully resolved addresses and delivers the result on the completion handler.
     */
    fun handleAddressResult(
        result: Result<List<ResolvedAddress>, SDKError>,
        geoRegion: GeoRegion?,
        addressString: String,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        // Only successes are cached; a failure is passed on, and the next call for the same string
        // asks the resolver again.
        when (result) {
            is Success -> {
                val addresses = result.result
                // The key is built from the same inputs decodeAddress uses, so the next lookup
                // finds this entry.
                addressCache.put(addressCacheKey(resolverName, addressString, geoRegion, language), addresses)
                val success: Result<List<ResolvedAddress>, SDKError> = Success(addresses)
                postOnFunction(completionHandler) {
                    resultHandler(success)
                }
            }
            is Failure -> {
                // The resolver's error is handed on unchanged.
                val failure: Result<List<ResolvedAddress>, SDKError> = Failure(result.error)
                postOnFunction(completionHandler) {
                    resultHandler(failure)
                }
            }
        }
    }

    /**
     * Looks up the addresses for [coordinate] in the coordinate cache. If nothing is cached,
     * the coordinate is resolved and the result added to the cache.
     *
     * A cached entry may hold more addresses than requested, but only up to [maxResults]
     * of them are returned.
     *
     * @param coordinate The `Coordinate` to reverse-geocode.
     * @param maxResults The maximum number of results to request.
     * @param completionHandler The handler the result is delivered on. Defaults to the handler
     * given at initialisation.
     * @param resultHandler Receives the list of [ResolvedAddress] instances or the failure.
     */
    public fun decodeCoordinate(
        coordinate: Coordinate,
        maxResults: Int = 1,
        completionHandler: CompletionHandler? = this.defaultCompletionHandler,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        // Follows the same flow as decodeAddress, but against the coordinate cache and with no
        // mapper step.
        WorkerHandler.postFunction {
            coordinateCache.get(
                coordinateCacheKey(resolverName, coordinate, language)
            ) { cachedAddresses ->
                if (cachedAddresses != null) {
                    // The cached entry may hold more addresses than were requested this time.
                    val success: Result<List<ResolvedAddress>, SDKError> = Success(cachedAddresses.take(maxResults))
                    postOnFunction(completionHandler) {
                        resultHandler(success)
                    }
                } else {
                    resolveCoordinate(coordinate, maxResults, completionHandler, resultHandler)
                }
            }
        }
    }

    /**
     * Always asks the resolver and never reads the cache. decodeCoordinate does the lookup first;
     * the mapper path in resolveAddress calls this directly.
     */
    fun resolveCoordinate(
        coordinate: Coordinate,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    ) {
        addressResolver.resolveCoordinate(
            coordinate = coordinate,
            language = language,
            maxResults = maxResults,
            completionHandler = WorkerHandler
        ) { result ->
            when (result) {
                is Success -> {
                    val resolvedAddresses = result.result
                    // Caching under resolver name, coordinate and language lets a later
                    // decodeCoordinate for the same point and language skip the resolver.
                    coordinateCache.put(
                        coordinateCacheKey(resolverName, coordinate, language),
                        resolvedAddresses
                    )
                    val success: Result<List<ResolvedAddress>, SDKError> = Success(resolvedAddresses)
                    postOnFunction(completionHandler) {
                        resultHandler(success)
                    }
                }
                is Failure -> {
                    val failure: Result<List<ResolvedAddress>, SDKError> = Failure(result.error)
                    postOnFunction(completionHandler) {
                        resultHandler(failure)
                    }
                }
            }
        }
    }

    /**
     * Both caches use the same format. Each list is stored as a collection under resolvedAddresses
     * and decoded back with the ResolvedAddress instantiator, so every serialize and deserialize
     * pair must use the same key.
     */
    companion object {
        private fun serializeAddresses(addresses: List<ResolvedAddress>): JSONObject = JSONObject()
            .putCollection(addresses, "resolvedAddresses")

        private fun deserializeAddresses(jsonObject: JSONObject): List<ResolvedAddress> = jsonObject
            .decodeListWithInstantiator(ResolvedAddress, "resolvedAddresses").toList()

        private fun serializeCoordinateAddresses(addresses: List<ResolvedAddress>): JSONObject = JSONObject()
            .putCollection(addresses, "resolvedAddresses")

        private fun deserializeCoordinateAddresses(jsonObject: JSONObject): List<ResolvedAddress> = jsonObject
            .decodeListWithInstantiator(ResolvedAddress, "resolvedAddresses").toList()
    }
}
