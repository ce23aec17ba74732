/*
 * Loads the dealer list once for the add-vehicle information card and keeps only dealers in South
 * Korea. Creation goes through Initializer.create, which needs a user account to supply the
 * DealerService. The init block then starts loading in viewModelScope, so the work is cancelled
 * when the view model is cleared.
 */
package uk.co.obtenix.mybentley.addvehicle.dashboard.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bentleyconnector.dealers.Dealer
import de.ixmevex.bentleyconnector.dealers.DealerService
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class AddVehicleInformationDashboardViewModel private constructor(
    private val dealerService: DealerService
    ) : DashboardModuleViewModel() {
    /**
     * Null until a fetch succeeds with at least one matching dealer; only this class can set it.
     */
    var dealers: List<Dealer>? = null
        private set

    init {
        viewModelScope.launch {
            loadDealers()
        }
    }

    /**
     * awaitResult hands its completion to fetchDealers as it and suspends until that completion
     * delivers a Success or Failure.
     */
    private suspend fun requestDealers() = awaitResult { dealerService.fetchDealers(null, it) }

    private suspend fun loadDealers() {
        when (val result = requestDealers()) {
            is Success -> {
                L.logDebug { "loadDealers(): Successfully loaded dealers. " }
                // Matches by substring and ignores case, so a country of "Republic of South Korea"
                // passes while "Korea" alone does not.
                val koreanDealers = result.result.filter { it.country.contains("south korea", ignoreCase = true) }
                // An empty match is stored as null, so callers see a single state for no dealers.
                dealers = if (koreanDealers.isNotEmpty()) koreanDealers else null
            }
            is Failure -> {
                // On failure dealers keeps its previous value, which is null since this runs only
                // once from init.
                L.logError { "loadDealers(): Failed to load dealers." }
            }
        }
    }

    companion object Initializer {
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): AddVehicleInformationDashboardViewModel? {
            val userAccount = userAccountViewModel?.account ?: return null

            return AddVehicleInformationDashboardViewModel(userAccount.dealerService)
        }
    }

}
