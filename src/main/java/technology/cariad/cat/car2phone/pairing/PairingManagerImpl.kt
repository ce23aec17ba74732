/*
 * Tracks which vehicles and antennas the phone is paired with, combining local pairings from QR
 * key exchange with online pairings from an optional provider, and hands the merged result to the
 * VehicleManager. Every change to either set goes through a mutex-guarded update that persists it
 * to PairingManagerStorage and then calls updateRegisteredPairings. That call re-registers
 * vehicles, publishes the union on the pairings StateFlow and starts antenna observers, which drop
 * local antenna data when GenX reports the pairing as invalid. Scanning starts only after the
 * permission chain passes, and permission dialogs run on the main dispatcher. All work runs in
 * this class's own coroutine scope, which close cancels.
 */
package technology.cariad.cat.car2phone.pairing

import android.content.Context
import android.os.Build
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.CoreGenXStatus
import technology.cariad.cat.genx.DeviceInformation
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.QRKeyExchangeDelegate
import technology.cariad.cat.genx.ScanningManager
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleManager
import technology.cariad.cat.genx.bluetooth.Bluetooth
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.identifier
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.lccutility.securestorage.SecureStorage

/**
 * Implementation of [PairingManager]. Handles everything related to pairing with vehicles.
 *
 * Consumes [VehicleManager] from GenX
 */
