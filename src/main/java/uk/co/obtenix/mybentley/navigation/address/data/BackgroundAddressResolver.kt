/*
 * Turns address strings into ResolvedAddress values, answering each one from the database first
 * and otherwise from the AddressManager geocoder. decodeAddresses starts one coroutine per input
 * so all lookups run at once, then awaits them in input order, keeping successes and counting
 * failures for the log. Successful lookups fill a shared in-memory cache keyed by the input
 * string. getCachedAddress only reads that cache, so it returns null for any address that
 * decodeAddresses has not yet resolved.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

object BackgroundAddressResolver {

    /**
     * This dispatcher runs the address requests on a fixed pool of 25 threads. Multiple threads allow
     * multiple address requests to happen at the same time without them having to go into a queue.
     */
    private val dispatcher = Executors.newFixedThreadPool(25).asCoroutineDispatcher()

    // This is a map of the original address passed in to the decoded address that was found.
    private var cache: MutableMap<String, ResolvedAddress> = ConcurrentHashMap()

    suspend fun decodeAddresses(
        addresses: List<String>,
        addressManager: AddressManager
    ): Map<String, List<ResolvedAddress>> {
        // Holds only addresses that resolved to a non-empty list; failed or empty ones are left
        // out, and a repeated input string overwrites its earlier entry.
        val results = HashMap<String, List<ResolvedAddress>>()
        // Collected only so the summary log can count them.
        val errors = mutableListOf<SDKError>()

        // Every address is resolved in its own async() coroutine under the caller's job, so all
        // of them are decoded in parallel. The results are then awaited and collected in order.
        withContext(Dispatchers.IO) {
            addresses.map { address ->
                async {
                    resolveAddressWithString(address, addressManager)
                }
            }.map { deferred ->
                val pair = deferred.await()
                when (val result = pair.second) {
                    is Success -> {
                        if (result.result.isNotEmpty()) {
                            val item = pair.first
                            // An existing cache entry is never replaced, and only the first
                            // resolved address is cached, while the results map keeps the whole
                            // list.
                            if (!cache.containsKey(item) &&
                                result.result.isNotEmpty())
                                cache[item] = result.result.first()
                            results[item] = result.result
                        } else {
                            L.logDebug {
                                "Problems resolving address: ${pair.first}"
                            }
                        }
                    }

                    is Failure -> errors.add(result.error)
                }
            }
        }

        // Equal errors are grouped, so two identical errors and one other appear as counts 2 and
        // 1.
        L.logDebug {
            "Resolved ${addresses.size} addresses: ${results.size} successful, ${errors.size} errors " +
                    "containing: ${errors.groupingBy { it }.eachCount()}"
        }
        return results
    }

    /**
     *  If the address is in the map (cache) it is a hit and the matching address is returned. Else null is returned.
     */
    fun getCachedAddress(address: String): ResolvedAddress? {
        // Reads memory only; no database or geocoder call is made here.
        return cache[address]
    }


    /**
     * Gives null when there is no DAO or the row holds no address; first() takes the flow's
     * current value and does not wait for later updates.
     */
    private suspend fun getAddressFromDatabase(address: String): ResolvedAddress? {
        return withContext(Dispatchers.IO) {
            NavigationAddressResolverCoordinator.getDao()
                ?.observeAddress(address)
                ?.map { it?.resolvedAddress }
                ?.first()
        }
    }

    private suspend fun resolveAddressWithString(
        address: String,
        addressManager: AddressManager
    ): Pair<String, Result<List<ResolvedAddress>, SDKError>> {
        // A database hit skips the geocoder and is wrapped as a one-item Success.
        val dbAddresses = getAddressFromDatabase(address)
        if (dbAddresses != null) {
            return Pair(address, Success((listOf(dbAddresses))))
        }
        // Runs on the 25-thread pool; awaitResult suspends until the callback delivers the result,
        // and the request asks for at most one match.
        val resolvedAddressesResult = withContext(dispatcher) {
            awaitResult<List<ResolvedAddress>, SDKError> { completionCallback ->
                addressManager.decodeAddress(
                    addressString = address,
                    maxResults = 1,
                    resultHandler = completionCallback
                )
            }
        }
        return Pair(address, resolvedAddressesResult)
    }
}
