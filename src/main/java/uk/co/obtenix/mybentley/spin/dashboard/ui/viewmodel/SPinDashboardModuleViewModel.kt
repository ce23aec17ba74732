/*
 * Holds the flags that drive the sPin dashboard card.
 */
package uk.co.obtenix.mybentley.spin.dashboard.ui.viewmodel

import androidx.lifecycle.viewModelScope

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.bindable

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.spin.data.SPinService
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.isError
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class SPinDashboardModuleViewModel private constructor(
    private val vehicleModel: VehicleViewModel,
    private val userAccountModel: UserAccountViewModel,
) : DashboardModuleViewModel() {

    companion object Initializer {

        /**
         * Creates the module view model, or returns null if a dependency is missing.
         */
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): SPinDashboardModuleViewModel? {
            // Both dependencies are needed, so null is returned if either is missing.
            if (vehicleViewModel != null && userAccountViewModel != null) {
                return SPinDashboardModuleViewModel(vehicleViewModel, userAccountViewModel)
            }
            return null
        }
    }

    /**
     * Recomputed from the login state and the account's vehicle view models through canShowSpin.
     */
    private val visibility = bindable(
        userAccountModel.loginState,
        userAccountModel.vehicleViewModels
    ) {
        canShowSpin(this)
    }

    /**
     * Seeded from the current values so uiState is correct before any observer emits. It must stay
     * below visibility, which it reads during construction.
     */
    private val uiStateFlow = MutableStateFlow(
        SPinDashboardModuleUIState(
            isVisible = visibleBindable.value,
            isLoading = false,
            hasError = spinService.spinVersionLoadable.isError()
        )
    )

    val uiState: StateFlow<SPinDashboardModuleUIState>
        get() = uiStateFlow

    /**
     * Runs after uiStateFlow is initialised. Both collections run in viewModelScope until the view
     * model is cleared.
     */
    init {
        observeVisibility()
        observeError()
    }

    fun createEditViewModel(): SPinEditViewModel {
        return SPinEditViewModel(userAccountModel)
    }

    /**
     * Read through userAccountModel on every access, so it follows the current user account.
     */
    private val spinService: SPinService
        get() = userAccountModel.account.spinService

    override val visibleBindable: ValueBindable<Boolean>
        get() = visibility

    fun observeError() {
        spinService.refreshNode.refreshBindable
            .asFlow()
            .onEach {
                // Each emission re-reads isError from spinVersionLoadable instead of using the
                // emitted refresh state.
                uiStateFlow.update {
                    it.copy(
                        hasError = spinService.spinVersionLoadable.isError(),
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeVisibility() {
        visibleBindable.asFlow()
            .onEach {
                uiStateFlow.update { uiState ->
                    uiState.copy(isVisible = it)
                }
            }
            .launchIn(viewModelScope)
    }

    suspend fun recheckSPin() {
        // The flag is cleared only after both refreshes have returned.
        uiStateFlow.update { it.copy(isLoading = true) }
        try {
            val userAccount = userAccountModel.account
            userAccount.forceRefresh()
            spinService.refresh(RefreshTrigger.Forced)
        } finally {
            uiStateFlow.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Whether the sPin card is shown on the dashboard.
     */
    private fun canShowSpin(viewModel: SPinDashboardModuleViewModel): Boolean {
        // True only when the account has vehicles, loginState is false, and the vehicle is not
        // isCambridge.
        return viewModel.userAccountModel.hasVehicles() &&
            viewModel.userAccountModel.loginState.value != true &&
            !viewModel.vehicleModel.vehicle.isCambridge
    }

}