internal class PairingManagerImpl(
    private val context: Context,
    private val permissionsDelegate: PairingManager.PermissionsDelegate,
    private val pairingProvider: PairingManager.PairingProvider?,
    private val pairingManagerStorage: PairingManagerStorage,
    private val vehicleManager: VehicleManager,
    private val localKeyPair: EdDSASigning.KeyPair,
    supervisorJob: Job?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : PairingManager, CoroutineScope {

    companion object {
        private const val TAG = "Car2PhonePairing"

        /**
         * Builds the storage, picks a key pair and creates the VehicleManager, handing the same
         * job and ioDispatcher to both the VehicleManager and the returned manager. Key selection
         * order: an injected pair wins, else the one restored from storage, else a freshly
         * generated pair. The returned instance keeps the default main dispatcher.
         */
        internal operator fun invoke(
            context: Context,
            secureStorage: SecureStorage,
            permissionsDelegate: PairingManager.PermissionsDelegate,
            deviceInformation: DeviceInformation,
            pairingProvider: PairingManager.PairingProvider? = null,
            storageIdentifierPrefix: String = "technology.cariad.cat.car2phone.pairing.PairingManager",
            localKeyPair: EdDSASigning.KeyPair? = null,
            linkParameters: LinkParameters.RequestValues = LinkParameters.RequestValues(),
            bluetoothScanMode: Bluetooth.ScanMode = Bluetooth.ScanMode.BALANCED,
            supportedTransportTypes: Set<TransportType>,
            supervisorJob: Job? = null,
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO
        ): PairingManagerImpl {
            // Built before the key pair is chosen because the restore and store steps below go
            // through it.
            val storage = PairingManagerStorageImpl(
                secureStorage = secureStorage,
                secureStoragePrefix = storageIdentifierPrefix,
                dispatcher = ioDispatcher
            )

            val useKeyPair = localKeyPair?.let {
                logMessage(TAG, LogLevel.Verbose) {
                    "invoke(): Use injected KeyPair = $it"
                }
                it
            } ?: storage.restoreLocalKeyPair()?.let {
                logMessage(TAG, LogLevel.Verbose) {
                    "invoke(): Use restored KeyPair = $it"
                }
                it
            }
            ?: EdDSASigning.KeyPair()!!.also {
                // Stored right away so that a later invoke without an injected pair finds it
                // through restoreKeyPair instead of generating another.
                storage.storeLocalKeyPair(it)
                logMessage(TAG, LogLevel.Verbose) {
                    "invoke(): Use new generated KeyPair = $it"
                }
            }

            // The same job is passed to the VehicleManager and to the constructor, where it
            // becomes the parent of this scope's Job.
            val supervisorJobInScope = supervisorJob ?: SupervisorJob()
            val vehicleManager = VehicleManager(
                context = context,
                keyPair = useKeyPair,
                deviceInformation = deviceInformation,
                secureStorage = secureStorage,
                bluetoothScanMode = bluetoothScanMode,
                linkedParameters = linkParameters,
                supervisorJob = supervisorJobInScope,
                ioDispatcher = ioDispatcher,
                supportedTransportTypes = supportedTransportTypes
            )

            return PairingManagerImpl(
                context = context,
                permissionsDelegate = permissionsDelegate,
                pairingProvider = pairingProvider,
                pairingManagerStorage = storage,
                vehicleManager = vehicleManager,
                localKeyPair = useKeyPair,
                supervisorJob = supervisorJobInScope,
                ioDispatcher = ioDispatcher
            )
        }
    }

    /**
     * Child Job of the passed job, or a root Job when none is passed; close cancels only this Job,
     * while cancelling the parent also stops this scope.
     */
    private val supervisorJob = SupervisorJob(supervisorJob)
    /**
     * Every launch and launchIn in this class inherits this context, so coroutines run on
     * ioDispatcher unless they name another dispatcher, and uncaught exceptions go to the logging
     * handler.
     */
    override val coroutineContext: CoroutineContext = this.supervisorJob +
            CoroutineName("PairingManager") +
            ioDispatcher +
            CoroutineExceptionHandler { _, throwable ->
                logWarn(TAG, throwable) {
                    "Exception in PairingManager Scope"
                }
            }

    /**
     * The only handle this class keeps on a running scan; stopScanningForVehicles and close end it
     * by closing the token.
     */
    private var scanningToken: ScanningManager.ScanningToken? = null

    //region QR Pairing State
    private val qrPairingActive = MutableStateFlow(false)
    /**
     * Set back to false when a key exchange succeeds, fails or is cancelled.
     */
    private val qrPairingState = qrPairingActive.asStateFlow()
    //endregion

    //region Permission State
    private val locationPermissionGranted = MutableStateFlow(checkLocationPermissionStatus())
    /**
     * Seeded with a synchronous check at construction. After that, only the request chain in
     * startScanningForVehicles updates it, so permissions granted or revoked elsewhere show up
     * only after the next scan attempt.
     */
    private val locationPermissionState = locationPermissionGranted.asStateFlow()
    //endregion

    //region Pairing State
    private val pairingsState = MutableStateFlow(setOf<Pairing>())
    /**
     * Publishes the plain union of local and provider pairings; updateRegisteredPairings is its
     * only writer.
     */
    private val pairingsFlow = pairingsState.asStateFlow()

    /**
     * Event stream for antennas whose pairing was found invalid. With no replay and one extra slot
     * that drops the oldest entry, emit never suspends, and a collector that subscribes later
     * misses earlier events.
     */
    private val antennaInvalidEvents = MutableSharedFlow<VehicleAntenna.Identifier>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val antennaInvalidFlow = antennaInvalidEvents.asSharedFlow()
    //endregion

    //region Member Variables
    private val vehicleErrorJobs = ConcurrentHashMap<VehicleAntenna.Identifier, Job>()
    /**
     * One antenna-change collector per VIN, keyed by VIN so repeated registrations never start a
     * second collector for the same vehicle.
     */
    private val antennaChangeJobs = ConcurrentHashMap<String, Job>()

    private val vehicleErrors = vehicleManager.vehicleErrors

    /**
     * Callbacks from the QR key exchange: success turns each reported KeyExchangeInformation into
     * a local pairing, while failure only logs and resets the active flag.
     */
    private val keyExchangeDelegate = object : QRKeyExchangeDelegate {
        override fun onKeyExchangeStarted() {
            logMessage(TAG, LogLevel.Verbose) {
                "onKeyExchangeStarted(): Successfully started key exchange"
            }
        }

        override fun onKeyExchangeSucceeded(keyExchangeInformation: List<KeyExchangeInformation>) {
            logMessage(TAG, LogLevel.Verbose) {
                "onKeyExchangeSucceeded(): keyExchangeInformation = ${keyExchangeInformation.joinToString()}"
            }

            qrPairingActive.value = false

            // The callback is not suspending, so storing moves into a coroutine. Entries are
            // stored one by one in list order, each call locking the mutex, persisting and
            // re-registering in turn.
            launch(coroutineContext) {
                keyExchangeInformation.forEach { information ->
                    addOrUpdateLocalPairing(information.toPairing())
                }
            }
        }

        // No pairing is changed on failure; only the VIN and the error are logged.
        override fun onKeyExchangeFailed(vin: String, error: GenXError) {
            logWarn(TAG, error) {
                "onKeyExchangeFailed(): vin = $vin"
            }

            qrPairingActive.value = false
            qrPairingActive.value = false
        }
    }

    /**
     * Guards localPairings; the compare helpers check with require that it is held.
     */
    private val localPairingsMutex = Mutex()
    /**
     * Loaded synchronously during construction. Afterwards it is read and replaced only while
     * localPairingsMutex is held, and updateLocalPairingState is its single writer.
     */
    private var localPairings = pairingManagerStorage.restoreLocalPairings()

    /**
     * Guards storedPairings. This lock and localPairingsMutex are never held together; each is
     * taken and released in turn, so no lock-order deadlock can arise between them.
     */
    private val onlinePairingsMutex = Mutex()
    /**
     * Provider pairings from the previous run. With a null provider nothing can refresh them, so
     * the stored copy is cleared as soon as any exist.
     */
    private var storedPairings = pairingManagerStorage.restoreProviderPairings().let {
        if (it.isNotEmpty() && pairingProvider == null) {
            logWarn(TAG, null) {
                "restoreProviderPairings(): Provider pairings are available but 'Pairing Provider' set to null -> Remove provider pairings"
            }
            pairingManagerStorage.storeProviderPairings(emptySet())
            return@let emptySet<Pairing>()
        }
        it
    }
    //endregion

    override val pairings: StateFlow<Set<Pairing>> get() = pairingsFlow

    override val locationPermissionStateFlow: StateFlow<Boolean> get() = locationPermissionState

    /**
     * The three coroutines below all start on ioDispatcher and may run in any order; the first
     * registration uses whatever was restored from storage.
     */
    private val initialization: Job

    init {
        // With no provider, or a provider whose pairings flow is null, no online pairings ever
        // arrive.
        pairingProvider?.pairings?.let { providerPairingFlow ->
            providerPairingFlow.onEach {
                // Invalid provider pairings are dropped here, so they never reach storage and
                // never trim local pairings.
                val validPairings = it.filter { pairing -> pairing.isPairingValid() }.toSet()
                // Each emission replaces the whole stored provider set, so a pairing missing from
                // the new emission disappears from storedPairings.
                addOrUpdateOnlinePairings(validPairings)
            }.launchIn(this)
        }

        // First registration from the restored sets, so pairings from earlier runs are registered
        // and published even before the provider emits; awaitInitialization waits for it.
        initialization = launch {
            updateRegisteredPairings()
        }

        // Only logs; the per-antenna collectors in addVehicleErrorCollectionJob are what act on
        // errors.
        vehicleManager.vehicleErrors.onEach {
            logWarn(TAG, it) {
                "onVehicleManagerEncounteredError()"
            }
        }.launchIn(this)
    }

    /**
     * Reads pairings.value, so it reflects the last publish by updateRegisteredPairings, not
     * changes still being made under a mutex.
     */
    override fun isPaired(vin: String, antenna: Antenna): Boolean {
        return isPairedOnline(vin, antenna) || isPairedOffline(vin, antenna)
    }

    /**
     * The Offline and Online subtypes are taken from the published union of local and provider
     * sets. A pairing counts only if its VIN matches and it carries transport data for the
     * requested antenna.
     */
    override fun isPairedOffline(vin: String, antenna: Antenna): Boolean {
        return pairings.value.filterIsInstance<Pairing.Offline>().any {
            it.vin == vin && it.hasAntenna(antenna)
        }
    }

    override fun isPairedOnline(vin: String, antenna: Antenna): Boolean {
        return pairings.value.filterIsInstance<Pairing.Online>().any {
            it.vin == vin && it.hasAntenna(antenna)
        }
    }

    /**
     * Returns the VehicleManager's vehicle and, as a side effect, starts error observers for each
     * antenna the vehicle currently has. Repeated calls add no duplicate observers because
     * addVehicleErrorCollectionJob checks the identifier first.
     */
    override fun vehicleWith(vin: String): Vehicle? {
        logMessage(TAG, LogLevel.Verbose) {
            "vehicleWith(): vin = $vin"
        }

        // No observers are started when the VehicleManager has no vehicle for this VIN.
        val vehicle = vehicleManager.vehicle(vin) ?: return null

        vehicle.innerAntenna?.let { innerAntenna ->
            addVehicleErrorCollectionJob(innerAntenna)
        }
        vehicle.outerAntenna?.let { outerAntenna ->
            addVehicleErrorCollectionJob(outerAntenna)
        }

        return vehicle
    }

    /**
     * Returns null on success, otherwise the first error. A missing permission stops the call
     * before any scan starts, and a GenX failure leaves any earlier token in place.
     */
    override suspend fun startScanningForVehicles(): PairingManager.Error? {
        logMessage(TAG, LogLevel.Verbose) {
            "startScanningForVehicles()"
        }

        // May suspend for a long time while permission dialogs and screens are shown on the main
        // dispatcher.
        checkAllRequiredPermissionsAndRequestPermissionIfMissing(context)?.let { return it }

        // On success the previous token is closed before the new one is kept, so this class holds
        // at most one scan token.
        return vehicleManager.startScanningForClients().fold(
            onSuccess = { token ->
                scanningToken?.close()
                scanningToken = token
                null
            },
            onFailure = { error ->
                logWarn(TAG, error) {
                    "startScanningForVehicles(): Failed to start scanning"
                }
                PairingManager.Error.GenX(error as GenXError)
            }
        )
    }

    override suspend fun stopScanningForVehicles() {
        logMessage(TAG, LogLevel.Verbose) {
            "stopScanningForVehicles()"
        }

        // Nulling the token after closing it means a second stop, or a later close, finds nothing
        // left to close.
        scanningToken?.close()
        scanningToken = null
    }

    /**
     * Starts the key exchange of a scanned QR code; keyExchangeDelegate turns its result into a
     * local pairing.
     */
    override fun startQRCodePairing(qrCode: QRCode) {
        logMessage(TAG, LogLevel.Verbose) {
            "startQRCodePairing(): vin = ${qrCode.vin}"
        }
        qrPairingActive.value = true
        vehicleManager.startKeyExchange(qrCode, keyExchangeDelegate)
    }

    /**
     * A failed cancel is only logged; the QR active flag is reset in either case.
     */
    override suspend fun cancelQRCodePairing() {
        logMessage(TAG, LogLevel.Verbose) {
            "cancelQRCodePairing()"
        }

        vehicleManager.cancelKeyExchange().onFailure {
            logWarn(TAG, it) {
                "cancelQRCodePairing(): Failed cancel key exchange"
            }
        }

        // Hands over to the main dispatcher before the pairing state is reset
        withContext(mainDispatcher) { }

        qrPairingActive.value = false
    }

    /**
     * Removes the given antenna's data from a matching local pairing and then re-registers.
     * Provider pairings are never touched here. The lookup matches on VIN and is gated on
     * isPaired, which reads the published local and provider pairings.
     */
    override suspend fun removeQRCodePairing(vin: String, antenna: Antenna) {
        logMessage(TAG, LogLevel.Verbose) {
            "removeQRCodePairing(): vin = $vin, antenna = $antenna"
        }

        // The lock is held across the lookup and the update, so a concurrent add cannot slip in
        // between.
        localPairingsMutex.withLock {
            val validPairingToRemove = localPairings.find {
                it.vin == vin && isPaired(vin, antenna)
            }

            if (validPairingToRemove == null) {
                logWarn(TAG, null) {
                    "removeQRCodePairing(): Pairing for '$vin' not found"
                }

                // Returns from the whole function, which releases the lock and skips
                // re-registration.
                return
            }

            // Example: a local pairing with inner and outer data, removed for INNER, is replaced
            // by a copy with innerAntennaInformation = null. If it had only inner data, it is
            // dropped entirely.
            val updatedPairings = when (antenna) {
                Antenna.INNER -> {
                    if (validPairingToRemove.hasAntenna(Antenna.OUTER)) {
                        // Adapt Pairing and remove Inner Antenna data only since Outer still available
                        (localPairings - validPairingToRemove) +
                                validPairingToRemove.copy(innerAntennaInformation = null)
                    } else {
                        // Remove pairing since no data available anymore
                        localPairings - validPairingToRemove
                    }
                }
                Antenna.OUTER -> {
                    if (validPairingToRemove.hasAntenna(Antenna.INNER)) {
                        // Adapt Pairing and remove Outer Antenna data only since Inner still available
                        (localPairings - validPairingToRemove) +
                                validPairingToRemove.copy(outerAntennaInformation = null)
                    } else {
                        // Remove pairing since no data available anymore
                        localPairings - validPairingToRemove
                    }
                }
            }

            updateLocalPairingState(updatedPairings)
        }

        // Called after the lock is released because updateRegisteredPairings takes
        // localPairingsMutex itself. Mutex is not reentrant, so calling it inside withLock would
        // suspend forever.
        updateRegisteredPairings()
    }

    /**
     * Clears only persisted data; in-memory pairings, the published flow and VehicleManager
     * registrations stay unchanged.
     */
    override fun clearStoredData() {
        logMessage(TAG, LogLevel.Verbose) {
            "clearStoredData()"
        }

        pairingManagerStorage.clear()
    }

    override suspend fun awaitInitialization() = initialization.join()

    // close blocks its caller until the QR pairing is cancelled, so it runs on an IO thread here.
    override suspend fun terminate() = withContext(Dispatchers.IO) { close() }

    @Throws(IOException::class)
    override fun close() {
        // Order: scanning ends first, then runBlocking holds the calling thread until
        // cancelQRCodePairing returns, then the VehicleManager closes, and only then is this scope
        // cancelled.
        logMessage(TAG, LogLevel.Verbose) {
            "close()"
        }

        scanningToken?.close()
        scanningToken = null

        runBlocking(coroutineContext) { cancelQRCodePairing() }
        vehicleManager.close()

        // Cancels only this manager's Job; a parent job passed in stays active.
        cancel(message = "close")
    }

    //region Permissions
    private fun checkLocationPermissionStatus(): Boolean {
        // A synchronous check that makes no requests, used for the initial flag value. It needs
        // fine location, background location from Android 10 (Q), and Bluetooth scan and connect
        // from Android 12 (S).
        if (!Permission.Location.Fine.isGranted(context)) {
            return false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Unlike the request chain, this check always requires background location on Q and
            // above, without asking the delegate.
            if (!Permission.Location.Background.isGranted(context)) {
                return false
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!Permission.Bluetooth.Scan.isGranted(context)) {
                    return false
                }

                if (!Permission.Bluetooth.Connect.isGranted(context)) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Walks the permissions in order, stops at the first one that is still missing after being
     * requested, and sets locationPermissionGranted to match. The flag therefore also covers the
     * Bluetooth permissions. Example: on API 30 with fine location granted and background not
     * required, the call returns null at the S check and sets the flag to true.
     */
    private suspend fun checkAllRequiredPermissionsAndRequestPermissionIfMissing(
        context: Context
    ): PairingManager.Error.PermissionMissing? {
        logMessage(TAG, LogLevel.Verbose) {
            "checkAllRequiredPermissionsAndRequestPermissionIfRequired()"
        }

        checkPermissionAndRequestIfMissing(context, Permission.Location.Fine)?.let { error ->
            locationPermissionGranted.value = false
            return error
        }

        // Below Android 10 only fine location is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            locationPermissionGranted.value = true
            return null
        }

        // Background location is requested only when the delegate asks for it; otherwise the chain
        // continues without it.
        if (permissionsDelegate.isBackgroundLocationPermissionRequired()) {
            checkPermissionAndRequestIfMissing(context, Permission.Location.Background)?.let { error ->
                locationPermissionGranted.value = false
                return error
            }
        }

        // Below Android 12 the Bluetooth runtime permissions are not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            locationPermissionGranted.value = true
            return null
        }

        checkPermissionAndRequestIfMissing(context, Permission.Bluetooth.Scan)?.let { error ->
            locationPermissionGranted.value = false
            return error
        }

        checkPermissionAndRequestIfMissing(context, Permission.Bluetooth.Connect)?.let { error ->
            locationPermissionGranted.value = false
            return error
        }

        locationPermissionGranted.value = true
        return null
    }

    /**
     * Request flow for one permission: ask once. If that is denied and the delegate says no
     * explanation is due, show the denied screen and fail. If an explanation is due, show the
     * educational screen and ask a second time only after ACCEPTED. Any request result other than
     * DENIED counts as granted, and an already granted permission returns null at once.
     */
    private suspend fun checkPermissionAndRequestIfMissing(
        context: Context,
        permission: Permission
    ): PairingManager.Error.PermissionMissing? {
        if (!permission.isGranted(context)) {
            logMessage(TAG, LogLevel.Verbose) {
                "checkPermissionAndRequestIfMissing(): '$permission' not granted -> Request permission"
            }

            if (requestPermission(permission) == PairingManager.PermissionsDelegate.RequestPermissionResult.DENIED) {
                if (!permissionsDelegate.shouldShowExplanation(permission)) {
                    logWarn(TAG, null) {
                        "checkPermissionAndRequestIfMissing(): '$permission' denied"
                    }
                    showPermissionDeniedScreen(permission)
                    return PairingManager.Error.PermissionMissing(permission)
                }

                logMessage(TAG, LogLevel.Verbose) {
                    "checkPermissionAndRequestIfMissing(): '$permission' requires explanation"
                }

                // Any result other than ACCEPTED ends the flow, not only an explicit decline.
                if (showEducationalScreen(permission) != PairingManager.PermissionsDelegate.EducationalScreenResult.ACCEPTED) {
                    logWarn(TAG, null) {
                        "checkPermissionAndRequestIfMissing(): '$permission' explanation declined"
                    }
                    showPermissionDeniedScreen(permission)
                    return PairingManager.Error.PermissionMissing(permission)
                }

                logMessage(TAG, LogLevel.Verbose) {
                    "checkPermissionAndRequestIfMissing(): '$permission' educational accepted -> Request permission"
                }

                if (requestPermission(permission) == PairingManager.PermissionsDelegate.RequestPermissionResult.DENIED) {
                    logWarn(TAG, null) {
                        "checkPermissionAndRequestIfMissing(): '$permission' denied"
                    }
                    showPermissionDeniedScreen(permission)
                    return PairingManager.Error.PermissionMissing(permission)
                }
            }
        }

        logMessage(TAG, LogLevel.Verbose) {
            "checkPermissionAndRequestIfMissing(): '$permission' granted"
        }

        return null
    }

    /**
     * The delegate runs on the main dispatcher, and the caller suspends until it returns its
     * result.
     */
    private suspend fun requestPermission(permission: Permission): PairingManager.PermissionsDelegate.RequestPermissionResult =
        withContext(mainDispatcher) {
            permissionsDelegate.requestPermission(permission)
        }

    private suspend fun showEducationalScreen(permission: Permission): PairingManager.PermissionsDelegate.EducationalScreenResult =
        withContext(mainDispatcher) {
            permissionsDelegate.showEducationalScreen(permission)
        }

    /**
     * Launched rather than awaited, so the caller returns its PermissionMissing error without
     * waiting for the screen.
     */
    private fun showPermissionDeniedScreen(permission: Permission) {
        launch(mainDispatcher) {
            permissionsDelegate.showPermissionDeniedScreen(permission)
        }
    }
    //endregion

    //region Private Functions
    private fun addVehicleErrorCollectionJob(vehicleAntenna: VehicleAntenna) {
        // Keeps at most one collector per antenna identifier. It ignores every error except
        // CoreGenX with ConnectFailedAndPairingIsInvalid. On that error it removes the local
        // antenna data, notifies the provider, emits an invalid event and then removes and cancels
        // its own job.
        val identifier = vehicleAntenna.identifier

        if (!vehicleErrorJobs.containsKey(identifier)) {
            logMessage(TAG, LogLevel.Verbose) {
                "addVehicleErrorCollectionJob(): Start observing pairing invalid error on $identifier"
            }

            vehicleErrorJobs[identifier] = vehicleAntenna.encounteredError.onEach { (_, error) ->
                if (error !is GenXError.CoreGenX || error.status != CoreGenXStatus.ConnectFailedAndPairingIsInvalid) {
                    return@onEach
                }

                logMessage(TAG, LogLevel.Info, error) {
                    "updateVehicleErrorObservers(): Removing pairing for $identifier"
                }

                // Goes through the public removal, which locks, persists and re-registers.
                removeQRCodePairing(identifier)
                pairingProvider?.onPairingInvalidated()
                antennaInvalidEvents.emit(identifier)

                // The ?. covers the case where updateRegisteredPairings has already removed this
                // entry. Once the entry is gone, a later vehicleWith call or antenna change can
                // start a fresh collector.
                vehicleErrorJobs.remove(identifier)?.cancel("Pairing invalidated")
            }.launchIn(this)
        }
    }

    private suspend fun removeQRCodePairing(vehicleAntennaIdentifier: VehicleAntenna.Identifier) {
        removeQRCodePairing(vehicleAntennaIdentifier.vin, vehicleAntennaIdentifier.antenna)
    }

    /**
     * Stores the provider set first, then trims local pairings that overlap it for the same VIN,
     * and finally re-registers.
     */
    private suspend fun addOrUpdateOnlinePairings(validPairings: Set<Pairing>) {
        logMessage(TAG, LogLevel.Debug) {
            "addOrUpdateOnlinePairings: Pairings changed: ${validPairings.joinToString()}"
        }

        onlinePairingsMutex.withLock {
            updateStoredPairingState(validPairings)
        }

        localPairingsMutex.withLock {
            // Iterates the set captured when the loop starts. compareAndReplaceLocalPairing
            // reassigns the field, which does not disturb this iteration, and each later
            // replacement starts from the updated field.
            for (localPairing in localPairings) {
                // Only the first matching online pairing is applied to each local pairing.
                validPairings.find {
                    it.vin == localPairing.vin &&
                            (bothHaveInnerAntenna(it, localPairing) || bothHaveOuterAntenna(it, localPairing))
                }?.let { onlinePairing ->
                    compareAndReplaceLocalPairing(
                        localPairing = localPairing,
                        onlinePairing = onlinePairing,
                    )
                }
            }
        }

        updateRegisteredPairings()
    }

    // Removes the parts of a local pairing that are covered by the given online pairing
    private fun compareAndReplaceLocalPairing(
        localPairing: Pairing,
        onlinePairing: Pairing,
    ) {
        // The caller must hold localPairingsMutex; require throws IllegalArgumentException
        // otherwise. isLocked shows only that some coroutine holds the lock.
        require(localPairingsMutex.isLocked)

        // Branch order decides the outcome. If both define both antennas, the local pairing is
        // dropped. When the antennas intersect, a local pairing with inner data keeps only that
        // data; otherwise it is dropped. When they are the same antenna, a local pairing with
        // outer data keeps only that data; otherwise it is dropped. If no branch matches, nothing
        // changes.
        when {
            localPairing.hasBothAntennas && onlinePairing.hasBothAntennas -> {
                logMessage(TAG, LogLevel.Verbose) {
                    "compareAndReplaceLocalPairing(): Remove $localPairing due to new online pairing $onlinePairing"
                }

                updateLocalPairingState(localPairings - localPairing)
            }
            bothHaveOuterAntenna(localPairing, onlinePairing) -> {
                if (localPairing.hasAntenna(Antenna.INNER)) {
                    logMessage(TAG, LogLevel.Verbose) {
                        "compareAndReplaceLocalPairing(): Remove Outer Antenna of $localPairing due to new online pairing $onlinePairing"
                    }

                    val newPairing = localPairing.copy(outerAntennaInformation = null)

                    updateLocalPairingState(localPairings - localPairing + newPairing)
                } else {
                    logMessage(TAG, LogLevel.Verbose) {
                        "compareAndReplaceLocalPairing(): Remove $localPairing due to new online pairing $onlinePairing"
                    }

                    updateLocalPairingState(localPairings - localPairing)
                }
            }
            bothHaveInnerAntenna(localPairing, onlinePairing) -> {
                if (localPairing.hasAntenna(Antenna.OUTER)) {
                    logMessage(TAG, LogLevel.Verbose) {
                        "compareAndReplaceLocalPairing(): Remove Inner Antenna of $localPairing due to new online pairing $onlinePairing"
                    }

                    val newPairing = localPairing.copy(innerAntennaInformation = null)

                    updateLocalPairingState(localPairings - localPairing + newPairing)
                } else {
                    logMessage(TAG, LogLevel.Verbose) {
                        "compareAndReplaceLocalPairing(): Remove $localPairing due to new online pairing $onlinePairing"
                    }

                    updateLocalPairingState(localPairings - localPairing)
                }
            }
        }
    }

    /**
     * Folds newPairing's transport data into the existing local pairing found for the same VIN and
     * antenna. Both sides are copied when newPairing defines both, otherwise only the side it
     * defines, and newPairing is used as it is when it defines neither. The old entry is replaced
     * and the set goes through merged() before it is stored. The caller must hold
     * localPairingsMutex.
     */
    private fun compareAndUpdateLocalPairing(
        existingPairingsWithSameAntenna: Pairing,
        newPairing: Pairing
    ) {
        require(localPairingsMutex.isLocked)

        val resultingPairing = when {
            newPairing.hasBothAntennas -> existingPairingsWithSameAntenna.copy(
                // Update Inner and Outer Transport Data
                innerAntennaInformation = newPairing.innerAntennaInformation,
                outerAntennaInformation = newPairing.outerAntennaInformation
            )
            newPairing.hasAntenna(Antenna.INNER) -> existingPairingsWithSameAntenna.copy(
                // Update Inner Transport Data only
                innerAntennaInformation = newPairing.innerAntennaInformation
            )
            newPairing.hasAntenna(Antenna.OUTER) -> existingPairingsWithSameAntenna.copy(
                // Update Outer Transport Data only
                outerAntennaInformation = newPairing.outerAntennaInformation
            )
            else -> newPairing
        }

        logMessage(TAG, LogLevel.Verbose) {
            "compareAndUpdateLocalPairing(): Updated $existingPairingsWithSameAntenna to $resultingPairing"
        }

        val updatedPairingSet = existingPairingsWithSameAntenna.let {
            localPairings - it        // Remove pairing to override pairing of Transport Type
        } + resultingPairing          // Add pairing with new pairing information

        // The result of merged() is turned back into a set because updateLocalPairingState takes
        // one.
        updateLocalPairingState(updatedPairingSet.mergeByVin().toSet())
    }

    /**
     * Writes to storage only when the set differs, so an identical update costs no storage write;
     * the field is assigned in either case. Every caller holds localPairingsMutex.
     */
    private fun updateLocalPairingState(pairingSet: Set<Pairing>) {
        if (localPairings != pairingSet) {
            pairingManagerStorage.storeLocalPairings(pairingSet)
        }

        localPairings = pairingSet
    }

    /**
     * Same rule for provider pairings; it is called only under onlinePairingsMutex.
     */
    private fun updateStoredPairingState(pairingSet: Set<Pairing>) {
        if (storedPairings != pairingSet) {
            pairingManagerStorage.storeProviderPairings(pairingSet)
        }

        storedPairings = pairingSet
    }

    /**
     * Adds a QR pairing, or folds it into an existing local pairing for the same VIN and antenna,
     * then re-registers. A pairing the provider also holds is still stored locally; the provider
     * checks below only log a warning.
     */
    internal suspend fun addOrUpdateLocalPairing(newPairing: Pairing) {
        logMessage(TAG, LogLevel.Verbose) {
            "addOrUpdateLocalPairing(): newPairing = $newPairing"
        }

        if (newPairing.innerAntennaInformation != null) {
            if (pairingProvider?.hasAntennaPairing(newPairing.vin, Antenna.INNER) == true) {
                logWarn(TAG, null) {
                    "addOrUpdateLocalPairing(): LocalPairing for an inner antenna pairing should be updated, but the pairing is also provided by the PairingProvider"
                }
            }
        }

        if (newPairing.outerAntennaInformation != null) {
            if (pairingProvider?.hasAntennaPairing(newPairing.vin, Antenna.OUTER) == true) {
                logWarn(TAG, null) {
                    "addOrUpdateLocalPairing(): LocalPairing for an outer antenna pairing should be updated, but the pairing is also provided by the PairingProvider"
                }
            }
        }

        localPairingsMutex.withLock {
            // Only the first overlapping local pairing is updated; if none overlaps, the new
            // pairing is added and the set is merged.
            localPairings.find {
                it.vin == newPairing.vin && (bothHaveInnerAntenna(it, newPairing) || bothHaveOuterAntenna(it, newPairing))
            }?.let { existingPairingWithSameAntenna ->
                compareAndUpdateLocalPairing(
                    existingPairingsWithSameAntenna = existingPairingWithSameAntenna,
                    newPairing = newPairing,
                )
            } ?: run {
                logMessage(TAG, LogLevel.Verbose) {
                    "addOrUpdateLocalPairing(): Added new pairing: $newPairing"
                }

                val updatedPairingSet = (localPairings + newPairing).mergeByVin().toSet()
                updateLocalPairingState(updatedPairingSet)
            }
        }

        updateRegisteredPairings()
    }

    /**
     * Central refresh after any change. It snapshots both sets, each under its own lock, then
     * merges them and converts them with the local key pair, registers them, prunes error
     * observers, publishes the union and ensures one antenna-change collector per VIN. It works on
     * the snapshots, so a change made meanwhile is picked up only by the next call.
     */
    private suspend fun updateRegisteredPairings() {
        val localPairings = localPairingsMutex.withLock { this.localPairings }
        val storedPairings = onlinePairingsMutex.withLock { this.storedPairings }

        logMessage(TAG, LogLevel.Verbose) {
            "updateRegisteredPairings(): Merge ${localPairings.joinToString()} and ${storedPairings.joinToString()} to VehicleInformation"
        }
        // merged() is applied before conversion, while the state published below is the plain
        // union without it.
        val newPairings = (localPairings + storedPairings).mergeByVin().map { it.toVehicleInformation(localKeyPair) }

        logMessage(TAG, LogLevel.Verbose) {
            "updateRegisteredPairings(): Registering '${newPairings.joinToString()}'"
        }

        // A registration failure is only logged and the rest of the refresh still runs, so
        // pairings are published even when registration failed.
        vehicleManager.registerVehicles(newPairings.toList()).onFailure {
            logWarn(TAG, it) {
                "updateRegisteredPairings(): Failed to register vehicles"
            }
        }

        // Stop observing errors of antennas that are no longer paired
        vehicleErrorJobs
            .filter { (identifier, _) -> !isPaired(identifier.vin, identifier.antenna) }
            .forEach { (identifier, _) ->
                logMessage(TAG, LogLevel.Verbose) {
                    "updateRegisteredPairings(): $identifier was removed so its error will not be observed anymore"
                }

                // isPaired reads pairings.value, which is updated only further down, so this check
                // sees the previous publish and not the snapshots taken above.
                vehicleErrorJobs.remove(identifier)?.cancel("Pairing removed")
            }

        // StateFlow skips the emission when the new set equals the current one.
        pairingsState.update { localPairings + storedPairings }

        for (information in newPairings) {
            // A VIN that already has a collector is skipped, so the collector started first keeps
            // running across later refreshes.
            if (antennaChangeJobs.containsKey(information.vin)) {
                continue
            }

            logMessage(TAG, LogLevel.Verbose) {
                "updateRegisteredPairings(): Start to collect VehicleAntenna updates"
            }

            // If the VehicleManager has no vehicle for this VIN, no map entry is added, so the
            // next refresh tries again.
            val vehicle = vehicleManager.vehicle(information.vin)
            if (vehicle == null) {
                logWarn(TAG, null) {
                    "updateRegisteredPairings(): Failed to add Job for ${information.vin}"
                }
                continue
            }

            antennaChangeJobs[vehicle.vin] = vehicle.antennasChanged
                .onEach {
                    // localPairings here is the snapshot captured by this call, not the field, so
                    // the check reflects the local pairings at the time the collector started.
                    // Only VINs with a local pairing get error observers when their antennas
                    // change.
                    if (localPairings.any { pairing -> pairing.vin == vehicle.vin }) {
                        vehicle.innerAntenna?.let { addVehicleErrorCollectionJob(it) }
                        vehicle.outerAntenna?.let { addVehicleErrorCollectionJob(it) }
                    }
                }
                .launchIn(this)
        }
    }
    //endregion
}

/** Hands a message of the given [level] for the calling class and the current thread to [LCCLog]. */
private fun Any.logMessage(
    tag: String,
    level: LogLevel,
    throwable: Throwable? = null,
    message: () -> String
) {
    // The message lambda is handed over unevaluated, and the thread name is taken at call time.
    LCCLog.log(
        LogMessage(
            tag,
            level,
            message,
            throwable,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}
