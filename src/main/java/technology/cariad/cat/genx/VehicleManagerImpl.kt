/*
 * Keeps a set of vehicles and their inner and outer antennas registered with a native handle, and
 * turns native callbacks back into Kotlin state, errors and key exchange events. Public calls
 * first check whether the manager is closed, then run native calls on genXDispatcher, while the
 * vehicles map is swapped as a whole under vehiclesLock. Key exchange runs in KeyExchangeManager,
 * which gets this class's vehicle helpers and native calls as callbacks. Client scanning is
 * counted through scanning tokens, which the nested beacon manager opens when nearby beacons
 * appear. close tears everything down and finally destroys the native handle on the dispatcher.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package technology.cariad.cat.genx

import android.content.Context
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.beaconscanner.BeaconProximity
import technology.cariad.cat.beaconscanner.BeaconScanner
import technology.cariad.cat.genx.ScanningManager.ScanningToken
import technology.cariad.cat.genx.bluetooth.Bluetooth
import technology.cariad.cat.genx.bluetooth.BluetoothClientManager
import technology.cariad.cat.genx.crypto.CredentialStore
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.keyexchange.KeyExchangeManager
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.DeviceType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.EncryptionKeyType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.getEncryptionKeyType
import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.KeyExchangeEncryptionCredentials
import technology.cariad.cat.genx.location.Location
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.wifi.WifiClientManager
import technology.cariad.cat.genx.wifi.WifiState
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Acts as its own coroutine scope, as the vehicle manager seen by callers, and as the Kotlin side
 * of the native object whose handle is held in reference. Every coroutine launched here, including
 * the flow collectors started in init and in BeaconScannerManager, ends when close cancels this
 * scope.
 */
