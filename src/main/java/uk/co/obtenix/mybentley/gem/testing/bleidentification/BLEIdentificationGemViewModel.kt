/*
 * Keeps one state flow for a BLE identification test screen, seeded at construction from the
 * account's BLE service and the Bluetooth and location preconditions, then kept current by two
 * observers started in init. A change in pairing status or key upload re-reads agreement, error
 * and public key, and a precondition change recomputes both permission states. Suspend calls
 * grant, revoke or reload the key and hand a Result back to the caller, who sets the loading flag
 * and shows banners through the helpers here. The vehicle list is fixed at construction.
 */
package uk.co.obtenix.mybentley.gem.testing.bleidentification

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.BlePreconditionsViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.ServiceState
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.vehicle.Vehicle

class BLEIdentificationGemViewModel : AndroidViewModel() {

    /**
     * Construction throws if no account is logged in or its BLE service is null, so this view
     * model needs a signed-in account.
     */
    private val bleService = LoginManager.currentUserAccount?.bleService!!

    /**
     * Must be declared before state, because the state initializer reads the permission states
     * through this; declared later it would still be null then.
     */
    private val preconditionsLazy = lazy { BlePreconditionsViewModel() }

    /**
     * agreementGiven is true only when pairingStatus holds true, so a null status counts as false.
     */
    private val state = MutableStateFlow(
        TestingBleIdentState(
            agreementGiven = bleService.pairingStatus.value == true,
            isLoading = false,
            error = bleService.error,
            publicKey = readPublicKey(),
            bluetoothPermissionState = getBluetoothPermissionState(),
            locationPermissionState = getLocationPermissionState()
        )
    )

    private val vehicleList = mutableListOf<Vehicle>()

    init {
        // Both observers run on viewModelScope and stop when the view model is cleared; they start
        // only after state exists.
        observeBleState()
        observePreconditions()
        // Only vehicles reachable through the outer antenna are listed
        LoginManager.currentUserAccount
            ?.vehicleManager
            ?.vehicles
            ?.forEach { vehicle ->
                if (bleService.hasVehicleAccess(vehicle.vin, Antenna.OUTER)) {
                    vehicleList.add(vehicle)
                }
            }
    }

    val preconditionsViewModel: BlePreconditionsViewModel
        get() = preconditionsLazy.value

    /**
     * Example: both permissions granted but Bluetooth disabled gives OFF, while a missing scan
     * permission gives DENIED whatever the service state.
     */
    fun getBluetoothPermissionState(): PermissionItemState {
        val bluetoothPermissionGranted = preconditionsViewModel.bluetoothConnectPermissionState.isGranted() &&
                preconditionsViewModel.bluetoothScanPermissionState.isGranted()
        if (!bluetoothPermissionGranted) {
            return PermissionItemState.DENIED
        }
        if (preconditionsViewModel.bluetoothServiceStateString.value != ServiceState.Enabled) {
            return PermissionItemState.OFF
        } else {
            return PermissionItemState.GRANTED
        }
    }

    /**
     * Same three-way rule as Bluetooth: permission is checked first, then whether the location
     * service is Enabled.
     */
    fun getLocationPermissionState(): PermissionItemState {
        val locationPermissionGranted = preconditionsViewModel.locationPermissionState.isGranted()
        if (!locationPermissionGranted) {
            return PermissionItemState.DENIED
        }
        if (preconditionsViewModel.locationServiceStateString.value != ServiceState.Enabled) {
            return PermissionItemState.OFF
        } else {
            return PermissionItemState.GRANTED
        }
    }

    /**
     * Returns the list filled once in init, so it does not follow later changes to the account's
     * vehicles.
     */
    fun getVehicleList(): List<Vehicle> = vehicleList

    /**
     * Hex of the raw public key, or fixed text when any link in the chain is null, such as before
     * a key pair exists.
     */
    fun readPublicKey(): String =
        bleService.keyPairManager?.keyPair?.keyPair?.publicKey?.rawValue?.toHexString()
            ?: "No public key"

    fun getState(): StateFlow<TestingBleIdentState> = state

    private fun observeBleState() {
        // The emitted values are ignored, and every emission re-reads all three fields from the
        // service, so a change in either source refreshes the whole BLE part of the state.
        merge(bleService.pairingStatus.asFlow(), Preferences.isKeyPairUploaded.asFlow())
            .onEach {
                state.update {
                    it.copy(
                        agreementGiven = bleService.pairingStatus.value == true,
                        error = bleService.error,
                        publicKey = readPublicKey()
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observePreconditions() {
        preconditionsViewModel.getPreconditions().asFlow()
            .onEach {
                // Only the permission fields change; loading, agreement, error and key keep their
                // current values.
                state.update {
                    it.copy(
                        bluetoothPermissionState = getBluetoothPermissionState(),
                        locationPermissionState = getLocationPermissionState()
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * These only forward to the service and never touch isLoading, so callers must use setLoading
     * themselves if the screen should show progress.
     */
    suspend fun awaitBleActivation(): SDKError? = bleService.grantAgreement()

    suspend fun awaitBleRefresh(): SDKError? = bleService.revokeAgreement()

    suspend fun awaitBleFetch(): SDKError? = bleService.forceReloadPublicKey()

    fun showSdkError(@StringRes title: Int, error: SDKError, uiPresenting: UIRequestSendingPresenting) {
        uiPresenting.presentSdkError(
            getAppString(title),
            error,
            group = BannerGroup.VTS
        )
    }

    fun showNavigationBanner(@StringRes title: Int, uiPresenting: UIRequestSendingPresenting) {
        uiPresenting.presentInformation(
            getAppString(title),
            getAppString(R.string.ble_identification_navigation_hint),
            group = BannerGroup.NAVIGATION
        )
    }

    fun setLoading(loading: Boolean) {
        state.update {
            it.copy(isLoading = loading)
        }
    }

    /**
     * Re-reads the key on demand, apart from the observers, which only fire on pairing or upload
     * changes.
     */
    fun refreshPublicKey() {
        state.update {
            it.copy(publicKey = readPublicKey())
        }
    }

    /**
     * bleInformationState is null when the service's vehicle map is null or has no entry for this
     * vin.
     */
    fun createVehicleInformation(vehicle: Vehicle): VehicleInformation =
        VehicleInformation(
            name = vehicle.displayName,
            vin = vehicle.vin,
            bleInformationState = bleService.vehicleMap.value?.get(vehicle.vin)
        )
}
