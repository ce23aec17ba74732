/*
 * Defines the public entry point for finding, registering and pairing vehicles, along with its
 * factory and broadcast constants. Radio, location and transport availability are exposed as
 * StateFlows, so callers can read the current value and also observe changes. Vehicle handles are
 * looked up by VIN, and errors from every registered vehicle arrive on one shared flow.
 * Registration and unregistration suspend and report failure through Result instead of throwing.
 * Key exchange starts from either a QRCode or encryption credentials, with a delegate that
 * receives the callbacks, and a running exchange can be cancelled. The companion's invoke builds
 * an InternalVehicleManager, so callers write VehicleManager(...) as if calling a constructor.
 */
package technology.cariad.cat.genx

import android.content.Context
import java.io.Closeable
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.genx.bluetooth.Bluetooth
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.DeviceType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.EncryptionKeyType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.KeyExchangeEncryptionCredentials
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.lccutility.securestorage.SecureStorage

/**
 * Extends ScanningManager, so every manager also carries the scanning operations. It also extends
 * Closeable, so an instance can be held in a use block and released when that block ends.
 */
interface VehicleManager : ScanningManager, Closeable {

    /**
     * Indicates whether the location permission required for the VehicleManager is granted.
     *
     * @return true if the permission is granted; otherwise, false.
     */
    fun isLocationPermissionGranted(): Boolean

    /**
     * Indicates whether Bluetooth is enabled in the system.
     */
    val isBleEnabled: StateFlow<Boolean>

    /**
     * Indicates whether Wifi is enabled in the system.
     */
    val isWifiEnabled: StateFlow<Boolean>

    /**
     * Indicates whether Location is enabled in the system.
     */
    val isLocationEnabled: StateFlow<Boolean>

    /**
     * Emits the list of currently enabled [TransportType]s.
     */
    val enabledTransportTypes: StateFlow<List<TransportType>>

    /**
     * Checks if a given transport type is supported on the current device.
     *
     * @param transportType The [TransportType] to check for support.
     * @return `true` if the transport type is supported, `false` otherwise.
     */
    fun isTransportSupported(transportType: TransportType): Boolean

    /**
     * Checks whether the specified transport type is currently enabled.
     *
     * @param transportType The [TransportType] to check.
     * @return `true` if the transport type is enabled, `false` otherwise.
     */
    fun isTransportEnabled(transportType: TransportType): Boolean

    /**
     * Returns an instance of [Vehicle] with the given VIN.
     *
     * @param vin The VIN of the vehicle to retrieve.
     * @return An instance of [Vehicle] representing the vehicle with the given VIN.
     */
    fun vehicle(vin: String): Vehicle?

    /**
     * Emits the errors received from any registered vehicle.
     */
    val vehicleErrors: Flow<GenXError>

    /**
     * Checks if there are any vehicles registered in the [VehicleManager].
     *
     * @return true if there are registered vehicles, false otherwise.
     */
    fun isAnyVehicleRegistered(): Boolean

    /**
     * Registers a list of vehicles with the vehicle manager.
     *
     * @param vehicleInformation The list of vehicle information to be registered.
     *
     * @return A Result object representing the success or failure of the registration operation.
     */
    suspend fun registerVehicles(vehicleInformation: List<Vehicle.Information>): Result<Unit>

    /**
     * Unregisters a vehicle from the vehicle manager.
     *
     * @param vin The vehicle identification number (VIN) of the vehicle to be unregistered.
     * @return A `Result` representing the success or failure of the unregistration operation.
     */
    suspend fun unregisterVehicle(vin: String): Result<Unit>

    /**
     * Unregisters all currently registered vehicles from the vehicle manager.
     *
     * @return A `Result` representing the success or failure of the unregistration operation.
     */
    suspend fun unregisterAllVehicles(): Result<Unit>

    /**
     * Cancels a running key exchange procedure.
     */
    suspend fun cancelKeyExchange(): Result<Unit>

    /**
     * Redeclared from Closeable as part of this interface's own contract. It takes no arguments
     * and returns nothing, and a use block calls it on exit whether the body completes normally or
     * throws.
     */
    override fun close()

