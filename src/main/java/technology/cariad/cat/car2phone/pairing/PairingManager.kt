/*
 * The car-to-phone pairing API: the merged QR (offline) and online pairings, scanning for paired
 * vehicles, and QR pairings cancelled or removed. Permissions are asked through the app's
 * PermissionsDelegate, and online pairings come from an optional PairingProvider. create builds
 * a PairingManagerImpl over a new VehicleManager.
 *
 * Checks whether a provider currently holds a pairing for a given vin that carries a given
 * antenna.
 */
package technology.cariad.cat.car2phone.pairing

import android.content.Context
import java.io.Closeable
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.DeviceInformation
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.lccutility.securestorage.SecureStorage

interface PairingManager : Closeable {
    val pairings: StateFlow<Set<Pairing>>
    val locationPermissionStateFlow: StateFlow<Boolean>

    fun isPaired(vin: String, antenna: Antenna): Boolean
    fun isPairedOffline(vin: String, antenna: Antenna): Boolean
    fun isPairedOnline(vin: String, antenna: Antenna): Boolean
    fun vehicleWith(vin: String): Vehicle?

    suspend fun startScanningForVehicles(): Error?
    suspend fun stopScanningForVehicles()
    fun startQRCodePairing(qrCode: QRCode)
    suspend fun cancelQRCodePairing()
    suspend fun removeQRCodePairing(vin: String, antenna: Antenna)
    fun clearStoredData()

    /** Returns once the pairings restored from storage have been registered and published. */
    suspend fun awaitInitialization()

    /** Closes the manager off the calling thread. */
    suspend fun terminate()

    sealed class Error : Throwable() {
        data class GenX(val error: GenXError) : Error()
        data class PermissionMissing(val permission: Permission) : Error()
    }

    /**
     * The app's side of the permission flow; every call runs on the main thread.
     */
    interface PermissionsDelegate {
        enum class RequestPermissionResult { GRANTED, DENIED }
        enum class EducationalScreenResult { ACCEPTED, DECLINED }

        fun isBackgroundLocationPermissionRequired(): Boolean
        fun shouldShowExplanation(permission: Permission): Boolean
        suspend fun requestPermission(permission: Permission): RequestPermissionResult
        suspend fun showEducationalScreen(permission: Permission): EducationalScreenResult
        fun showPermissionDeniedScreen(permission: Permission)
    }

    /**
     * Supplies the online pairings and hears when one of them turned out to be invalid.
     */
    interface PairingProvider {
        val pairings: StateFlow<Set<Pairing>>
        fun onPairingInvalidated()
    }

    /**
     * The screen that shows a running QR code pairing.
     */
    interface QRCodePairingScreenDelegate

    companion object {
        fun create(
            context: Context,
            secureStorage: SecureStorage,
            permissionsDelegate: PermissionsDelegate,
            deviceInformation: DeviceInformation,
            pairingProvider: PairingProvider? = null,
            localKeyPair: EdDSASigning.KeyPair? = null,
            linkParameters: LinkParameters.RequestValues = LinkParameters.RequestValues(),
            supportedTransportTypes: Set<TransportType> = setOf(TransportType.BLE),
        ): PairingManager = PairingManagerImpl(
            context = context,
            secureStorage = secureStorage,
            permissionsDelegate = permissionsDelegate,
            deviceInformation = deviceInformation,
            pairingProvider = pairingProvider,
            localKeyPair = localKeyPair,
            linkParameters = linkParameters,
            supportedTransportTypes = supportedTransportTypes,
        )
    }
}

internal fun PairingManager.PairingProvider.hasAntennaPairing(vin: String, antenna: Antenna) : Boolean {
    return pairings.value.any { it: Pairing -> it.vin == vin && it.hasAntenna(antenna) }
}
