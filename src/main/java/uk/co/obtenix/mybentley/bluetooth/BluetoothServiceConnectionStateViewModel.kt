/*
 * Derives a vehicle's Bluetooth connection state for the UI from three inputs: the first failed
 * precondition from BlePreconditionsViewModel, the BLEService vehicle lookup for this VIN, and the
 * BluetoothService status with its app's advertisements. computeImpediment turns the first two
 * into an optional ConnectionImpediment. computeConnectionState checks that impediment first and
 * falls back to the service status and advertisement only when there is none. toImpediment maps
 * BLEIdentError values onto the smaller ConnectionImpediment set. The remaining methods pass
 * disconnect, refresh and agreement requests straight to BLEService.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.bluetooth.BluetoothService.Status
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.observables.childBindable

abstract class BluetoothServiceConnectionStateViewModel<App : BluetoothApp<*>>(
    private val bleService: BLEService,
    private val service: BluetoothService<App>
) : AndroidViewModel(), BleConnectionViewModel {

    abstract val canConnect: Boolean
    val active = true
    val isLoading: MutableBindable<Boolean> = mutableBindableOf(false)
    protected val preconditions = BlePreconditionsViewModel()
    abstract val connectRequested: MutableBindable<Boolean>

    /**
     * Read once from service at construction; it is the key for both the paired-vehicle lookup and
     * getVehicleResult.
     */
    val vin = service.vin

    /**
     * Only Available carries the app, and only Unknown carries an optional error, which
     * computeConnectionState passes as null.
     */
    sealed class ConnectionState<App : BluetoothApp<*>> {
        data class Unknown<App : BluetoothApp<*>>(val underlying: SDKError?) : ConnectionState<App>()
        data class Available<App : BluetoothApp<*>>(val app: BluetoothApp<*>) : ConnectionState<App>()
        class ConnectionImpediment<App : BluetoothApp<*>>(val connectionImpediment: uk.co.obtenix.mybentley.bluetooth.ConnectionImpediment) : ConnectionState<App>()
        class VehicleNotInRange<App : BluetoothApp<*>> : ConnectionState<App>()
        class VehicleInPlayProtection<App : BluetoothApp<*>> : ConnectionState<App>()
        class VehiclePairingActive<App : BluetoothApp<*>> : ConnectionState<App>()
    }

    // Deactivation reason of the paired vehicle with this VIN, if any
    val deactivationReason: ValueBindable<DeactivationReason?> = computedBindable(bleService.pairedVehicles) {
        // The paired vehicles are turned into vehicle-to-reason pairs; the first pair whose
        // vehicle has this VIN yields its second element, and a null collection or no match gives
        // null.
        bleService.pairedVehicles.value?.toList()?.find { (vehicle) ->
            vehicle.vin == vin
        }?.run {
            second
        }
    }


    /**
     * The block reads the failed precondition and getVehicleResult straight from the model rather
     * than using the pairing status value listed as a source.
     */
    val connectionImpediment: ValueBindable<ConnectionImpediment?> = computedBindable(
        bleService.pairingStatus,
        preconditions.firstFailedPrecondition
    ) {
        computeImpediment(this)
    }

    /**
     * The first source is the app's advertisements while the service status is Available, and null
     * for any other status.
     */
    val connectionState: ValueBindable<ConnectionState<App>?> = computedBindable(
        service.status.childBindable { if (it is Status.Available<*>) it.app.advertisements else null },
        connectionImpediment
    ) {
        computeConnectionState(this)
    }

    /**
     * Disconnecting only stops the vicinity scan in BLEService; no session is closed here.
     */
    fun disconnect() {
        bleService.stopScanningVicinity()
    }

    /**
     * Updates the app status before refreshing BLE information, each call suspending until it
     * finishes.
     */
    suspend fun reconnectSuspending(): SDKError? {
        bleService.updateBluetoothAppStatus()
        return bleService.refreshBleInformation()
    }

    suspend fun awaitBleSession(): SDKError? {
        return bleService.grantAgreement()
    }

    companion object {
        // A failed precondition takes priority over the pairing state of the vehicle
        fun computeImpediment(model: BluetoothServiceConnectionStateViewModel<*>): ConnectionImpediment? {
            return model.preconditions.firstFailedPrecondition.value?.let {
                ConnectionImpediment.Precondition(it)
            } ?: run {
                // With no failed precondition, a successful vehicle lookup means no impediment,
                // and a failure is mapped through toImpediment.
                when (val result = model.bleService.getVehicleResult(model.vin)) {
                    is Success -> null
                    is Failure -> model.toImpediment(result.error)
                }
            }
        }

        fun <App : BluetoothApp<*>> computeConnectionState(model: BluetoothServiceConnectionStateViewModel<App>): ConnectionState<App> {

            // An impediment overrides the service status: a failed precondition is reported even
            // while the app advertises Present.
            val forConnectionImpediment = model.connectionImpediment.value
            if (forConnectionImpediment != null) {
                return ConnectionState.ConnectionImpediment(forConnectionImpediment)
            }
            return when (val status = model.service.status.value) {
                is Status.Available -> model.availableState(status)
                is Status.Error -> ConnectionState.ConnectionImpediment(model.toImpediment(status.error))
                is Status.Unknown -> ConnectionState.Unknown(null)
            }
        }

    }

    /**
     * The three agreement-related pairing errors collapse to AgreementNotGranted; only
     * BLEInformationRefreshFailed keeps its inner bleIdentError, while permission, consent and
     * missing-vehicle errors become GenXVehicleMissing with no error.
     */
    private fun toImpediment(error: BLEIdentError): ConnectionImpediment = when (error) {
        is BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted -> {
            ConnectionImpediment.AgreementNotGranted
        }
        is BLEIdentError.OnlineVehiclePairingError.AgreementRefreshFailed -> {
            ConnectionImpediment.AgreementNotGranted
        }
        is BLEIdentError.OnlineVehiclePairingError.BLEInformationRefreshFailed -> {
            ConnectionImpediment.GenXVehicleMissing(error.underlying)
        }
        is BLEIdentError.OnlineVehiclePairingError.PublicKeyUploadFailed -> {
            ConnectionImpediment.AgreementNotGranted
        }
        BLEIdentError.PermissionMissing -> ConnectionImpediment.GenXVehicleMissing(null)
        is BLEIdentError.LegalConsentNotGranted -> ConnectionImpediment.GenXVehicleMissing(null)
        is BLEIdentError.GenXVehicleMissing -> ConnectionImpediment.GenXVehicleMissing(null)
    }

    private fun describeConnectionState(app: BluetoothApp<*>, bleConnectionState: ConnectionState<*>) =
        "connectionStateForAvailableBLEInfo(): Current Connection State is ${app.advertisements.value} - returning $bleConnectionState"

    private fun availableState(bluetoothAppStatus: Status.Available<App>): ConnectionState<App> {
        val app = bluetoothAppStatus.app
        // Missing maps to not in range, and only Present yields Available carrying the app.
        val bleConnectionState: ConnectionState<App> = when (app.advertisements.value) {
            is BluetoothApp.Advertisement.Missing -> ConnectionState.VehicleNotInRange()
            is BluetoothApp.Advertisement.PlayProtection -> ConnectionState.VehicleInPlayProtection()
            is BluetoothApp.Advertisement.PairingActive -> ConnectionState.VehiclePairingActive()
            is BluetoothApp.Advertisement.Present -> ConnectionState.Available(app)
        }
        L.logVerbose { describeConnectionState(app, bleConnectionState) }

        return bleConnectionState
    }

}