    /**
     * This method starts an Encrypted Key Exchange procedure.
     *
     * @param deviceType Type of the identifier to be used in the key exchange process.
     * @param delegate delegate Set of methods to be called by the implementation.
     * @param keyExchangeEncryptionCredentials Encrypted key exchange encryption credentials.
     * @param encryptionKeyType Type of the encryption key to be used in the key exchange process.
     */
    @ExperimentalAPI
    fun startEncryptedKeyExchange(
        deviceType: DeviceType,
        delegate: EncryptedKeyExchangeDelegate,
        keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials,
        encryptionKeyType: EncryptionKeyType,
    )

    /**
     * This method starts a pairing procedure with the vehicle.
     *
     * @param qrCode QR code with assigned values which uniquely identifies the vehicle.
     * @param delegate Set of methods to be called by the implementation.
     */
    fun startKeyExchange(qrCode: QRCode, delegate: QRKeyExchangeDelegate)

    /**
     * The beacon UUID getters and INTENT_EXTRAS_BEACON are computed properties, so each UUID read
     * parses its string again into a new object; compare UUIDs with equals, not identity. In
     * invoke, linkedParameters has no default but follows defaulted parameters, so a caller
     * keeping the defaults must pass it by name, e.g. VehicleManager(context = c, keyPair = k,
     * deviceInformation = d, secureStorage = s, linkedParameters = p). Each call without a
     * supervisorJob gets a new SupervisorJob. The defaults give BALANCED scanning, 3 connect
     * retries with a delay of 100, Dispatchers.IO, and BLE as the only supported transport.
     */
    companion object {

        /**
         * The broadcast action sent once the vehicle/beacon is in range.
         */
        const val ACTION_BEACON_IN_RANGE =
            "technology.cariad.cat.genx.action.BEACON_IN_RANGE"

        /**
         * The broadcast action sent once the vehicle/beacon is not in range anymore.
         */
        const val ACTION_BEACON_OUT_OF_RANGE =
            "technology.cariad.cat.genx.action.BEACON_OUT_OF_RANGE"

        /**
         * The intent extra key under which the beacon object is stored.
         */
        val INTENT_EXTRAS_BEACON: String
            get() = "EXTRA_BEACON"

        /**
         * The alert beacon UUID.
         */
        val alertBeaconUUID: UUID
            get() = UUID.fromString("56574147-677e-4f38-8372-414c45525421")

        /**
         * The pairing beacon UUID.
         */
        val pairingBeaconUUID: UUID
            get() = UUID.fromString("56574147-677e-4f38-8372-50414952494e")

        /**
         * The standard beacon UUID.
         */
        val standardBeaconUUID: UUID
            get() = UUID.fromString("56574147-677e-4f38-8372-424541434f4e")

        /**
         * The legacy beacon UUID.
         */
        val legacyBeaconUUID: UUID
            get() = UUID.fromString("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0")

        /**
         * Creates a VehicleManager instance
         *
         * @param context The current context.
         * @param keyPair Eddsa keys containing public and private key used for signing
         * @param deviceInformation Device information object used in register vehicle calls on the vehicle side
         * @param secureStorage Secure storage interface for preserving important information about
         * vehicle connections.
         * @param linkedParameters Reference to connection parameters
         * @param bluetoothScanMode Bluetooth scan mode
         * @param bluetoothConnectRetryCount Number of embedded BLE retries that are made before giving up connection
         * @param bluetoothConnectRetryDelay Amount of delay between BLE retries
         */
        operator fun invoke(
            context: Context,
            keyPair: EdDSASigning.KeyPair,
            deviceInformation: DeviceInformation,
            secureStorage: SecureStorage,
            bluetoothScanMode: Bluetooth.ScanMode = Bluetooth.ScanMode.BALANCED,
            bluetoothConnectRetryCount: Int = 3,
            bluetoothConnectRetryDelay: Int = 100,
            linkedParameters: LinkParameters.RequestValues,
            supervisorJob: Job = SupervisorJob(),
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
            supportedTransportTypes: Set<TransportType> = setOf(TransportType.BLE)
        ): VehicleManager =
            InternalVehicleManager(
                context = context,
                keyPair = keyPair,
                deviceInformation = deviceInformation,
                secureStorage = secureStorage,
                bluetoothScanMode = bluetoothScanMode,
                bluetoothConnectRetryCount = bluetoothConnectRetryCount,
                bluetoothConnectRetryDelay = bluetoothConnectRetryDelay,
                linkedParameters = linkedParameters,
                supervisorJob = supervisorJob,
                ioDispatcher = ioDispatcher,
                supportedTransportTypes = supportedTransportTypes
            )
    }
}
