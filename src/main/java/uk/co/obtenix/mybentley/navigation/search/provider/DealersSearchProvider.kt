/*
 * Supplies dealer points of interest as search results, using a DealerPickerViewModel built on the
 * user account's dealer repository. The warm-up job (createJob) runs on the IO dispatcher. It loads
 * dealers when none are cached, hands each dealer's "name, address" text to the address resolver
 * coordinator, then reads the cached resolutions into resolvedAddresses. performSearch takes the
 * filtered or full dealer list from the view model and sorts it by distance when the query has a center. It
 * wraps each navigable dealer as a POI with whatever address warm-up stored. A search that runs
 * before warm-up finishes gives every dealer a null resolved address.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.utility.extensions.filterNotNullValues
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerPickerViewModel
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.address.data.BackgroundAddressResolver
import uk.co.obtenix.mybentley.navigation.address.data.NavigationAddressResolverCoordinator
import uk.co.obtenix.mybentley.navigation.poi.data.model.DealerPointOfInterest

class DealersSearchProvider(val navigationContext: NavigationContext) : SearchProvider(), CoroutineScope {

    /**
     * Keyed by formattedDealerAndAddress and written only at the end of createJob's warm-up;
     * filterNotNullValues leaves no null values, so a missing key is the only way to get null
     * here.
     */
    private var resolvedAddresses: Map<String, ResolvedAddress?> = emptyMap()

    /**
     * Dealer list from the last warm-up; while it is empty, the warm-up calls loadDealers before
     * reading the list.
     */
    private var dealers: List<DealerViewModel> = emptyList()

    override fun isAvailable() = true

    /**
     * A SupervisorJob keeps one failed launched coroutine from cancelling the other children of
     * this scope.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    override fun isReady() = true

    private val dealerBindable: MutableBindable<DealerViewModel?> = mutableBindableOf<DealerViewModel?>(null)

    private val dealerPickerViewModel: DealerPickerViewModel =
        DealerPickerViewModel(dealerBindable, navigationContext.userAccount.dealerService)

    /**
     * Dealers that are not navigable are dropped without notice, so the result can hold fewer
     * entries than the input list.
     */
    private fun addDealerResult(results: MutableList<SearchResult.Entry>, dealer: DealerViewModel) {
        if (dealer.isCoordinateAvailable) {
            val poi = DealerPointOfInterest(dealer, resolvedAddresses[dealer.formattedDealerAndAddress()])
            results.add(SearchResult.Entry.Poi(poi))
        }
    }

    /**
     * The same text is the key into resolvedAddresses and the string sent to the resolver, so both
     * must be built the same way; name "North" and address "1 High St" give "North, 1 High St".
     */
    private fun DealerViewModel.formattedDealerAndAddress() = "${name.value}, ${address.value}"

    // With a search center the dealers are ordered by their distance to it
    private fun resolveDealers(
        query: SearchQuery,
        dealers: List<DealerViewModel>
    ): List<SearchResult.Entry> {
        val results = mutableListOf<SearchResult.Entry>()
        // sortedBy is stable, so dealers at equal distance keep their input order; distances 5, 2,
        // 5 give the order second, first, third. Without a center the view model's order is kept.
        query.searchCenter?.let { searchCenter ->
            dealers.map { dealer -> Pair(dealer, dealer.distanceTo(searchCenter)) }
                .sortedBy { it.second }
                .forEach { addDealerResult(results, it.first) }
        } ?: dealers.forEach { dealer -> addDealerResult(results, dealer) }

        return results
    }

    override suspend fun performSearch(query: SearchQuery): SearchResult {
        // A dealer-loading error makes this provider report Skipped instead of Fail.
        if (dealerPickerViewModel.error.value != null) return SearchResult.Skipped(query)

        val searchTerm = query.searchTerm
        val dealers = if (searchTerm != null) {
            // setFilterQuery updates filteredItems, which is read on the next line, so these two
            // calls must stay in this order.
            dealerPickerViewModel.filterViewModel.setFilterQuery(searchTerm)
            dealerPickerViewModel.filterViewModel.filteredItems.value
        } else {
            dealerPickerViewModel.filterViewModel.allItems
        }

        return SearchResult.Success(query, resolveDealers(query, dealers))
    }

    override fun createJob(): Job = launch(Dispatchers.IO) {
        if (dealers.isEmpty()) dealerPickerViewModel.loadDealers()

        dealers = dealerPickerViewModel.filterViewModel.allItems
        // The cache is read only after this call returns; dealers with no cached address are then
        // removed by filterNotNullValues.
        NavigationAddressResolverCoordinator.resolveDealers(
            navigationContext.addressManager,
            ArrayList(dealers.map { it.formattedDealerAndAddress() })
        )
        resolvedAddresses = dealers.associate { dealer ->
            dealer.formattedDealerAndAddress() to BackgroundAddressResolver.getCachedAddress(
                dealer.formattedDealerAndAddress()
            )
        }.filterNotNullValues()
    }

}