internal class VehicleManagerImpl(
    private val context: Context,
    clientManagerProvider: List<(GenXDispatcher) -> ClientManager>,
    minimumRequiredConnectionTimeout: Int,
    beaconScanner: BeaconScanner = BeaconScanner.create(context),
    private val keyPair: EdDSASigning.KeyPair,
    private val credentialStore: CredentialStore,
    val deviceInformation: DeviceInformation,
    private val linkedParametersForOuterAntennaConnections: LinkParameters.RequestValues = LinkParameters.RequestValues(),
    val genXDispatcher: GenXDispatcher,
    supervisorJob: Job = SupervisorJob(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope, InternalVehicleManager, Referencing {

    companion object {
        /**
         * Tag used by every log call in this class and its nested beacon manager.
         */
        private const val LOG_TAG: String = "GenX"
    }

    /**
     * Native handle returned by nativeCreate. Zero means no native object exists, either before
     * init assigns it or after close has destroyed it, and isVehicleManagerClosed relies on that.
     */
    override var reference: Long = 0
    /**
     * Built by calling each provider with the shared dispatcher, so every client manager posts to
     * the same dispatcher. It is a var because close replaces it with an empty list, after which
     * supportedTransports and isTransportSupported report nothing.
     */
    override var clientManager: List<ClientManager> = clientManagerProvider.map { it(genXDispatcher) }
    /**
     * Child of the supplied supervisorJob. Cancelling this scope in close cancels the job and all
     * its coroutines, but never cancels the parent job passed in.
     */
    private val job: CompletableJob = Job(supervisorJob)
    /**
     * Work runs on ioDispatcher by default. The exception handler logs any uncaught coroutine
     * failure instead of letting it propagate to the thread.
     */
    override val coroutineContext: CoroutineContext =
        ioDispatcher + job + CoroutineName("GenX#VehicleManager") +
                CoroutineExceptionHandler { _, throwable ->
                    e(LOG_TAG, throwable) {
                        "Uncaught exception in coroutine"
                    }
                }

    /**
     * Starts from the platform Bluetooth state and is later overwritten by the BLE client
     * manager's own flow, if such a manager is present.
     */
    private val _isBleEnabled = MutableStateFlow(Bluetooth.isBleEnabled(context))
    override val isBleEnabled: StateFlow<Boolean> = _isBleEnabled.asStateFlow()

    /**
     * Starts as false and only becomes true once a WiFi client manager's wifiState flow emits
     * ENABLED; without such a manager it stays false.
     */
    private val _isWifiEnabled = MutableStateFlow(false)
    override val isWifiEnabled = _isWifiEnabled.asStateFlow()

    /**
     * Starts from the current location setting and is kept in sync by the collector launched at
     * the end of init. Key exchange starts read this value.
     */
    private val _isLocationEnabled = MutableStateFlow(Location.isEnabled(context))
    override val isLocationEnabled = _isLocationEnabled.asStateFlow()

    /**
     * Set by the encrypted key exchange callback just before the native exchange starts.
     * onEncryptMessage and onDecryptMessage read it, and a null value makes both return null.
     */
    private var keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials? = null

    /**
     * The manager receives this object twice, the antenna-removal and vehicle-creation helpers, a
     * supplier that snapshots the registered vehicles, and lambdas that wrap the native key
     * exchange calls. It is set to null in close, and several methods treat null as closed.
     */
    private var keyExchangeManager: KeyExchangeManager? = KeyExchangeManager(
        genXDispatcher,
        this,
        this,
        ::removeAntennaFromVehicle,
        ::createOrUpdateVehicleWithNewInnerAntenna,
        { vehicles.values.toList() },
        { vin, remoteCredentials, keyPair, qrCodeVersionMajor, qrCodeVersionMinor, qrCodeVersionPatch ->
            checkStatus {
                // checkStatus turns the native integer status into an error or null, so the lambda
                // hands KeyExchangeManager a nullable error rather than a raw code.
                nativeExchangeKeys(
                    vin = vin,
                    remoteCredential = remoteCredentials,
                    keyPair = keyPair,
                    qrCodeVersionMajor = qrCodeVersionMajor.toShort(),
                    qrCodeVersionMinor = qrCodeVersionMinor.toShort(),
                    qrCodeVersionPatch = qrCodeVersionPatch.toShort()
                )
            }
        },
        { checkStatus { nativeCancelKeyExchange() } },
        { uuid, keyExchangeEncryptionCredentials, encryptionKeyType, keyPair ->

            v(LOG_TAG) {
                "onNativeStartEncryptedKeyExchange(): Set keyExchangeCredentials for $encryptionKeyType"
            }

            // The credentials must be stored before the native exchange starts, because the native
            // side may call onEncryptMessage or onDecryptMessage during the exchange and would
            // otherwise find no credentials.
            this@VehicleManagerImpl.keyExchangeEncryptionCredentials =
                keyExchangeEncryptionCredentials

            // encryptionKeyType is passed to the native call as its byte value through
            // cgxEncryptionKeyType.
            checkStatus {
                nativeExchangeEncryptedKeys(
                    vehicleManager = this@VehicleManagerImpl,
                    uuid = uuid,
                    encryptionKeyType = encryptionKeyType.cgxEncryptionKeyType,
                    keyPair = keyPair
                )
            }
        }
    )

    /**
     * Fair lock guarding reads and replacements of vehicles. The map itself is never changed in
     * place; writers assign a new map, so a snapshot taken under the lock stays consistent.
     */
    private var vehiclesLock = ReentrantLock(true)
    /**
     * Registered vehicles keyed by VIN. registerVehicles replaces it wholesale, and unregistering
     * a vehicle assigns a copy without that VIN.
     */
    private var vehicles: Map<String, InternalVehicle> = emptyMap()

    /**
     * Must be created after coroutineContext and vehicles, because its constructor immediately
     * launches a collector in this scope, and that collector reads vehicles.
     */
    private val beaconScannerManager = BeaconScannerManager(beaconScanner)

    /**
     * One entry per open ScanningToken. Native client scanning is started when the first token is
     * added and stopped when the last one is removed.
     */
    internal val activeScanningTokens = CopyOnWriteArrayList<ScanningToken>()
    /**
     * Serializes the check-and-update of activeScanningTokens in startScanningForClients and
     * stopScanningForToken, so the empty-to-one and one-to-empty transitions each trigger a single
     * native start or stop.
     */
    private val scanningMutex: Mutex = Mutex()

    /**
     * With no replay and one extra buffer slot that drops the oldest entry, tryEmit never suspends
     * a native callback. Errors raised while nobody collects are lost, and a slow collector sees
     * only the latest buffered error.
     */
    private val _vehicleErrors =
        MutableSharedFlow<GenXError>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    /**
     * Read-only view of the error stream that onEncounteredError feeds.
     */
    override val vehicleErrors: Flow<GenXError> = _vehicleErrors.asSharedFlow()
    /**
     * Exposed as a mutable flow, but this class changes it only in onStateUpdated.
     */
    override val enabledTransportTypes = MutableStateFlow(listOf<TransportType>())

    /**
     * Native object creation happens synchronously on the constructing thread, while delegate,
     * dispatcher and timeout setup are queued on genXDispatcher.
     */
    init {
        v(LOG_TAG) {
            "init(): nativeCreate with ${clientManager.size} ClientManagers = ${clientManager.joinToString { it.reference.toString() }}"
        }
        // The handle is stored before anything is dispatched, so the queued setup and any later
        // native calls already run against a valid reference.
        reference = nativeCreate(
            clientManager = clientManager.toTypedArray(),
            deviceName = deviceInformation.phoneName,
            appName = deviceInformation.appName
        )

        // These native setters are marked to run on the GenX dispatcher, so they are queued there
        // rather than called from the constructor thread.
        genXDispatcher.dispatch {
            v(LOG_TAG) {
                "init(): nativeSetDelegate on dispatcher"
            }
            // Failures here are only logged. Construction still succeeds, and the manager keeps
            // running without a native delegate.
            checkStatus { nativeSetDelegate() }?.let {
                e(LOG_TAG, it) {
                    "init(): Could not set delegate"
                }
            }
            v(LOG_TAG) {
                "init(): nativeSetDispatcher on dispatcher"
            }
            // Same rule as the delegate: a failure is logged and init goes on.
            checkStatus { nativeSetDispatcher(genXDispatcher) }?.let {
                e(LOG_TAG, it) {
                    "init(): Could not set dispatcher"
                }
            }
            // The timeout can only be raised here, never lowered. With a minimum of 30 and a
            // native timeout of 20, it is set to 30. With a native timeout of 40, it is left as it
            // is.
            if (minimumRequiredConnectionTimeout > nativeGetConnectionTimeout()) {
                v(LOG_TAG) {
                    "init(): Timeout for retries is greater than current CoreGenX connection timeout, hence CoreGenX connection timeout is increased"
                }
                nativeSetConnectionTimeout(minimumRequiredConnectionTimeout)
            }
        }

        (clientManager.firstOrNull { it.transportType == TransportType.BLE } as? BluetoothClientManager)
            ?.isBleEnabled
            ?.onEach { _isBleEnabled.value = it }
            ?.launchIn(this)

        (clientManager.firstOrNull { it.transportType == TransportType.WiFi } as? WifiClientManager)
            ?.wifiManager
            ?.wifiState
            ?.onEach { wifiState ->
                _isWifiEnabled.value = when (wifiState) {
                    // Only ENABLED counts as enabled; every other WifiState value maps to false.
                    WifiState.ENABLED -> true
                    else -> false
                }
            }?.launchIn(this)

        // Keeps _isLocationEnabled tracking the platform setting for the lifetime of this scope.
        with(Location) { context.isLocationEnabled() }
            .onEach {
                _isLocationEnabled.value = it
            }.launchIn(this)
    }

    /**
     * Called by KeyExchangeManager. It returns the error from the antenna removal, or null once
     * the antenna is gone, even if unregistering the now-empty vehicle fails.
     */
    @RequiresGenXDispatch
    private fun removeAntennaFromVehicle(vehicle: InternalVehicle, antenna: Antenna): GenXError? {
        v(LOG_TAG) { "removeAntennaFromVehicle(): Remove Antenna $antenna from vehicle ${vehicle.vin}" }
        // If removal fails, the method returns early and the vehicle is never unregistered, even
        // if it might have no antennas left.
        val error = vehicle.removeAntenna(antenna = antenna)
        if (error != null) {
            logWarn(LOG_TAG, error) {
                "removeAntennaFromVehicle(): Failed to remove antenna $antenna from vehicle for $vehicle"
            }
            return error
        }
        // A vehicle without any antenna is unregistered from CoreGenX
        if (vehicle.innerAntenna == null && vehicle.outerAntenna == null) {
            v(LOG_TAG) {
                "removeAntennaFromVehicle(): After $antenna was removed, vehicle for ${vehicle.vin} has no registered antennas and vehicle is unregistered"
            }
            // An error from the native unregister is only logged. The method still reports success
            // because the antenna itself was removed.
            checkStatus { nativeUnregisterVehicle(vehicle.vin) }?.let {
                logWarn(LOG_TAG, it) {
                    "removeAntennaFromVehicle(): $antenna was removed, but unregistering $vehicle failed"
                }
            }
        }
        return null
    }

    /**
     * Called by KeyExchangeManager after a QR key exchange. It either adds an inner antenna to an
     * existing vehicle or creates and natively registers a new vehicle with only an inner antenna.
     * It never writes to vehicles; the result hands the vehicle back to the caller.
     */
    @RequiresGenXDispatch
    private fun createOrUpdateVehicleWithNewInnerAntenna(vehicleInformation: VehicleAntenna.Information): Result<InternalVehicle> {
        // The lookup is by VIN from the antenna identifier, so a vehicle registered earlier with
        // only an outer antenna gets the new inner antenna added to it.
        val vehicle = (vehicles[vehicleInformation.identifier.vin])

        // A vehicle that already has an inner antenna is rejected with
        // VehicleAntennaAlreadyPaired, whatever its outer antenna state.
        return if (vehicle?.innerAntenna != null) {
            val error = GenXError.VehicleAntennaAlreadyPaired
            logWarn(LOG_TAG, error) {
                "createOrUpdateVehicleWithNewInnerAntenna(): Failed to create or update Vehicle for ${vehicleInformation.identifier.vin}"
            }
            Result.failure(error)

        } else if (vehicle != null && vehicle.innerAntenna == null) {
            // The branch for an existing vehicle that has no inner antenna yet.
            v(LOG_TAG) {
                "createOrUpdateVehicleWithNewInnerAntenna(): Add new antenna to existing Vehicle: $vehicle"
            }
            // addAntenna returns an error or null. On success the same vehicle instance is
            // returned, so its existing outer antenna stays in place.
            val error = vehicle.addAntenna(
                antennaInformation = vehicleInformation,
                credentialStore = credentialStore,
                supportedTransports = supportedTransports
            )
            if (error != null) {
                logWarn(LOG_TAG, error) {
                    "createOrUpdateVehicleWithNewInnerAntenna(): Failed to add new Antenna to vehicle $vehicle"
                }
                Result.failure(error)
            } else {
                Result.success(vehicle)
            }
        } else if (vehicle == null) {
            // The branch for a VIN with no vehicle yet.
            v(LOG_TAG) {
                "createOrUpdateVehicleWithNewInnerAntenna(): Create new Vehicle with Inner Antenna"
            }
            // The antenna gets a weak reference to this manager and captures the BLE and WiFi
            // flags as they are right now; later flag changes reach it through other paths.
            val inner = VehicleAntennaImpl.Inner(
                credentialStore = credentialStore,
                context = context,
                vin = vehicleInformation.identifier.vin,
                localKeyPair = vehicleInformation.localKeyPair,
                remoteCredentials = vehicleInformation.remoteCredentials,
                beaconMajor = vehicleInformation.beaconMajor,
                beaconMinor = vehicleInformation.beaconMinor,
                deviceInformation = deviceInformation,
                genXDispatcher = genXDispatcher,
                vehicleManager = WeakReference(this),
                coroutineScope = this,
                supportedTransportTypes = supportedTransports,
                isBleEnabled = isBleEnabled.value,
                isWifiEnabled = isWifiEnabled.value
            )
            // The vehicle is given both the inner antenna and a weak reference to the manager, so
            // neither holds the manager alive.
            val internalVehicle = VehicleImpl(
                vin = vehicleInformation.identifier.vin,
                innerAntenna = inner,
                outerAntenna = null,
                genXDispatcher = genXDispatcher,
                deviceInformation = deviceInformation,
                context = context,
                vehicleManager = WeakReference(this@VehicleManagerImpl),
                coroutineScope = this,
                isBleEnabled = isBleEnabled.value,
                isWifiEnabled = isWifiEnabled.value,
            )
            // The vehicle counts as created only if native registration succeeds; on failure the
            // new objects are dropped and the error is returned.
            val error = checkStatus {
                nativeRegisterVehicle(internalVehicle)
            }
            if (error != null) {
                logWarn(LOG_TAG, error) {
                    "createOrUpdateVehicleWithNewInnerAntenna(): Failed to register new vehicle $internalVehicle"
                }
                Result.failure(error)
            } else {
                Result.success(internalVehicle)
            }
        } else {
            // The three previous branches cover every case of vehicle and innerAntenna, so this
            // failure result only completes the if-else chain.
            val error = GenXError.KeyExchangeClosedUnexpectedly
            e(LOG_TAG, error) {
                "createOrUpdateVehicleWithNewInnerAntenna(): Unreachable code path reached"
            }
            Result.failure(error)
        }
    }

    /**
     * Releases the native object behind reference. close calls it only while reference is non-zero
     * and then sets reference to zero.
     */
    @RequiresGenXDispatch
    private external fun destroy()

    /**
     * Recomputed on each read from the current client managers: a BLE and a WiFi manager give
     * {BLE, WiFi}, and after close the set is empty.
     */
    private val supportedTransports: Set<TransportType>
        get() {
            return clientManager.map {
                it.transportType
            }.toSet()
        }

    /**
     * Closed means the native handle is gone. The handle only becomes zero once the block
     * dispatched by close has run, not when close returns.
     */
    private fun isVehicleManagerClosed() = reference == 0L

    /**
     * Like the other native status functions, this returns an integer that checkStatus turns into
     * a nullable error.
     */
    @RequiresGenXDispatch
    private external fun nativeCancelKeyExchange(): Int

    /**
     * The only native entry point without a dispatch requirement: init calls it directly and it
     * returns the handle rather than a status.
     */
    private external fun nativeCreate(
        clientManager: Array<ClientManager>,
        deviceName: String,
        appName: String
    ): Long

    /**
     * Receives this manager so the native side can call back into onEncryptMessage and
     * onDecryptMessage during the exchange.
     */
    @RequiresGenXDispatch
    private external fun nativeExchangeEncryptedKeys(
        vehicleManager: VehicleManager,
        uuid: ByteArray,
        encryptionKeyType: Byte,
        keyPair: EdDSASigning.KeyPair
    ): Int

    /**
     * The three QR code version parts are passed separately as shorts.
     */
    @RequiresGenXDispatch
    private external fun nativeExchangeKeys(
        vin: String,
        remoteCredential: RemoteCredentials,
        keyPair: EdDSASigning.KeyPair,
        qrCodeVersionMajor: Short,
        qrCodeVersionMinor: Short,
        qrCodeVersionPatch: Short
    ): Int

    /**
     * Read during init to decide whether the connection timeout has to be raised.
     */
    @RequiresGenXDispatch
    private external fun nativeGetConnectionTimeout(): Int

    /**
     * Internal rather than private, so it can also be called from outside this class within the
     * module.
     */
    @RequiresGenXDispatch
    @JvmName("nativeRegisterVehicle")
    internal external fun nativeRegisterVehicle(vehicle: InternalVehicle): Int

    @RequiresGenXDispatch
    private external fun nativeSetConnectionTimeout(timeout: Int)

    @RequiresGenXDispatch
    private external fun nativeSetDelegate(): Int

    @RequiresGenXDispatch
    private external fun nativeSetDispatcher(dispatcher: GenXDispatcher?): Int

    /**
     * Called only when the first scanning token is added.
     */
    @RequiresGenXDispatch
    private external fun nativeStartScanningForClients(): Int

    /**
     * Called only when the last scanning token is removed.
     */
    @RequiresGenXDispatch
    private external fun nativeStopScanningForClients(): Int

    /**
     * Used by both the antenna-removal path and unregisterVehicleNonDispatched.
     */
    @RequiresGenXDispatch
    private external fun nativeUnregisterVehicle(vin: String): Int

    /**
     * A missing manager or a closed handle is treated as "nothing to cancel" and reported as
     * success, not as an error.
     */
    override suspend fun cancelKeyExchange(): Result<Unit> {
        return keyExchangeManager?.takeIf { !isVehicleManagerClosed() }
            ?.cancelKeyExchange()
            ?: Result.success(Unit).also {
                logWarn(LOG_TAG, null) {
                    "cancelKeyExchange(): KeyExchangeManager is not present, therefore no KeyExchange can be running"
                }
            }
    }

    /**
     * Runs synchronously up to the dispatched block: scanning tokens, the beacon manager,
     * vehicles, client managers and the key exchange manager are closed on the calling thread, in
     * that order.
     */
    override fun close() {
        v(LOG_TAG) {
            "close()"
        }

        // Tokens are closed before the list is cleared, so every token is closed, and the list is
        // emptied even for tokens whose close does not remove them.
        activeScanningTokens.forEach { it.close() }
        activeScanningTokens.clear()

        // Beacon scanning is stopped before vehicles close. Its close may block the calling thread
        // while the scanner stops.
        beaconScannerManager.close()
        // Vehicles are closed under the lock, but the map itself is not cleared here.
        vehiclesLock.withLock {
            vehicles.values.forEach { it.close() }
        }

        // Client managers are closed here, on the calling thread, while the native handle still
        // exists; only the destroy step below is dispatched.
        clientManager.forEach { it.close() }
        clientManager = emptyList()

        // Setting the manager to null is what startKeyExchange, startEncryptedKeyExchange and the
        // native success callbacks later check to detect the closed state.
        keyExchangeManager?.close()
        keyExchangeManager = null

        // Native teardown runs on the GenX dispatcher after any work queued before it. The
        // dispatcher is closed last, from inside its own block.
        genXDispatcher.dispatch {
            // Guards against destroying twice if close is called again.
            if (reference != 0L) {
                this@VehicleManagerImpl.destroy()
                reference = 0L
            }
            // Cancelling the scope stops the flow collectors from init and any coroutines launched
            // by the beacon manager.
            this@VehicleManagerImpl.cancel("close")
            genXDispatcher.close()
        }
    }

    /**
     * Built fresh on each read. Each vehicle adds its inner and outer antenna beacons plus the
     * fixed pairing beacon, so two vehicles with one beacon each give four entries. With no
     * vehicles the list is empty.
     */
    internal val allBeaconsToScanFor: List<Beacon>
        get() {
            val beaconsToSearchFor = mutableListOf<Beacon>()
            // Reads the current vehicles reference without taking vehiclesLock.
            vehicles.values.forEach { vehicle ->
                val innerAntennaBeacons = vehicle.innerAntenna?.beaconsToSearch?.value ?: emptyList()
                val outerAntennaBeacons = vehicle.outerAntenna?.beaconsToSearch?.value ?: emptyList()
                // The pairing beacon uses VehicleManager.pairingBeaconUUID with fixed major and
                // minor values and is added once for each vehicle.
                beaconsToSearchFor.addAll(innerAntennaBeacons + outerAntennaBeacons + listOf(Beacon(
                    proximityUUID = VehicleManager.pairingBeaconUUID,
                    major = 81u,
                    minor = 77u
                )))
            }
            return beaconsToSearchFor
        }

    /**
     * Counts only vehicles in the current map, whatever their native registration state.
     */
    override fun isAnyVehicleRegistered(): Boolean = vehiclesLock.withLock { vehicles.isNotEmpty() }

    override fun isLocationPermissionGranted(): Boolean {
        return Location.isPermissionGranted(context)
    }

    /**
     * Uses the first client manager of that transport type. If no such manager exists, the result
     * is false.
     */
    override fun isTransportEnabled(transportType: TransportType): Boolean {
        return clientManager.firstOrNull { clientManager ->
            clientManager.transportType == transportType
        }?.isEnabled() ?: false
    }

    /**
     * True only if some client manager has this transport type. After close the list is empty, so
     * this is always false.
     */
    override fun isTransportSupported(transportType: TransportType): Boolean {
        return clientManager.any { it.transportType == transportType }
    }

    /**
     * Called from native code with the key type as a raw byte. It returns plaintext, or null when
     * no credentials are stored, the byte and credential kind do not match, or decryption fails.
     */
    override fun onDecryptMessage(
        encryptionKeyType: Byte,
        message: ByteArray,
        initializationVector: ByteArray
    ): ByteArray? {
        // No credentials are stored until an encrypted key exchange has started.
        if (keyExchangeEncryptionCredentials == null) {
            logWarn(LOG_TAG, null) {
                "onDecryptMessage(): EncryptionCredentials for ${
                    encryptionKeyType.getEncryptionKeyType()
                } is not present"
            }
            return null
        }

        // Both the type from the native side and the kind of stored credentials must be VKMS. If
        // the byte maps to VKMS but RSE_DIAGNOSIS credentials are stored, the call falls through
        // to the final warning and returns null.
        if (encryptionKeyType.getEncryptionKeyType() == EncryptionKeyType.VKMS &&
            keyExchangeEncryptionCredentials is KeyExchangeEncryptionCredentials.VKMS
        ) {
            v(LOG_TAG) {
                "onDecryptMessage(): Decrypt ${message.toHexString()} with IV ${initializationVector.toHexString()}"
            }
            // decrypt gives a Result, and getOrNull turns a failure into a null return for the
            // native caller.
            return keyExchangeEncryptionCredentials?.decrypt(message, initializationVector)
                ?.getOrNull()
        }

        if (encryptionKeyType.getEncryptionKeyType() == EncryptionKeyType.RSE_DIAGNOSIS &&
            keyExchangeEncryptionCredentials is KeyExchangeEncryptionCredentials.RSE_DIAGNOSIS
        ) {
            v(LOG_TAG) {
                "onDecryptMessage(): Decrypt ${message.toHexString()} with IV ${initializationVector.toHexString()}"
            }
            return keyExchangeEncryptionCredentials?.decrypt(message, initializationVector)
                ?.getOrNull()
        }

        // Reached when the key type and the stored credential kind do not match.
        logWarn(LOG_TAG, null) {
            "onDecryptMessage(): EncryptionCredentials for ${
                encryptionKeyType.getEncryptionKeyType()
            } is not present"
        }
        return null
    }

    /**
     * Native callback for transport-level errors. Every error is forwarded to vehicleErrors; a
     * failed client scan also closes every open scanning token.
     */
    override fun onEncounteredError(cgxTransportType: Byte, error: GenXError) {
        val transportType = cgxTransportType.transportType
        logWarn(LOG_TAG, error) { "onEncounteredError(): transportType = $transportType" }

        // Errors are compared by their raw status value, not by their Kotlin type.
        if (error.cgxStatusValue == CoreGenXStatus.clientScanFailed.rawValue) {
            logWarn(LOG_TAG, error) {
                "onEncounteredError(): Scanning for clients was interrupted or startScanning failed."
            }
            // The token list is not cleared here; a token leaves the list only when
            // stopScanningForToken removes it.
            activeScanningTokens.forEach {
                it.close()
            }
        }

        // tryEmit never suspends this native thread. Under DROP_OLDEST it does not fail on a full
        // buffer, and the error is lost if nobody is collecting.
        _vehicleErrors.tryEmit(error)
    }

    /**
     * Mirrors onDecryptMessage: the key type byte and the stored credential kind must agree, and
     * every other case returns null.
     */
    override fun onEncryptMessage(
        encryptionKeyType: Byte,
        message: ByteArray,
        initializationVector: ByteArray
    ): ByteArray? {
        if (keyExchangeEncryptionCredentials == null) {
            logWarn(LOG_TAG, null) {
                "onEncryptMessage(): No EncryptionCredentials present"
            }
            return null
        }

        // Both the type from the native side and the stored credential kind must be VKMS; the
        // RSE_DIAGNOSIS check below works the same way.
        if (encryptionKeyType.getEncryptionKeyType() == EncryptionKeyType.VKMS &&
            keyExchangeEncryptionCredentials is KeyExchangeEncryptionCredentials.VKMS
        ) {
            v(LOG_TAG) {
                "onEncryptMessage(): Encrypt ${message.toHexString()} with IV ${initializationVector.toHexString()}"
            }
            return keyExchangeEncryptionCredentials?.encrypt(message, initializationVector)
                ?.getOrNull()
        }

        if (encryptionKeyType.getEncryptionKeyType() == EncryptionKeyType.RSE_DIAGNOSIS &&
            keyExchangeEncryptionCredentials is KeyExchangeEncryptionCredentials.RSE_DIAGNOSIS
        ) {
            v(LOG_TAG) {
                "onEncryptMessage(): Encrypt ${message.toHexString()} with IV ${initializationVector.toHexString()}"
            }
            return keyExchangeEncryptionCredentials?.encrypt(message, initializationVector)
                ?.getOrNull()
        }

        // Reached when credentials exist but are of another kind than the requested key type.
        logWarn(LOG_TAG, null) {
            "onEncryptMessage(): EncryptionCredentials for ${
                encryptionKeyType.getEncryptionKeyType()
            } is not present"
        }
        return null
    }

    /**
     * Native callback after an encrypted exchange. It hands the result to KeyExchangeManager and
     * returns that manager's error, or KeyExchangeClosedUnexpectedly if the manager has already
     * been closed.
     */
    override fun onEncryptedKeyExchangeSucceeded(
        vin: String,
        encryptionKeyType: Byte,
        uuid: ByteArray,
        remoteCredentials: RemoteCredentials,
        cgxAntenna: Int,
        beaconMinor: Short,
        beaconMajor: Short,
        localKeyPair: EdDSASigning.KeyPair
    ): GenXError? {
        // Copies the property into a local so it can be smart-cast and stays the same object even
        // if close sets the field to null meanwhile.
        val keyExchangeManager = keyExchangeManager
        if (keyExchangeManager != null) {
            return keyExchangeManager.onEncryptedKeyExchangeSucceeded(
                vin = vin,
                encryptionKeyType = encryptionKeyType,
                uuid = uuid,
                remoteCredentials = remoteCredentials,
                cgxAntenna = cgxAntenna,
                beaconMinor = beaconMinor,
                beaconMajor = beaconMajor,
                localKeyPair = localKeyPair
            )
        }
        logWarn(LOG_TAG, null) {
            "onKeyExchangeSucceeded(): CoreGenX reported an successful key exchange, but no KeyExchangeManager is present"
        }
        // The native side receives this error when a success arrives after close.
        return GenXError.KeyExchangeClosedUnexpectedly
    }

    /**
     * Because the delegate call returns a non-null value, the elvis branch logs only when no
     * manager exists.
     */
    override fun onKeyExchangeFailed(vin: String, error: GenXError) {
        keyExchangeManager?.onCGXKeyExchangeFailed(
            vin, error
        ) ?: logWarn(LOG_TAG, null) {
            "onKeyExchangeFailed(): CoreGenX reported an failed key exchange, but no KeyExchangeManager is present"
        }
    }

    /**
     * Same pattern as the encrypted variant: delegate when a manager exists, otherwise report
     * KeyExchangeClosedUnexpectedly to the native side.
     */
    override fun onKeyExchangeSucceeded(vin: String, cgxAntenna: Int): GenXError? {
        val keyExchangeManager = keyExchangeManager
        if (keyExchangeManager != null) {
            return keyExchangeManager.onCGXKeyExchangeSucceeded(
                vin, cgxAntenna
            )
        }
        logWarn(LOG_TAG, null) {
            "onKeyExchangeSucceeded(): CoreGenX reported an successful key exchange, but no KeyExchangeManager is present"
        }
        return GenXError.KeyExchangeClosedUnexpectedly
    }

    /**
     * Native callback when a transport is switched on or off. It pushes the new state to every
     * vehicle and updates enabledTransportTypes.
     */
    override fun onStateUpdated(cgxTransportType: Byte, isEnabled: Boolean) {
        val transportType = cgxTransportType.transportType
        v(LOG_TAG) {
            "onStateUpdated(): $transportType enabled: $isEnabled"
        }

        // Iterates the current map without taking vehiclesLock.
        vehicles.values.forEach { vehicle ->
            vehicle.setClientManagerState(
                transportType = transportType,
                enabled = isEnabled
            )
        }
        // Adds on enable and removes one entry on disable. For example, [BLE] with WiFi enabled
        // becomes [BLE, WiFi], and BLE disabled then gives [WiFi].
        enabledTransportTypes.update {
            if (isEnabled) {
                it + transportType
            } else {
                it - transportType
            }
        }
    }

    /**
     * The list given here is the complete desired set. Listed vehicles are updated or created,
     * every other registered vehicle is unregistered, beacon scanning is (re)started, and the
     * first error, if any, becomes the failure.
     */
    override suspend fun registerVehicles(vehicleInformation: List<Vehicle.Information>): Result<Unit> {
        // A closed manager fails at once without touching the dispatcher.
        if (isVehicleManagerClosed()) {
            return GenXError.VehicleManagerAlreadyClosed.also { error ->
                logWarn(LOG_TAG, error) {
                    "registerVehicles(): Failed to register new vehicles"
                }
            }.let { Result.failure(it) }
        } else {
            v(LOG_TAG) {
                "registerVehicles(): ${vehicleInformation.joinToString()}"
            }
            // Suspends the caller until the dispatched block resumes it with the errors it
            // collected, so all native work runs on the GenX dispatcher.
            return suspendCoroutine<List<GenXError>> { continuation ->
                genXDispatcher.dispatch {
                    // Errors from every vehicle are collected, so one bad entry does not stop the
                    // rest from being processed.
                    val errors = CopyOnWriteArrayList<GenXError>()
                    // A snapshot of the map at entry. It decides update versus create and which
                    // vehicles are later removed.
                    val registeredVehicles = vehiclesLock.withLock { vehicles.toMap() }
                    // Becomes the whole new vehicles map. A vehicle that fails to update or
                    // register is left out and so counts as removed.
                    val newVehicles = ConcurrentHashMap<String, InternalVehicle>()
                    // map is used only for its side effects; its result is discarded.
                    vehicleInformation.map { information ->
                        val existingVehicleWithVin = registeredVehicles[information.vin]
                        if (existingVehicleWithVin != null) {
                            i(LOG_TAG) { "registerVehicles(): Update existing vehicle ${information.vin}" }

                            // Each antenna slot has four cases: both present means update, only
                            // the existing antenna means remove it, only new information means add
                            // it, and neither means nothing to do.
                            val innerAntenna = existingVehicleWithVin.innerAntenna
                            // The inner and outer slots are handled independently, so an inner
                            // failure does not stop the outer antenna from being changed.
                            val innerError = if (innerAntenna != null && information.innerAntennaInformation != null) {
                                innerAntenna.update(information.innerAntennaInformation)
                            } else if (innerAntenna != null && information.innerAntennaInformation == null) {
                                existingVehicleWithVin.removeAntenna(Antenna.INNER)
                            } else if (innerAntenna == null && information.innerAntennaInformation != null) {
                                existingVehicleWithVin.addAntenna(
                                    antennaInformation = information.innerAntennaInformation,
                                    credentialStore = credentialStore,
                                    supportedTransports = supportedTransports
                                )
                            } else {
                                null
                            }

                            // Outer antennas also get linkedParametersForOuterAntennaConnections
                            // when they are added.
                            val outerAntenna = existingVehicleWithVin.outerAntenna
                            val outerError = if (outerAntenna != null && information.outerAntennaInformation != null) {
                                outerAntenna.update(information.outerAntennaInformation)
                            } else if (outerAntenna != null && information.outerAntennaInformation == null) {
                                existingVehicleWithVin.removeAntenna(Antenna.OUTER)
                            } else if (outerAntenna == null && information.outerAntennaInformation != null) {
                                existingVehicleWithVin.addAntenna(
                                    information.outerAntennaInformation,
                                    linkedParametersForOuterAntennaConnections,
                                    credentialStore,
                                    supportedTransports
                                )
                            } else {
                                null
                            }

                            // Only one error per vehicle is recorded, inner before outer. If both
                            // fail, only the inner error is listed.
                            if (innerError != null) {
                                logWarn(LOG_TAG, innerError) {
                                    "registerVehicles(): Failed to update inner antenna of $existingVehicleWithVin for ${information.vin}"
                                }
                                errors.add(innerError)
                            } else if (outerError != null) {
                                logWarn(LOG_TAG, outerError) {
                                    "registerVehicles(): Failed to update outer antenna of $existingVehicleWithVin for ${information.vin}"
                                }
                                errors.add(outerError)
                            } else {
                                // Only a fully updated vehicle stays registered. After an error it
                                // is missing from newVehicles and is unregistered below.
                                newVehicles.put(existingVehicleWithVin.vin, existingVehicleWithVin)
                            }
                        } else {
                            // A new vehicle may have either antenna or both. If the information
                            // has neither, a vehicle with two null antennas is still created and
                            // registered.
                            i(LOG_TAG) { "registerVehicles(): Create new vehicle ${information.vin}" }

                            // Uses the VIN from the antenna identifier, while the vehicle below
                            // uses information.vin.
                            val innerAntenna = information.innerAntennaInformation?.let {
                                VehicleAntennaImpl.Inner(
                                    credentialStore = credentialStore,
                                    context = context,
                                    vin = it.identifier.vin,
                                    localKeyPair = it.localKeyPair,
                                    remoteCredentials = it.remoteCredentials,
                                    beaconMajor = it.beaconMajor,
                                    beaconMinor = it.beaconMinor,
                                    deviceInformation = deviceInformation,
                                    genXDispatcher = genXDispatcher,
                                    vehicleManager = WeakReference(this),
                                    coroutineScope = this,
                                    supportedTransportTypes = supportedTransports,
                                    isBleEnabled = isBleEnabled.value,
                                    isWifiEnabled = isWifiEnabled.value,
                                )
                            }

                            // Outer antennas get the link parameters for outer connections and
                            // only the BLE flag, unlike inner antennas.
                            val outerAntenna = information.outerAntennaInformation?.let {
                                VehicleAntennaImpl.Outer(
                                    credentialStore = credentialStore,
                                    context = context,
                                    vin = it.identifier.vin,
                                    localKeyPair = it.localKeyPair,
                                    remoteCredentials = it.remoteCredentials,
                                    beaconMajor = it.beaconMajor,
                                    beaconMinor = it.beaconMinor,
                                    deviceInformation = deviceInformation,
                                    linkedParametersForOuterAntennaConnections = linkedParametersForOuterAntennaConnections,
                                    genXDispatcher = genXDispatcher,
                                    vehicleManager = WeakReference(this),
                                    coroutineScope = this,
                                    isBleEnabled = isBleEnabled.value,
                                )
                            }

                            // Built in full before native registration, and kept only if
                            // registration succeeds.
                            val vehicle = VehicleImpl(
                                vin = information.vin,
                                innerAntenna = innerAntenna,
                                outerAntenna = outerAntenna,
                                genXDispatcher = genXDispatcher,
                                deviceInformation = deviceInformation,
                                context = context,
                                vehicleManager = WeakReference(this@VehicleManagerImpl),
                                coroutineScope = this,
                                isBleEnabled = isBleEnabled.value,
                                isWifiEnabled = isWifiEnabled.value
                            )

                            // A vehicle rejected by the native side is not stored and its error is
                            // collected.
                            val registrationError = checkStatus {
                                nativeRegisterVehicle(vehicle)
                            }
                            // Only natively registered vehicles enter the new map.
                            if (registrationError == null) {
                                newVehicles.put(information.vin, vehicle)
                            } else {
                                logWarn(LOG_TAG, registrationError) {
                                    "registerVehicles(): Failed to register vehicle ${information.vin}"
                                }
                                errors.add(registrationError)
                            }
                        }
                    }
                    // Errors are logged together here; they are passed back to the caller when the
                    // continuation resumes.
                    if (errors.isNotEmpty()) {
                        logWarn(LOG_TAG, null) { "registerVehicles(): Errors during registration: ${errors.joinToString()}" }
                    }
                    // The map is replaced in one assignment, so readers see either the old set or
                    // the new one, never a mix.
                    vehiclesLock.withLock {
                        vehicles = newVehicles
                    }

                    // Previously registered vehicles that are not part of the new set get unregistered
                    val removalCandidates = registeredVehicles - newVehicles.keys
                    // For example, with {A, B} registered and [B, C] passed in, B is updated, C is
                    // created, and only A is a candidate.
                    d(LOG_TAG) { "registerVehicles(): Vehicles to unregister: ${removalCandidates.keys.joinToString()}" }

                    // Errors from unregistering are appended after the registration errors, so a
                    // registration error still comes first.
                    removalCandidates.keys.forEach { vin ->
                        i(LOG_TAG) {
                            "registerVehicles(): Unregister vehicle $vin"
                        }

                        // Each unregister also reloads the beacon list and may stop beacon
                        // scanning if no vehicle is left.
                        unregisterVehicleNonDispatched(vin)?.also { error ->
                            logWarn(LOG_TAG, error) {
                                "registerVehicles(): Failed to unregister vehicle $vin"
                            }
                            errors.add(error)
                        }
                        // The vehicle is no longer in the map, so it is closed from the snapshot.
                        registeredVehicles[vin]?.close()
                    }

                    // Resumes the suspended caller with a copy of the errors; everything after
                    // this runs back in the caller's coroutine.
                    continuation.resume(errors.toList())
                }
            }.also {
                v(LOG_TAG) {
                    "registerVehicles(): Start beacon scanning after registered vehicles have changed (${vehicles.size} vehicles registered)"
                }
                // Runs whether or not there were errors. A beacon scanning failure is only logged
                // and never changes the result.
                beaconScannerManager.startScanning().await()
                    .onSuccess {
                        i(LOG_TAG) {
                            "registerVehicles(): Beacon scanning started"
                        }
                    }.onFailure { exception ->
                        logWarn(LOG_TAG, exception) {
                            "registerVehicles(): Beacon scanning could not be started"
                        }
                    }
            }.firstOrNull()?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
        }
    }

    /**
     * Reports every precondition failure through the delegate rather than a return value. The
     * checks run in order: manager present, location permission, location enabled.
     */
    @ExperimentalAPI
    override fun startEncryptedKeyExchange(
        deviceType: DeviceType,
        delegate: EncryptedKeyExchangeDelegate,
        keyExchangeEncryptionCredentials: KeyExchangeEncryptionCredentials,
        encryptionKeyType: EncryptionKeyType
    ) {
        // Only the manager's presence is checked here, not the native handle; startKeyExchange
        // checks both.
        val keyExchangeManager = keyExchangeManager
        if (keyExchangeManager == null) {
            val error = GenXError.VehicleManagerAlreadyClosed
            logWarn(LOG_TAG, error) {
                "startEncryptedKeyExchange(): Cannot start Key Exchange"
            }
            delegate.onEncryptedKeyExchangeFailed(
                deviceType = deviceType,
                error = error
            )
            return
        }
        // Permission is checked before the location setting, so a device with neither reports
        // LocationPermissionNotGranted.
        if (!isLocationPermissionGranted()) {
            val error = GenXError.LocationPermissionNotGranted
            logWarn(LOG_TAG, error) {
                "startEncryptedKeyExchange(): Location permission is not granted"
            }
            delegate.onEncryptedKeyExchangeFailed(
                deviceType = deviceType,
                error = error
            )
            return
        }
        // Uses the cached flow value kept up to date by the location collector from init.
        if (!isLocationEnabled.value) {
            val error = GenXError.LocationNotEnabled
            logWarn(LOG_TAG, error) {
                "startEncryptedKeyExchange(): Location is not enabled"
            }
            delegate.onEncryptedKeyExchangeFailed(
                deviceType = deviceType,
                error = error
            )
            return
        }
        // The manager's own signing key pair is passed in; the delegate receives the outcome from
        // KeyExchangeManager.
        keyExchangeManager.startEncryptedKeyExchange(
            deviceType = deviceType,
            keyExchangeEncryptionCredentials = keyExchangeEncryptionCredentials,
            encryptionKeyType = encryptionKeyType,
            delegate = delegate,
            localKeyPair = keyPair
        )
    }

    /**
     * Like the encrypted variant, every failure is reported to the delegate together with the QR
     * code's VIN.
     */
    override fun startKeyExchange(qrCode: QRCode, delegate: QRKeyExchangeDelegate) {
        val keyExchangeManager = keyExchangeManager
        // Both a present manager and a live native handle are required. Otherwise control falls
        // through to the closed-manager failure at the end.
        if (keyExchangeManager != null && !isVehicleManagerClosed()) {
            if (!isLocationPermissionGranted()) {
                val error = GenXError.LocationPermissionNotGranted
                logWarn(LOG_TAG, error) {
                    "startKeyExchange(): Location permission is not granted"
                }
                delegate.onKeyExchangeFailed(
                    vin = qrCode.vin,
                    error = error
                )
                return
            }
            if (!isLocationEnabled.value) {
                val error = GenXError.LocationNotEnabled
                logWarn(LOG_TAG, error) {
                    "startKeyExchange(): Location is not enabled"
                }
                delegate.onKeyExchangeFailed(
                    vin = qrCode.vin,
                    error = error
                )
                return
            }
            // The early return stops the closed-manager failure below from also being reported.
            keyExchangeManager.startKeyExchange(
                qrCode = qrCode,
                localKeyPair = keyPair,
                delegate = delegate
            )
            return
        }
        // Reached when the manager is missing or the native handle is zero.
        val error = GenXError.VehicleManagerAlreadyClosed
        logWarn(LOG_TAG, error) {
            "startKeyExchange(): Cannot start Key Exchange"
        }
        delegate.onKeyExchangeFailed(
            vin = qrCode.vin,
            error = error
        )
    }

    /**
     * Each call returns its own token. Only the first token of a scanning period starts native
     * scanning; later tokens join the running scan.
     */
    override suspend fun startScanningForClients(): Result<ScanningToken> {
        if (isVehicleManagerClosed()) {
            return GenXError.VehicleManagerAlreadyClosed.also { error ->
                logWarn(LOG_TAG, error) {
                    "startScanningForClients(): Scanning could not be started"
                }
            }.let { Result.failure(it) }
        }

        // The dispatched block's result becomes the mutex block's result, so the Result comes back
        // to the caller.
        return scanningMutex.withLock {
            val newToken = ScanningTokenImpl(
                identifier = UUID.randomUUID(),
                vehicleManagerReference = WeakReference(this)
            )
            // Decided under the mutex before dispatching, so two concurrent callers cannot both
            // see an empty list and both start scanning.
            val startScanningNativeCallRequired = activeScanningTokens.isEmpty()

            // dispatch returns the block's result, which carries the token or the start error out
            // of the dispatcher.
            genXDispatcher.dispatch<ScanningToken> {
                if (startScanningNativeCallRequired) {
                    v(LOG_TAG) {
                        "startScanningForClients(): starting scanning"
                    }
                    val status = checkStatus {
                        nativeStartScanningForClients()
                    }

                    if (status == null) {
                        v(LOG_TAG) {
                            "startScanningForClients(): Successfully started scanning - newToken = $newToken"
                        }
                        // The token is added only after native start succeeds, so a failed start
                        // leaves the list empty and the next call tries again.
                        activeScanningTokens.add(newToken)
                        Result.success<ScanningToken>(newToken)
                    } else {
                        logWarn(LOG_TAG, status) {
                            "startScanningForClients(): Scanning could not be started"
                        }

                        // A token whose start failed is closed, and the remove call makes sure it
                        // does not stay in the list.
                        newToken.close()
                        activeScanningTokens.remove(newToken)
                        Result.failure<ScanningToken>(status)
                    }
                } else {
                    v(LOG_TAG) {
                        "startScanningForClients(): Scanning is already running - newToken = $newToken"
                    }
                    // Joining a running scan always succeeds and never reaches the native side.
                    activeScanningTokens.add(newToken)
                    Result.success<ScanningToken>(newToken)
                }
            }
        }
    }

    /**
     * Returns at once; the removal and any native stop run in a launched coroutine under
     * scanningMutex.
     */
    internal fun stopScanningForToken(token: ScanningToken) {
        launch {
            scanningMutex.withLock {
                // Native scanning stops only if this token was actually in the list and was the
                // last one. With tokens A and B, removing A does nothing, and removing B then
                // stops scanning. Removing an unknown token never stops scanning.
                if (activeScanningTokens.remove(token) && activeScanningTokens.isEmpty()) {
                    v(LOG_TAG) {
                        "stopScanningForToken(): No tokens are registered anymore -> stop Scanning"
                    }
                    // The stop is queued on the GenX dispatcher, and its error is only logged.
                    genXDispatcher.dispatch {
                        checkStatus {
                            nativeStopScanningForClients()
                        }?.let { error ->
                            logWarn(LOG_TAG, error) {
                                "stopScanningForToken(): Error during stopScanning"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters vehicles one by one from a snapshot and stops at the first failure, so the
     * vehicles after it stay registered.
     */
    override suspend fun unregisterAllVehicles(): Result<Unit> {
        if (isVehicleManagerClosed()) {
            return GenXError.VehicleManagerAlreadyClosed.also { error ->
                logWarn(LOG_TAG, error) {
                    "unregisterAllVehicles(): Failed to unregister all vehicles"
                }
            }.let { Result.failure(it) }
        }
        // The dispatched block's Result is returned to the caller.
        return genXDispatcher.dispatch<Unit> {
            v(LOG_TAG) {
                "unregisterAllVehicles()"
            }

            // The snapshot is taken under the lock because each unregister step replaces the map
            // during the loop.
            vehiclesLock.withLock { vehicles.toMap() }.keys.forEach { vin ->
                val error = unregisterVehicleNonDispatched(vin)
                if (error != null) {
                    logWarn(LOG_TAG, error) {
                        "unregisterAllVehicles(): Failed to unregister vehicle with identifier = $vin."
                    }
                    // Returns from the dispatched block only, making its Result the failure of the
                    // whole call.
                    return@dispatch Result.failure(error)
                }
            }
            Result.success(Unit)
        }
    }

    /**
     * Removes the VIN locally regardless of the native status, so a vehicle whose native
     * unregister failed is still gone from the map.
     */
    @RequiresGenXDispatch
    private fun unregisterVehicleNonDispatched(vin: String): GenXError? {
        // The native status is kept and returned only after the local cleanup below has run.
        val status = checkStatus { nativeUnregisterVehicle(vin) }

        // Reading emptiness inside the same locked block that removes the VIN makes the flag match
        // the map that was just written.
        val allVehiclesUnregistered = vehiclesLock.withLock {
            vehicles[vin]?.close()
            vehicles = vehicles - vin
            vehicles.isEmpty()
        }
        // Beacon reload and stop are launched asynchronously, and reloadBeacons reads the map when
        // its coroutine runs.
        beaconScannerManager.reloadBeacons()
        // The beacon scanner is stopped only once no vehicle remains; otherwise it keeps running
        // with the reloaded beacons.
        beaconScannerManager.stopScanning(allVehiclesUnregistered)

        return status
    }

    /**
     * Fails at once on a closed manager. Otherwise it unregisters on the dispatcher and maps the
     * nullable error to a Result.
     */
    override suspend fun unregisterVehicle(vin: String): Result<Unit> {
        if (isVehicleManagerClosed()) {
            return GenXError.VehicleManagerAlreadyClosed.also { error ->
                logWarn(LOG_TAG, error) {
                    "unregisterVehicle(): Failed to unregister vehicle with identifier = $vin."
                }
            }.let { Result.failure(it) }
        }
        // The block's Result is handed back to the suspended caller.
        return genXDispatcher.dispatch<Unit> {
            v(LOG_TAG) {
                "unregisterVehicle(): vin = $vin"
            }

            // Logs the error and keeps it for the Result below.
            val error = unregisterVehicleNonDispatched(vin)?.also { error ->
                logWarn(LOG_TAG, error) {
                    "unregisterVehicle(): Failed to unregister vehicle with identifier = $vin."
                }
            }

            if (error != null) {
                Result.failure(error)
            } else {
                Result.success(Unit)
            }
        }
    }

    /**
     * Reads the current map under the lock and returns null for an unknown VIN.
     */
    override fun vehicle(vin: String): Vehicle? = vehiclesLock.withLock { vehicles[vin] }

    /**
     * Connects the platform beacon scanner to this manager. Nearby beacons make sure a client
     * scanning token is held, and every update is passed to each antenna as proximities.
     */
    inner class BeaconScannerManager(val beaconScanner: BeaconScanner) {
        /**
         * The token this manager holds while beacons are close. A token counts only while isValid
         * is true.
         */
        private var beaconScannerToken: ScanningToken? = null
        /**
         * Holds only Immediate or Near beacons from the latest update and is replaced on each
         * update.
         */
        private val foundBeacons: CopyOnWriteArraySet<Beacon> = CopyOnWriteArraySet()

        /**
         * Starts collecting as soon as the enclosing manager creates this object, and runs in the
         * manager's scope until close cancels it.
         */
        private var beaconProximityCollectJob: Job? = beaconScanner.beaconsState.onEach { proximities ->
            onBeaconsUpdated(proximities.toSet())
        }.launchIn(this@VehicleManagerImpl)

        /**
         * Ensures a valid client scanning token exists, starting client scanning through the
         * manager when the current token is missing or invalid.
         */
        internal suspend fun fetchScannerTokenIfInvalid() {
            // A valid token means scanning already runs on this manager's behalf, so nothing is
            // done.
            if (beaconScannerToken?.isValid() == true) {
                return
            }

            i(LOG_TAG) {
                "updateFoundBeacons(): Start scanning"
            }

            // A failed start clears all beacon state, so antennas see no proximities until a later
            // update tries again.
            startScanningForClients()
                .onSuccess { scanningToken ->
                    v(LOG_TAG) {
                        "updateFoundBeacons(): Received scanning token = $scanningToken"
                    }
                    // Holding this token keeps client scanning running until resetScanningState
                    // closes it.
                    beaconScannerToken = scanningToken
                }.onFailure { error ->
                    resetScanningState()

                    e(LOG_TAG, error) {
                        "updateFoundBeacons(): Failed to start scanning."
                    }
                }
        }

        /**
         * Runs for each scanner emission. Far or other proximities are dropped, so {Immediate(b1),
         * Far(b2)} leaves foundBeacons as {b1} and antennas get only Immediate(b1).
         */
        internal fun onBeaconsUpdated(proximities: Set<BeaconProximity>) {
            i(LOG_TAG) {
                "onBeaconsUpdated(): proximities = ${proximities.joinToString()}"
            }
            // Keeps the proximity objects, not just the beacons, because antennas receive the
            // proximities.
            val newFoundBeacons = proximities.filter {
                it is BeaconProximity.Immediate ||
                        it is BeaconProximity.Near
            }

            // Clear followed by addAll replaces the set. An update without near beacons empties
            // it, but does not close the scanning token.
            foundBeacons.clear()
            foundBeacons.addAll(newFoundBeacons.map { it.beacon })

            // Only the presence of near beacons triggers client scanning, and the token check runs
            // in its own coroutine.
            if (!foundBeacons.isEmpty()) {
                launch {
                    fetchScannerTokenIfInvalid()
                }
            }

            // Every antenna gets the same filtered set, so each one decides itself which beacons
            // belong to it.
            vehiclesLock.withLock {
                vehicles.values.forEach { vehicle ->
                    vehicle.innerAntenna?.updateBeaconProximities(newFoundBeacons.toSet())
                    vehicle.outerAntenna?.updateBeaconProximities(newFoundBeacons.toSet())
                }
            }
        }

        /**
         * Drops the scanning token and tells every antenna that no beacons are nearby. Used after
         * a failed scan start and from close.
         */
        internal fun resetScanningState() {
            v(LOG_TAG) {
                "resetScanningState()"
            }

            // Only a still-valid token is closed; an invalid one is just dropped.
            if (beaconScannerToken?.isValid() == true) {
                beaconScannerToken?.close()
            }
            beaconScannerToken = null

            // Reads the vehicles map without taking vehiclesLock.
            foundBeacons.clear()
            vehicles.values.forEach { vehicle ->
                vehicle.innerAntenna?.updateBeaconProximities(emptySet())
                vehicle.outerAntenna?.updateBeaconProximities(emptySet())
            }
        }

        /**
         * Called from the manager's close on the calling thread; it may block that thread while
         * the scanner stops.
         */
        internal fun close() {
            v(LOG_TAG) {
                "close()"
            }

            // The collector is cancelled first so no late emission refills the state that is reset
            // next.
            beaconProximityCollectJob?.cancel("close()")
            beaconProximityCollectJob = null

            // Closing the held token here removes it from activeScanningTokens through the
            // manager.
            resetScanningState()

            // The scanner is stopped only if it reports it is scanning, which avoids a needless
            // blocking call.
            if (beaconScanner.isScanning) {
                // Blocks the calling thread on ioDispatcher, so the stop finishes before close
                // goes on and before the scope is cancelled.
                runBlocking(ioDispatcher) {
                    closeBeaconScanner()
                }
            }
        }

        /**
         * Sends the current beacon list to the scanner in a launched coroutine, so the list is
         * computed when that coroutine runs, not when this is called.
         */
        internal fun reloadBeacons() {
            i(LOG_TAG) {
                "reloadBeacons()"
            }
            launch {
                reloadBeacons(this@VehicleManagerImpl)
            }
        }

        /**
         * Wraps the scanner's suspending start in a Deferred that registerVehicles awaits after
         * the map has been replaced.
         */
        internal fun startScanning(): Deferred<Result<Unit>> {
            // Completed by the launched coroutine with the scanner's Result, success or failure.
            val deferred = CompletableDeferred<Result<Unit>>()
            launch {
                startScanningAndReport(this, this@VehicleManagerImpl, deferred)
            }

            return deferred
        }

        /**
         * Called after every unregister, but it only acts when the flag says no vehicle is left.
         */
        internal fun stopScanning(noVehicleRegistered: Boolean) {
            launch {
                // The check runs inside the launched coroutine, so a false flag still starts a
                // coroutine that does nothing.
                stopScanningIfNoVehicle(noVehicleRegistered)
            }
        }
    }
}

/**
 * Shared logging path. The message lambda is passed on unevaluated, together with the throwable,
 * the class given by correctedClassFromThisDoNotUse for the receiver, and the current thread name.
 */
private fun Any.logAtLevel(tag: String, level: LogLevel, throwable: Throwable?, message: () -> String) {
    LCCLog.log(
        LogMessage(
            tag,
            level,
            message,
            throwable,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}

/**
 * Verbose level without a throwable.
 */
private fun Any.v(tag: String, message: () -> String) =
    logAtLevel(tag, LogLevel.Verbose, null, message)

/**
 * Debug level without a throwable.
 */
private fun Any.d(tag: String, message: () -> String) =
    logAtLevel(tag, LogLevel.Debug, null, message)

/**
 * Info level without a throwable.
 */
private fun Any.i(tag: String, message: () -> String) =
    logAtLevel(tag, LogLevel.Info, null, message)

/**
 * The only helper that takes a throwable; it defaults to null, so plain error messages need no
 * exception.
 */
private fun Any.e(tag: String, throwable: Throwable? = null, message: () -> String) =
    logAtLevel(tag, LogLevel.Error, throwable, message)
