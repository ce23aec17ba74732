/*
 * State of the vehicle connection screen. The Bluetooth tab shows the BLE identification
 * agreement (granted or revoked through the BLEService), whether a Bluetooth precondition is
 * missing, and the services; the Wi-Fi tab shows the phone's network and the head unit's
 * connection as rows, the in-car services (BMS) switch, which turns the in-car apps on or off, and
 * the background permission row while the services run.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.asFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.reachability.CarWifiManager
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.bluetooth.BlePreconditionsViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.rhmi.BackgroundConnectionHintNotification
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.settings.connectionstatus.domain.VehicleConnectionState
import uk.co.obtenix.mybentley.settings.connectionstatus.domain.VehicleConnectionStateBindable
import uk.co.obtenix.mybentley.settings.connectionstatus.domain.WifiConnectionState
import uk.co.obtenix.mybentley.settings.connectionstatus.domain.wifiConnectionFlow
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

/**
 * Keeps one UiState for the connection screen and rebuilds it in refresh from live sources: the
 * BLE pairing status, the stored in-car services flag, the phone's Wi-Fi state, the car Wi-Fi
 * manager and the connection-state bindable. The init block subscribes to the phone Wi-Fi flow,
 * the car Wi-Fi flow and the pairing status, and any emission triggers a full refresh. The phone
 * Wi-Fi state is cached in wifiState because phoneItem reads it outside the flow. The two actions
 * change the agreement or the services flag and then call refresh, because neither change is
 * otherwise observed by this class.
 */
class VehicleConnectionViewModel(private val bleService: BLEService) : AndroidViewModel() {

    /**
     * A connection row's icon: green while connected, grey otherwise.
     */
    enum class ConnectionIcon(val iconRes: Int, private val tint: Color) {
        CONNECTED(R.drawable.ic_permission_granted, Color(0xFF2E7D32)),
        DISCONNECTED(R.drawable.ic_permission_unknown, Color(0xFF757575));

        fun iconTint(): Color = tint
    }

    data class WifiConnectionItem(
        val icon: ConnectionIcon,
        val title: String,
        val status: String,
        val onClick: (() -> Unit)? = null
    )

    data class UiState(
        val bluetoothAgreementState: BluetoothAgreementState = BluetoothAgreementState.Unknown,
        val isBluetoothAgreementInProgress: Boolean = false,
        val hasMissingPreconditions: Boolean = false,
        val items: List<WifiConnectionItem> = emptyList(),
        val isBmsEnabled: Boolean = false,
        val showBackgroundPermission: Boolean = false
    )

    private val context: Context get() = ApplicationContextProvider.applicationContext

    /**
     * Only read inside refresh and never subscribed to here, so a precondition that changes shows
     * only at the next refresh.
     */
    val missingPreconditions = BlePreconditionsViewModel()

    /**
     * Read by headUnitItem but not observed, so its changes appear only when another source
     * triggers a refresh.
     */
    val connectionState = VehicleConnectionStateBindable()

    /**
     * Stays Disconnected until the Wi-Fi flow first emits, so the first refresh shows the phone
     * row as disconnected.
     */
    private var wifiState: WifiConnectionState = WifiConnectionState.Disconnected

    private val state = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> get() = state

    init {
        // Fills uiState before any flow emits, so the screen never shows the bare defaults of
        // UiState.
        refresh()
        // The new state is stored before refresh runs, so phoneItem already reads it.
        context.wifiConnectionFlow().onEach { wifiState = it; refresh() }.launchIn(viewModelScope)
        CarWifiManager.getInstance(context).connectedCarWifi.onEach { refresh() }.launchIn(viewModelScope)
        // The agreement is loaded as the screen opens, and each new pairing status shows.
        bleService.pairingStatus.asFlow().onEach { refresh() }.launchIn(viewModelScope)
        viewModelScope.launch { bleService.refreshAgreement() }
    }

