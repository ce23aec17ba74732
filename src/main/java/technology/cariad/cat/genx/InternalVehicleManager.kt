/*
 * Declares the internal vehicle manager contract and a companion factory that assembles the public
 * VehicleManager. The interface adds callbacks for errors, transport state, key exchange outcomes
 * and encryption chosen by key type. The factory builds one client manager provider per supported
 * transport and creates a GenXDispatcher and a credential store over the given secure storage. It
 * hands all of these to VehicleManagerImpl, which is what callers get back.
 */
package technology.cariad.cat.genx

import android.content.Context
import android.os.Build
import android.os.ext.SdkExtensions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import technology.cariad.cat.genx.bluetooth.Bluetooth
import technology.cariad.cat.genx.bluetooth.BluetoothClientManager
import technology.cariad.cat.genx.crypto.CredentialStoreWithSecureStorage
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.wifi.WifiClientManager
import technology.cariad.cat.genx.wifi.WifiManagerImpl
import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager
import technology.cariad.cat.genx.wifi.bonjour.NSDManagerFacade
import technology.cariad.cat.genx.wifi.bonjour.NonTiramisuBonjourDiscoveryManager
import technology.cariad.cat.genx.wifi.bonjour.TiramisuBonjourDiscoveryManager
import technology.cariad.cat.genx.wifi.getAccessPointState
import technology.cariad.cat.genx.wifi.wifiState
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lccutility.securestorage.SecureStorage

internal interface InternalVehicleManager : VehicleManager {

    val clientManager: List<ClientManager>

    fun onEncounteredError(cgxTransportType: Byte, error: GenXError)

    fun onStateUpdated(cgxTransportType: Byte, isEnabled: Boolean)

    fun onKeyExchangeSucceeded(
        vin: String,
        cgxAntenna: Int
    ): GenXError?

    fun onEncryptedKeyExchangeSucceeded(
        vin: String,
        encryptionKeyType: Byte,
        uuid: ByteArray,
        remoteCredentials: RemoteCredentials,
        cgxAntenna: Int,
        beaconMinor: Short,
        beaconMajor: Short,
        localKeyPair: EdDSASigning.KeyPair
    ): GenXError?

    fun onKeyExchangeFailed(vin: String, error: GenXError)

    /**
     * Encryption and decryption pick their key by a raw key type byte, take the initialization
     * vector explicitly and return the resulting bytes.
     */
    fun onEncryptMessage(encryptionKeyType: Byte, message: ByteArray, initializationVector: ByteArray): ByteArray?

    fun onDecryptMessage(encryptionKeyType: Byte, message: ByteArray, initializationVector: ByteArray): ByteArray?

    companion object {
        /**
         * Lets callers write InternalVehicleManager(...) while receiving only the public
         * VehicleManager type. The Bluetooth retry count and delay go to the Bluetooth client
         * manager and are also multiplied into the connect timeout, so the defaults 3 and 100 give
         * 300.
         */
        operator fun invoke(
            context: Context,
            keyPair: EdDSASigning.KeyPair,
            deviceInformation: DeviceInformation,
            secureStorage: SecureStorage,
            bluetoothScanMode: Bluetooth.ScanMode = Bluetooth.ScanMode.BALANCED,
            bluetoothConnectRetryCount: Int = 3,
            bluetoothConnectRetryDelay: Int = 100,
            linkedParameters: LinkParameters.RequestValues = LinkParameters.RequestValues(),
            supervisorJob: Job = SupervisorJob(),
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
            supportedTransportTypes: Set<TransportType> = setOf(TransportType.BLE, TransportType.WiFi)
        ): VehicleManager {
            // Providers are stored here, not run. Each lambda takes the dispatcher it is given and
            // builds a new client manager every time it is called. An empty
            // supportedTransportTypes leaves this list empty.
            val clientManagerProviders = mutableListOf<(GenXDispatcher) -> ClientManager>()
            // BLE is checked before WiFi, so when both are supported the Bluetooth provider comes
            // first in the list.
            if (supportedTransportTypes.contains(TransportType.BLE)) {
                clientManagerProviders.add {
                    LCCLog.log(
                        LogMessage(
                            "GenX",
                            LogLevel.Verbose,
                            { "clientManagerProvider(): Provide BluetoothClientManager" },
                            null,
                            clientManagerProviders.correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    BluetoothClientManager(
                        context = context,
                        bluetoothScanMode = bluetoothScanMode,
                        genXDispatcher = it,
                        bluetoothConnectRetryCount = bluetoothConnectRetryCount,
                        bluetoothConnectRetryDelay = bluetoothConnectRetryDelay
                    )
                }
            }
            if (supportedTransportTypes.contains(TransportType.WiFi)) {
                clientManagerProviders.add {
                    LCCLog.log(
                        LogMessage(
                            "GenX",
                            LogLevel.Verbose,
                            { "clientManagerProvider(): Provide WifiConnectionManager" },
                            null,
                            clientManagerProviders.correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )
                    // Each WiFi provider call creates its own scope on the IO dispatcher with a
                    // fresh SupervisorJob, so one failing child coroutine does not cancel its
                    // siblings. This scope is separate from the supervisorJob parameter.
                    val scope = CoroutineScope(ioDispatcher + SupervisorJob())
                    // This single WifiManagerImpl is shared by the Bonjour discovery manager and
                    // the WifiClientManager below, so both work from the same Wi-Fi and access
                    // point state.
                    val wifiManagerImpl = WifiManagerImpl(
                        coroutineScope = scope,
                        initialWifiState = context.wifiState,
                        initialAccessPointState = context.getAccessPointState(),
                    )
                    // SDK_INT is checked first because SdkExtensions.getExtensionVersion exists
                    // only from API level R. On older devices the && short-circuits and the
                    // non-Tiramisu manager is used.
                    val bonjourDiscoveryManager: AbstractBonjourDiscoveryManager =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU) >= 7) {
                            TiramisuBonjourDiscoveryManager(
                                context = context,
                                nsdManager = NSDManagerFacade(context),
                                wifiManager = wifiManagerImpl
                            )
                        } else {
                            NonTiramisuBonjourDiscoveryManager(
                                context = context,
                                nsdManager = NSDManagerFacade(context),
                                wifiManager = wifiManagerImpl
                            )
                        }
                    WifiClientManager(
                        context = context,
                        genXDispatcher = it,
                        bonjourManager = bonjourDiscoveryManager,
                        wifiManager = wifiManagerImpl,
                        ioDispatcher = ioDispatcher
                    )
                }
            }

            // One dispatcher is created per factory call and passed to VehicleManagerImpl together
            // with the providers, which each take a dispatcher as their argument.
            val genXDispatcher = GenXDispatcher()

            // The given secure storage is wrapped in CredentialStoreWithSecureStorage, and
            // linkedParameters are passed on as the local link parameters.
            return VehicleManagerImpl(
                context = context,
                clientManagerProvider = clientManagerProviders,
                minimumRequiredConnectionTimeout = bluetoothConnectRetryCount * bluetoothConnectRetryDelay,
                keyPair = keyPair,
                credentialStore = CredentialStoreWithSecureStorage(secureStorage),
                deviceInformation = deviceInformation,
                linkedParametersForOuterAntennaConnections = linkedParameters,
                genXDispatcher = genXDispatcher,
                supervisorJob = supervisorJob,
                ioDispatcher = ioDispatcher
            )
        }
    }
}
