package technology.cariad.cat.geokit

import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result

/**
 * The `AddressResolver` interface provides the requirements for an object which can decode geographic
 * addresses from a text string or a reverse geocode request from a `Coordinate`.
 */
public interface AddressResolver {
    /**
     * Resolve a `Coordinate` into a list of `ResolvedAddress` objects.
     *
     * @param coordinate The coordinate to decode.
     * @param language The `LanguageSpec` to use for the lookup.
     * @param maxResults The maximum number of results to request.
     * @param completionHandler The handler to deliver the result on.
     * @param resultHandler Receives the list of [ResolvedAddress] instances or the failure.
     */
    public fun resolveCoordinate(
        coordinate: Coordinate,
        language: LanguageSpec,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    )

    /**
     * Resolve a text address into a list of `ResolvedAddress` objects.
     *
     * @param address The address to decode.
     * @param language The `LanguageSpec` to use for the lookup.
     * @param geoRegion An optional region for the search.
     * @param maxResults The maximum number of results to request.
     * @param completionHandler The handler to deliver the result on.
     * @param resultHandler Receives the list of [ResolvedAddress] instances or the failure.
     */
    public fun resolveAddress(
        address: String,
        language: LanguageSpec,
        geoRegion: GeoRegion?,
        maxResults: Int,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit
    )

    /**
     * Set whether results are parsed immediately.
     *
     * @param immediately If true parse results immediately.
     */
    public fun setImmediate(immediately: Boolean)
}