    private fun refresh() {
        // Read once so that isBmsEnabled and showBackgroundPermission come from the same value.
        val bmsEnabled = Preferences.rhmiServicesEnabled.value
        state.update {
            // copy keeps isBluetoothAgreementInProgress, so a refresh during a toggle does not
            // clear the loading flag.
            it.copy(
                bluetoothAgreementState = when (bleService.pairingStatus.value) {
                    true -> BluetoothAgreementState.Activated
                    false -> BluetoothAgreementState.Deactivated
                    // A null status, for example before refreshAgreement has answered, shows as
                    // Unknown.
                    null -> BluetoothAgreementState.Unknown
                },
                hasMissingPreconditions = missingPreconditions.hasFailedPreconditions,
                items = listOf(phoneItem(), headUnitItem()),
                isBmsEnabled = bmsEnabled,
                showBackgroundPermission = bmsEnabled && BackgroundConnectionHintNotification.isSdkSupported()
            )
        }
    }

    private fun phoneItem(): WifiConnectionItem {
        val wifi = wifiState
        // The network name is a format argument only for ConnectedViaWifi; every other state
        // passes an empty name.
        val status = getAppString(wifi.stringResId, (wifi as? WifiConnectionState.ConnectedViaWifi)?.networkName.orEmpty())
        // Any state other than Disconnected counts as connected and gets the green icon.
        val icon = if (wifi is WifiConnectionState.Disconnected) ConnectionIcon.DISCONNECTED else ConnectionIcon.CONNECTED
        return WifiConnectionItem(icon, getAppString(R.string.vehicle_connection_phone_title), status)
    }

    private fun headUnitItem(): WifiConnectionItem {
        // Either source is enough: a non-null car Wi-Fi, or a Connected connection state, shows
        // the head unit as connected.
        val connected = toCarWifiState(CarWifiManager.getInstance(context)) == CarWifiState.Connected ||
            connectionState.value == VehicleConnectionState.Connected
        return WifiConnectionItem(
            icon = if (connected) ConnectionIcon.CONNECTED else ConnectionIcon.DISCONNECTED,
            title = getAppString(R.string.vehicle_connection_head_unit_title),
            status = getAppString(if (connected) R.string.vehicle_connection_connected else R.string.vehicle_connection_disconnected)
        )
    }

    fun toCarWifiState(carWifiManager: CarWifiManager): CarWifiState =
        if (carWifiManager.connectedCarWifi.value != null) CarWifiState.Connected else CarWifiState.Disconnected

    suspend fun updateLoadingStateChange(inProgress: Boolean) {
        state.update { it.copy(isBluetoothAgreementInProgress = inProgress) }
    }

    /**
     * Grants the agreement when it is not active, else revokes it; the state is read again after.
     */
    fun toggleBluetoothAgreement(requestSendingPresenting: UIRequestSendingPresenting) {
        // The flag is checked before launching, so a tap during a running toggle does nothing.
        if (state.value.isBluetoothAgreementInProgress) return
        viewModelScope.launch {
            updateLoadingStateChange(true)
            // Decided from the shown state: Unknown and Deactivated both lead to a grant.
            val error = if (state.value.bluetoothAgreementState == BluetoothAgreementState.Activated) {
                bleService.revokeAgreement()
            } else {
                bleService.grantAgreement()
            }
            // A returned error is only logged; the screen shows the new status after the refresh
            // below.
            error?.let { L.logWarn { "toggleBluetoothAgreement(): $it" } }
            // Cleared before refresh so the rebuilt state no longer shows loading.
            updateLoadingStateChange(false)
            refresh()
        }
    }

    /**
     * Turns the in-car services on or off and starts or stops the in-car apps to match.
     */
    suspend fun requestConnection(presenting: UIRequestSendingPresenting) {
        // Flips the stored flag, for example true becomes false, whatever the screen last showed.
        Preferences.rhmiServicesEnabled.value = !Preferences.rhmiServicesEnabled.value
        RHMIAppManager.refreshRhmiState(context)
        // Nothing in this class observes the preference, so the switch and the background row
        // update only through this call.
        refresh()
    }
}
