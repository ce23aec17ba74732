/*
 * Describes the internal contract of one vehicle antenna. It exposes state flows for the beacons
 * to search and for whether Bluetooth and Wi-Fi are enabled. It also takes callbacks for proximity
 * updates, errors and version mismatches, and offers a suspending QPM1 calculation from lamSecret.
 */
package technology.cariad.cat.genx

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.beaconscanner.BeaconProximity
import technology.cariad.cat.genx.crypto.CredentialStore

internal interface InternalVehicleAntenna : VehicleAntenna, Referencing {

    /**
     * Inner and Outer only join this contract with the matching public antenna kind, so each
     * concrete antenna implements both sides.
     */
    interface Inner : InternalVehicleAntenna, VehicleAntenna.Inner
    interface Outer : InternalVehicleAntenna, VehicleAntenna.Outer

    val deviceInformation: DeviceInformation

    val genXDispatcher: GenXDispatcher

    val credentialsStore: CredentialStore

    val beaconsToSearch: StateFlow<List<Beacon>>

    val isBluetoothEnabled: StateFlow<Boolean>

    val isWifiEnabled: StateFlow<Boolean>

    fun updateBeaconProximities(beaconProximities: Set<BeaconProximity>)

    fun onErrorEncountered(cgxTransportType: Byte, error: GenXError)

    fun onIncompatibleAntennaVersion()

    fun onIncompatibleAppVersion()

    fun setClientManagerState(transportType: TransportType, enabled: Boolean)

    @RequiresGenXDispatch
    fun update(information: VehicleAntenna.Information): GenXError?

    suspend fun calculateQPM1(lamSecret: ByteArray): ByteArray?
}
