/*
 * Wraps a Bluetooth vehicle-identification service that is only built once the user has given
 * every legal consent. Until then the wrapper is null, and most calls return
 * LegalConsentNotGranted, false, null or an empty JSON object. Setup starts from the consent
 * observer launched in init and runs under a mutex. It creates the wrapper, rebuilds the refresh
 * node, forwards vehicle events and links the public bindables to the pairing manager. It then
 * publishes a remote-park-assist plugin through pluginState. reset() logs the wrapper out and
 * drops it.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.bleident.BLEInformationState
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.remoteparkassist.bentleyplugin.BentleyRPAPlugin
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.consent.ConsentState
import uk.co.obtenix.mybentley.login.consent.IDKAppConsentService
import uk.co.obtenix.mybentley.login.data.ObservableRolesAndRights
import uk.co.obtenix.mybentley.push.PushHandlingService
import uk.co.obtenix.mybentley.push.PushNotification
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.resettableLazy
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.vehicle.Vehicle

class BLEService(
    private val mbbConnector: MBBConnector,
    private val backendConfiguration: BackendConfiguration,
    private val observableRolesAndRights: ObservableRolesAndRights,
    private val authenticationManager: AuthenticationManager,
    private val existingData: JSONObject?,
    private val persistenceDelegate: PersistenceDelegate,
    private val idkConsentService: IDKAppConsentService,
) : Service, RefreshTreeNodeDelegate, PushHandlingService, JSONSerializable {
    /**
     * Resettable so setup can rebuild the node once the pairing manager exists; the first build
     * happens while the wrapper may still be null.
     */
    private val refreshNodeDelegate = resettableLazy { createRefreshNode() }

    override val refreshNode: RefreshTreeNode by refreshNodeDelegate

    /**
     * Null until all consents are granted and setup has run, and null again after reset(); nearly
     * every public member branches on it.
     */
    private var wrappedService: WrappedBLEService? = null
    private val mutex = Mutex()

    /**
     * Stays null until the launch started at the end of setup emits the created plugin, so callers
     * must cope with a null value for a while after setup.
     */
    private val pluginStateFlow: MutableStateFlow<BentleyRPAPlugin?> = MutableStateFlow(null)

    val pluginState: StateFlow<BentleyRPAPlugin?> = pluginStateFlow.asStateFlow()

    /**
     * Replay of 1 lets a collector that subscribes late still receive the most recent vehicle
     * event or status ping.
     */
    private val eventFlow = MutableSharedFlow<Unit>(replay = 1)

    val bluetoothAppStatusUpdates: SharedFlow<Unit>
        get() = eventFlow

    /**
     * Each of these bindables reads the wrapper's pairing manager and yields null or false while
     * no wrapper exists; setup links them to that manager's sources.
     */
    val pairedVehicles: ValueBindable<Map<Vehicle, DeactivationReason?>?> = computedBindable {
        wrappedService?.onlineVehiclePairingManager?.deactivationBindable?.value
    }

    val bleConnected: ValueBindable<Boolean> = computedBindable {
        wrappedService?.onlineVehiclePairingManager?.loadErrorBindable?.value ?: false
    }

    val bleError: ValueBindable<BLEIdent.Error?> = computedBindable {
        wrappedService?.onlineVehiclePairingManager?.errorState?.value
    }

    val pairingStatus: ValueBindable<Boolean?> = computedBindable {
        wrappedService?.onlineVehiclePairingManager?.agreementLoadable?.value as Boolean?
    }

    @Suppress("UNCHECKED_CAST")
    val vehicleMap : ValueBindable<Map<String, BLEInformationState>?> = computedBindable {
        wrappedService?.onlineVehiclePairingManager?.bleInformationLoadable?.value as Map<String, BLEInformationState>?
    }

    init {
        // Push registration happens at construction, before consent, but onPushNotification
        // ignores messages until a wrapper exists.
        registerForPush(OnlineVehiclePairingManager.serviceId)
        launch(Dispatchers.Main) {
            this@BLEService.observeLegalConsent()
        }
    }

    private suspend fun observeLegalConsent() {
        idkConsentService.consentState
            // stop observing once the wrapped service exists
            .takeWhile {
                wrappedService == null
            }
            .filter { it == ConsentState.AllConsented }
            .collect {
                setupWrappedServiceIfNeeded()
            }
    }

    val error: BLEIdentError?
        get() {
            return wrappedService?.getBLEIdentError()
        }
    val keyPairManager: KeyPairManager?
        get() {
            return wrappedService?.getKeyPairManager()
        }

    suspend fun refreshBleInformation(): SDKError? {
        // Only an existing wrapper is passed on, so getOrSetupWrappedService returns it unchanged;
        // with no wrapper the error is returned and no setup is attempted. The methods below
        // follow the same pattern.
        val service = wrappedService?.let { getOrSetupWrappedService(it) } ?: return BLEIdentError.LegalConsentNotGranted
        return service.onlineVehiclePairingManager.refreshBleInformation()
    }

    suspend fun refreshAgreement(): SDKError? {
        val service = wrappedService?.let { getOrSetupWrappedService(it) } ?: return BLEIdentError.LegalConsentNotGranted
        return service.onlineVehiclePairingManager.agreementLoadable.reload().getErrorOrNull()
    }

    suspend fun grantAgreement(): SDKError? {
        val service = wrappedService?.let { getOrSetupWrappedService(it) } ?: return BLEIdentError.LegalConsentNotGranted
        return service.onlineVehiclePairingManager.grantAgreement()
    }

    suspend fun revokeAgreement(): SDKError? {
        val service = wrappedService?.let { getOrSetupWrappedService(it) } ?: return BLEIdentError.LegalConsentNotGranted
        return service.onlineVehiclePairingManager.fetchKeyPair()
    }

    suspend fun forceReloadPublicKey(): SDKError? {
        val service = wrappedService?.let { getOrSetupWrappedService(it) } ?: return BLEIdentError.LegalConsentNotGranted
        return service.onlineVehiclePairingManager.forceReloadPublicKey()
    }

    private fun IDKAppConsentService.hasAllConsented(): Boolean {
        return consentState.value == ConsentState.AllConsented
    }

    /**
     * The null and consent checks run outside the mutex; inside the lock the wrapper is created
     * without checking again.
     */
    private suspend fun setupWrappedServiceIfNeeded(): WrappedBLEService? {
        if (wrappedService != null) {
            return wrappedService
        }
        // Returns the still-null wrapper when consent is incomplete, so callers get null rather
        // than an error.
        if (!idkConsentService.hasAllConsented()) {
            return wrappedService
        }

        return mutex.withLock {
            createWrappedService().apply {
                // Forces the next refreshNode read to rebuild the compound node, this time with
                // the pairing manager as its child.
                refreshNodeDelegate.reset()
                getVehicleEvents().onEach {
                    // Collection is launched in the wrapper's own scope, so it runs for as long as
                    // that scope does.
                    eventFlow.emit(it)
                }.launchIn(this)

                pairingStatus.addDependency(onlineVehiclePairingManager.agreementLoadable.lastUpdatedBindable)
                vehicleMap.addDependency(onlineVehiclePairingManager.bleInformationLoadable.lastUpdatedBindable)
                pairedVehicles.addDependency(onlineVehiclePairingManager.deactivationBindable)
                bleConnected.addDependency(onlineVehiclePairingManager.loadErrorBindable)
                bleError.addDependency(onlineVehiclePairingManager.errorState)

                refreshVehicles()

                launch {
                    pluginStateFlow.emit(createRPAPlugin())
                }
            }
        }
    }

    /**
     * Emits without a payload, which lets observers re-read Bluetooth state even when no vehicle
     * event occurred.
     */
    fun updateBluetoothAppStatus(): Job = launch { eventFlow.emit(Unit) }

    private fun createWrappedService(): WrappedBLEService {
        return WrappedBLEService(
            mbbConnector,
            backendConfiguration,
            observableRolesAndRights,
            authenticationManager,
            existingData,
            persistenceDelegate,
        ).also {
            // Assigned before the caller's apply block runs, so the refresh node rebuilt there
            // already sees the new wrapper.
            wrappedService = it
        }
    }

    fun vehicleWasAdded(newVehicles: List<Vehicle>) {
        this.launch {
            val service = wrappedService ?: return@launch
            getOrSetupWrappedService(service)?.vehicleWasAdded(newVehicles)
        }
    }

    fun startScanningVicinity() {
        this.launch {
            wrappedService?.let { getOrSetupWrappedService(it) }?.startScanningVicinity()
            // Plugin initialization is awaited only if the plugin has already been published;
            // otherwise this step is skipped.
            pluginState.value?.awaitInitialization()
        }
    }

    /**
     * Suspends until the remote-park-assist plugin has been published and has finished its
     * initialization.
     */
    suspend fun awaitConnection() {
        pluginState.filterNotNull().first().awaitInitialization()
    }

    fun stopScanningVicinity() {
        this.launch {
            wrappedService?.let { getOrSetupWrappedService(it) }?.stopScanningVicinity()
            // Terminates the plugin after scanning stops; a null plugin is skipped.
            pluginState.value?.terminate()
        }
    }

    override fun onPushNotification(pushNotification: PushNotification) {
        this.launch {
            val service = wrappedService ?: return@launch
            // The notification is dropped silently when no wrapper exists.
            getOrSetupWrappedService(service)?.onlineVehiclePairingManager?.pushMessageReceived(pushNotification)
        }
    }

    override val serviceId: String
        get() = "ble_identification_service"

    /**
     * Unavailable until consent-driven setup has created the wrapper.
     */
    override val isAvailable: Boolean
        get() = wrappedService?.isAvailable ?: false

    fun getVehicleResult(vin: String): Result<technology.cariad.cat.genx.Vehicle, BLEIdentError> {
        // Without a wrapper the lookup fails with LegalConsentNotGranted rather than a not-found
        // result.
        return wrappedService?.findGenXVehicle(vin) ?: Failure(BLEIdentError.LegalConsentNotGranted)
    }

    suspend fun reset(logoutReason: LoginManager.LogoutReason?) {
        // Logged at error level so the reset always shows in the logs.
        L.logError { "BLEService reset()" }
        // Logout runs before the reference is cleared, so the wrapper can finish its own cleanup
        // first.
        logoutReason?.let { wrappedService?.reset(it) }
        wrappedService = null
    }

    override fun serialize(): JSONObject {
        return wrappedService?.serialize() ?: JSONObject()
    }

    private suspend fun getOrSetupWrappedService(wrappedBLEService: WrappedBLEService?): WrappedBLEService? {
        // Falls back to full setup only when given null, which still requires consent.
        return wrappedBLEService ?: setupWrappedServiceIfNeeded()
    }

    private fun createRefreshNode(): RefreshTreeNode {
        return compoundNodeWithCondition(
            "BLEService",
            CompoundRefreshable.ExecutionPolicy.SERIAL,
            refreshCondition = {
                ConditionResult.forCondition("BLEService not initialized", wrappedService != null)
            },
            wrappedService?.onlineVehiclePairingManager,
        )
    }

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        // The explicit super call picks RefreshTreeNodeDelegate's implementation, since several
        // interfaces are implemented here.
        var result = super<RefreshTreeNodeDelegate>.refresh2(refreshTrigger)
        var attempts = 0
        //wait for wrapped service
        while (result.state == RefreshResult.State.SKIPPED &&
            (result as? RefreshResult.Skipped)?.reason == "BLEService not initialized" &&
            attempts <= 20
        ) {
            delay(1000)
            result = super<RefreshTreeNodeDelegate>.refresh2(refreshTrigger)
            attempts++
        }
        return result
    }

    fun hasVehicleAccess(vin: String?, antenna: Antenna): Boolean {
        // Reports no access while the wrapper is missing, whatever the VIN or antenna.
        return wrappedService?.isVehicleReachable(vin, antenna) ?: false
    }

    companion object
}
