/*
 * Exposes the state of the car remote screen and builds the list of feature tiles shown for the
 * selected vehicle. Three observers started in init copy changes from the user account into one
 * StateFlow of UI state. The tile builder reads the selected vehicle from that state, adds a tile
 * for each feature whose factory returns a view model, then reorders the list using an order
 * stored per VIN in preferences. Lifecycle callbacks are passed on to the tiles, and all
 * presenting tiles reach the same presenter through setPresenter.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.asBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.cachedBindable
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsCarRemoteItemViewModel
import uk.co.obtenix.mybentley.assistancecall.ui.viewmodel.AssistanceCallItemViewModel
import uk.co.obtenix.mybentley.carremote.domain.CarRemoteItem
import uk.co.obtenix.mybentley.carremote.domain.CarRemoteOrder
import uk.co.obtenix.mybentley.carremote.domain.toCarRemoteItem
import uk.co.obtenix.mybentley.carremote.media.ui.WebRadioCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.dataservice.data.DataServicesAvailabilityProvider
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.CubicDataPlansCarRemoteItemViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceCarRemoteItemViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPACarRemoteItemViewModel
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rvt.RVTCarRemoteItemViewModel
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmCarRemoteItemViewModel
import uk.co.obtenix.mybentley.ui.editmode.EditModeViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.createAlertsAggregateViewModel
import uk.co.obtenix.mybentley.vehicle.createAssistanceCallViewModel
import uk.co.obtenix.mybentley.vehicle.createDataServiceViewModel
import uk.co.obtenix.mybentley.vehicle.createRAHViewModel
import uk.co.obtenix.mybentley.vehicle.createRBCViewModel
import uk.co.obtenix.mybentley.vehicle.createRPAViewModel
import uk.co.obtenix.mybentley.vehicle.createRPCViewModel
import uk.co.obtenix.mybentley.vehicle.createRTSViewModel
import uk.co.obtenix.mybentley.vehicle.createRVTViewModel
import uk.co.obtenix.mybentley.vehicle.createTheftAlarmViewModel

class CarRemoteViewModel(userAccountViewModel: UserAccountViewModel) : EditModeViewModel() {

    /**
     * Each field is replaced separately by its own observer using copy, so an update to one never
     * resets the other two.
     */
    data class CarRemoteUiState(
        val selectedVehicle: VehicleViewModel?,
        val hasNoVehiclesInAccount: Boolean,
        val spinNotSet: Boolean
    )

    private var uiPresenter: UIPresenting? = null

    /**
     * This must stay declared above _uiState, because createUiState reads it while _uiState is
     * being initialised.
     */
    val userAccount = userAccountViewModel

    private val _uiState: MutableStateFlow<CarRemoteUiState> = MutableStateFlow(createUiState())
    val uiState: StateFlow<CarRemoteUiState>
        get() = _uiState

    val visibility: ValueBindable<Boolean> = computedBindable(
        uiState.asBindable()
    ) {
        isCarRemoteVisible()
    }

    // Rebuilt whenever one of the given bindables changes
    val items = cachedBindable(
        userAccount.vehicleManager.vehicleList,
        userAccount.vehicleManager.selectedVehicle,
        userAccount.selectedVehicleViewModel.value?.changeEmitter
    ) {
        buildCarRemoteItems()
    }

    init {
        observeSelectedVehicle()
        observeVehiclesInAccount()
        observeSpinState()
    }

    /**
     * A tile is added only when its factory on the vehicle returns a view model. With no vehicle
     * selected, only the web radio tile can appear, and only outside companion mode.
     */
    private fun buildCarRemoteItems(): List<CarRemoteItemViewModel> {
        val newList = mutableListOf<CarRemoteItemViewModel>()

        _uiState.value.selectedVehicle?.let {
            val rtsViewModel = it.createRTSViewModel()
            if (rtsViewModel != null) newList.add(RTSCarRemoteItemViewModel(rtsViewModel))

            val rahViewModel = it.createRAHViewModel()
            // The presenter is passed as a lambda that reads uiPresenter each time it runs, so a
            // presenter set after the list is built still reaches these tiles.
            if (rahViewModel != null) newList.add(RAHCarRemoteItemViewModel(rahViewModel, uiPresentingGetter = { rahPresenter }))

            val rbcViewModel = it.createRBCViewModel()
            if (rbcViewModel != null) newList.add(RBCCarRemoteItemViewModel(rbcViewModel, uiPresentingGetter = { rbcPresenter }))

            val rpcViewModel = it.createRPCViewModel()
            if (rpcViewModel != null) newList.add(RPCCarRemoteItemViewModel(rpcViewModel, uiPresentingGetter = { rpcPresenter }))

            val rpaViewModel = it.createRPAViewModel()
            if (rpaViewModel != null) newList.add(RPACarRemoteItemViewModel(rpaViewModel, uiPresentingGetter = { rpaPresenter }))

            val alertsViewModel = it.createAlertsAggregateViewModel()
            if (alertsViewModel != null) newList.add(AlertsCarRemoteItemViewModel(aggregateViewModel = alertsViewModel, uiPresentingGetter = { alertsPresenter }))

            val theftAlarmViewModel = it.createTheftAlarmViewModel()
            if (theftAlarmViewModel != null) newList.add(TheftAlarmCarRemoteItemViewModel(theftAlarmViewModel = theftAlarmViewModel, uiPresentingGetter = { theftAlarmPresenter }))

            if (!MarketRegionManager.isSouthKorea()) {
                val rvtViewModel = it.createRVTViewModel()
                if (rvtViewModel != null) newList.add(RVTCarRemoteItemViewModel(rvtViewModel = rvtViewModel))
            }

            val assistanceViewModel = it.createAssistanceCallViewModel()
            if (assistanceViewModel != null) newList.add(AssistanceCallItemViewModel(assistanceViewModel))

            // There are three outcomes: the data plans tile when data service is available for
            // this vehicle, the data service tile when it is not but the region check passes, and
            // no tile at all otherwise.
            if (with(DataServicesAvailabilityProvider) { it.vehicle.isDataServiceAvailable }) {
                newList.add(CubicDataPlansCarRemoteItemViewModel(it, userAccount.account.coreConnectors.idkConnector ) { dataPlansPresenter })
            } else if (DataServicesAvailabilityProvider.isOutsideMarketRegion()) {
                newList.add(DataServiceCarRemoteItemViewModel(dataServiceViewModel = it.createDataServiceViewModel()))
            }
        }

        if (!BentleyApplication.isCompanionMode()) {
            newList.add(WebRadioCarRemoteItemViewModel { webRadioPresenter })
        }

        return applyOrder(newList)
    }

    private val alertsPresenter get() = uiPresenter

    private val theftAlarmPresenter get() = uiPresenter

    private val dataPlansPresenter get() = uiPresenter

    private val rahPresenter get() = uiPresenter

    private val rbcPresenter get() = uiPresenter

    private val rpcPresenter get() = uiPresenter

    private val rpaPresenter get() = uiPresenter

    private val webRadioPresenter get() = uiPresenter

    /**
     * This builds the starting state from the current bindable values. After that, the observers
     * keep each field up to date.
     */
    fun createUiState(): CarRemoteUiState {
        val selectedVehicle = userAccount.selectedVehicleViewModel.value
        val hasNoVehicleInAccount = userAccount.vehicleViewModels.value.isEmpty()
        return CarRemoteUiState(selectedVehicle, hasNoVehicleInAccount, isSpinNotSet())
    }

    /**
     * Only the entry for the selected VIN is replaced, and the orders of other vehicles are kept.
     * With no vehicle selected, the existing map is written back unchanged. View models that give
     * no CarRemoteItem are left out of the saved list.
     */
    fun saveOrder(items: List<CarRemoteItemViewModel>) {
        val order = (Preferences.carRemoteCellOrder.current as CarRemoteOrder?) ?: CarRemoteOrder(emptyMap())
        val orders = order.vehicleCarRemoteOrder.toMutableMap()

        _uiState.value.selectedVehicle?.let {
            orders[it.vin] = items.mapNotNull { itemViewModel -> itemViewModel.toCarRemoteItem() }
        }
        Preferences.carRemoteCellOrder.current = CarRemoteOrder(orders)
    }

    /**
     * On the very first call the current list is saved, so a stored order exists from then on. If
     * there is no entry for the selected VIN, for example when no vehicle is selected, the list is
     * returned in the order it was built.
     */
    fun applyOrder(availableCarRemoteItemViewModels: List<CarRemoteItemViewModel>): List<CarRemoteItemViewModel> {
        if ((Preferences.carRemoteCellOrder.current as CarRemoteOrder?) == null) {
            saveOrder(availableCarRemoteItemViewModels)
        }

        return (Preferences.carRemoteCellOrder.current as CarRemoteOrder?)?.vehicleCarRemoteOrder?.get(_uiState.value.selectedVehicle?.vin)?.let { carRemoteItemList ->
            val allAvailableCarRemoteItems = availableCarRemoteItemViewModels.mapNotNull { it.toCarRemoteItem() }
            CarRemoteItem.sortedByOrder(allAvailableCarRemoteItems, carRemoteItemList).mapNotNull { carRemoteItem ->
                availableCarRemoteItemViewModels.find { it.toCarRemoteItem() == carRemoteItem }
            }
        } ?: availableCarRemoteItemViewModels
    }

    fun isCarRemoteVisible(): Boolean {
        // This is true if any one holds: no vehicle is selected, the account has no vehicles, or
        // the selected vehicle's VIN is unverified. The "== true" check makes a missing vehicle
        // count as false for the last test.
        return _uiState.value.selectedVehicle == null ||
                _uiState.value.hasNoVehiclesInAccount ||
                _uiState.value.selectedVehicle?.vehicle?.isVinUnverified() == true
    }

    fun setPresenter(presenter: UIPresenting?) {
        uiPresenter = presenter
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Only the items in the current list receive onCreate. Tiles created by a later rebuild
        // are not called here.
        items.value.forEach { it.onCreate(owner) }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Only the web radio tile and the RBC tile receive onResume. Every other tile gets only
        // create and destroy.
        super.onResume(owner)
        items.value.find { it is WebRadioCarRemoteItemViewModel }?.onResume(owner)
        items.value.find { it is RBCCarRemoteItemViewModel }?.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        items.value.forEach { it.onDestroy(owner) }
    }

    private fun observeSelectedVehicle() {
        // The collection is launched in viewModelScope, so it stops when this view model is
        // cleared.
        userAccount.selectedVehicleViewModel.asFlow()
            .onEach { vehicle ->
                _uiState.update { currentState ->
                    currentState.copy(
                        selectedVehicle = vehicle
                    )
                }
            }.launchIn(viewModelScope)
    }

    private fun observeVehiclesInAccount() {
        userAccount.vehicleViewModels.asFlow()
            .onEach { vehicles ->
                _uiState.update { currentState ->
                    currentState.copy(hasNoVehiclesInAccount = (vehicles as List<*>).isEmpty())
                }
            }.launchIn(viewModelScope)
    }

    /**
     * The emitted value is ignored, and the current value is read again instead. spinNotSet can
     * only become true in companion mode or in South Korea. In every other case each emission sets
     * it to false.
     */
    private fun observeSpinState() {
        userAccount.account.spinService.spinVersionReadOnly.onEach {
            _uiState.update { currentState ->
                currentState.copy(spinNotSet = isSpinNotSet())
            }
        }.launchIn(viewModelScope)
    }

    // The S-PIN only has to be set in companion mode or in South Korea.
    private fun isSpinNotSet() = (BentleyApplication.isCompanionMode() || MarketRegionManager.isSouthKorea()) &&
            !userAccount.account.spinService.spinVersionReadOnly.value
}
