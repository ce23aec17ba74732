/*
 * Loads the dealer list from DealerService into a filterable list, wrapping each Dealer in a
 * DealerViewModel and filtering by a case-insensitive name match. loadDealers ignores calls while
 * loading is true, suspends until fetchDealers reports through its completion
 * callback, then replaces the filter's items on success. Both outcomes end the request through
 * completeRequest, with the error passed along on failure. selectedDealer is exposed for
 * callers to bind and is not read or written here.
 */
package uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel

import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.bentleyconnector.dealers.DealerService
import de.ixmevex.bindables.MutableBindable
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListViewModel
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.FilterViewModel
import uk.co.obtenix.mybentley.util.requestsending.DefaultRequestSendingViewModel

class DealerPickerViewModel(
    val selectedDealer: MutableBindable<DealerViewModel?>,
    private val dealerService: DealerService
) : DefaultRequestSendingViewModel(), FilterListViewModel<DealerViewModel> {

    /**
     * The predicate delegates to DealerViewModel.matchesName, so the query "lon" keeps a dealer
     * named "London Dealer" and drops one named "Crewe Dealer".
     */
    override val filterViewModel =
        FilterViewModel<DealerViewModel> { dealer, query -> dealer.matchesName(query) }

    // - Data -------------------------------------------------------------------------------------

    suspend fun loadDealers() {
        // Skip if loading dealers is already in progress
        if (this.loading.value) return

        // Start loading dealers
        this.loading.value = true

        // Request dealers from service
        val result = requestDealers()

        // setAllItems runs only on Success, so a failed reload leaves the previously loaded
        // dealers in the list while the error is reported.
        when (result) {
            is Success -> {
                L.logDebug { "loadDealers(): Successfully loaded dealers." }

                // Update backing list
                this.filterViewModel.allItems = result.result.map { dealer ->
                    DealerViewModel(dealer)
                }

                // Stop loading, without error
                this.completeRequest(null, false)
            }
            is Failure -> {
                L.logError { "loadDealers(): Failed to load dealers." }

                // Stop loading, with error
                this.completeRequest(result.error, false)
            }
        }
    }

    // - Requests ---------------------------------------------------------------------------------

    private suspend fun requestDealers(): Result<List<Dealer>, SDKError> =
        awaitResult { completion -> dealerService.fetchDealers(null, completion) }
}
