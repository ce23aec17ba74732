/*
 * Keeps a list of the user's vehicles that have an active RPA service, builds the Bluetooth
 * pairing stack from a key pair manager, an online pairing manager and a GenX pairing manager, and
 * exposes scanning, vehicle lookup and plugin creation on top of it. The service is itself the
 * coroutine scope for its observers: one forwards role-and-right vehicle lists into the filtered
 * state flow, and another turns each pairing change into a vehicle event. Construction order
 * matters, because persisted data is migrated before the online manager reads it, and the legacy
 * key pair is restored before the pairing manager takes the key pair. A user-initiated logout
 * tears the whole stack down.
 *
 * Extension checks that decide whether a Vehicle's RPA service is usable: both need the vehicle to
 * support online pairing and the RPA service to report available, and a missing services block,
 * service or flag counts as unavailable.
 */
package uk.co.obtenix.mybentley.bluetooth

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.DeviceInformation
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.remoteparkassist.bentleyplugin.BentleyRPAPlugin
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.gem.VersionInformation
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.data.ObservableRolesAndRights
import uk.co.obtenix.mybentley.rpa.ui.RPAPluginTranslator
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.getService
import uk.co.obtenix.mybentley.vehicle.supportsOnlinePairing

/**
 * Service that wraps the BLE pairing manager and the online vehicle pairing manager
 * for the supported vehicles, and creates the RPA plugin on top of the pairing manager.
 */
class WrappedBLEService(
    mbbConnector: MBBConnector,
    backendConfiguration: BackendConfiguration,
    private val rolesAndRights: ObservableRolesAndRights,
    authenticationManager: AuthenticationManager,
    persistedData: JSONObject?,
    persistenceDelegate: PersistenceDelegate
) : Service, JSONSerializable {

    private val keyPairManager = KeyPairManager(backendConfiguration, mbbConnector, applicationContext)
    private val vehiclesState = MutableStateFlow<List<Vehicle>>(emptyList())
    override val serviceId: String = BTLE_IDENT_SERVICE
    private var vehicles: List<Vehicle> = listOf()
    /**
     * Both the flow observer and refreshVehicles call through this reference, so every vehicle
     * list is filtered and handled the same way.
     */
    private val rolesAndRightsStateFlowDelegate: (List<Vehicle>?) -> Unit = ::onVehiclesChanged
    /**
     * Lazy, so the observer starts only when the job is first read, through getRolesAndRightsJob
     * or reset.
     */
    private val rolesAndRightsJob: Job by lazy { rolesAndRightsJob() }

    /**
     * Keeps only vehicles with an active RPA service and forces an online pairing refresh only
     * when the list goes from empty to non-empty. For example, going from [] to [A with RPA, B
     * without] stores [A] and refreshes, while going from [A] to [A, C] stores the new list
     * without refreshing.
     */
    private fun onVehiclesChanged(vehicles: List<Vehicle>?) {
        val previousVehicles = vehiclesState.value
        val filteredVehicles = vehicles.orEmpty().filter(Vehicle::hasActiveRpaService)
        L.logError { rolesAndRightsMessage(filteredVehicles) }
        vehiclesState.value = filteredVehicles
        if (previousVehicles.isEmpty() && filteredVehicles.isNotEmpty()) {
            launch {
                onlinePairingManager
                    .refresh2(RefreshTrigger.Forced)
                    .logResult("OnlineVehiclePairingManager refresh")
            }
        }
    }

    /**
     * Needs the pairing manager, so it can only be used after construction.
     */
    fun createRPAPlugin(): BentleyRPAPlugin {
        L.logError { initialisingMessage() }
        val context = ApplicationContextProvider.applicationContext
        return BentleyRPAPlugin(
            context = context,
            appName = getStringWithArgs(R.string.app_name),
            appVersion = "5.19.0",
            translator = RPAPluginTranslator(context),
            pairingManager = pairingManager,
        )
    }

    /**
     * Called during construction to describe this phone to the pairing manager; swVersion joins
     * release and incremental build, so "14" and "1234" give "14-1234".
     */
    fun createDeviceInformation(): DeviceInformation = DeviceInformation(
        phoneName = DeviceConfiguration.getDeviceName(applicationContext),
        appName = getStringWithArgs(R.string.app_name),
        manufacturerName = Build.MANUFACTURER,
        modelName = Build.MODEL,
        swVersion = "${Build.VERSION.RELEASE}-${Build.VERSION.INCREMENTAL}",
        appVersion = VersionInformation.getVersionName()
    )

    private fun initialisingMessage() = "initialising BentleyRPAPlugin"

    private fun rolesAndRightsJob() = rolesAndRights.sharedFlow.onEach { vehicles ->
        L.logError { "BLEService, vehicleListFlow: $vehicles" }
        rolesAndRightsStateFlowDelegate(vehicles)
    }.launchIn(this)

    private fun rolesAndRightsMessage(vehicles: List<Vehicle>?) =
        "rolesAndRightsObserver(): Supported BLE vehicles did change to vehicles='$vehicles'"

    /**
     * Runs before the online pairing manager initialiser below, so the manager reads data that has
     * already been moved under its own key.
     */
    init {
        if (persistedData != null) {
            migratePersistedData(persistedData)
        }
    }

    private val onlinePairingManager =
        OnlineVehiclePairingManager.deserialize(
            keyPairManager = keyPairManager,
            backendConfiguration = backendConfiguration,
            bleVehicles = vehiclesState,
            authenticationManager = authenticationManager,
            jsonObject = persistedData?.optJSONObject(KEY_ONLINE_VEHICLE_PAIRING_MANAGER_PERSISTED_DATA),
            persistenceDelegate = persistenceDelegate,
        )

    init {
        restoreKeyPair()
    }

    fun getKeyPairManager() = keyPairManager

    /**
     * Imports the legacy key pair only when there is no stored pair yet, and marks the key as
     * uploaded only if the import succeeds. This runs before the pairing manager is created, so
     * that manager receives the restored pair.
     */
    private fun restoreKeyPair() {
        val legacyPublicKey = onlinePairingManager.keyPair
        if (legacyPublicKey != null && keyPairManager.getStoredKeyPair() == null) {
            if (keyPairManager.importLegacyKeyPair(legacyPublicKey)) {
                Preferences.keyPairUploaded.store(true)
            }
        }
    }

    private val permissionsDelegate = C2PPermissionsDelegate()
    private val pairingManager =
        PairingManager.create(
            context = applicationContext,
            secureStorage = keyPairManager.getBackendKeyServer(),
            permissionsDelegate = permissionsDelegate,
            deviceInformation = createDeviceInformation(),
            pairingProvider = onlinePairingManager,
            localKeyPair = keyPairManager.getPairingKeyPair(),
            linkParameters = LinkParameters.RequestValues()
        )
    private val vehicleEvents = MutableSharedFlow<Unit>(replay = 1)
    private val pairedVehicles = pairingManager.pairings
    /**
     * Launched at construction in this service's scope. Every emission of the pairings becomes a
     * Unit event, and replay = 1 lets a late collector still see that a change happened.
     */
    private val pairedVehiclesJob = pairedVehicles.onEach { vehicleEvents.emit(Unit) }.launchIn(this)

    @Suppress("MagicNumber")
    private fun migratePersistedData(persistedData: JSONObject) {
        val uploadPublicKey = persistedData.remove("uploadPublicKey")
        val bleIdentPersistedData = persistedData.remove("ble_ident_persisted_data")
        JSONObject().also {
            if (uploadPublicKey != null) {
                it.put("uploadPublicKey", uploadPublicKey)
            }
            if (bleIdentPersistedData != null) {
                it.put("ble_ident_persisted_data", bleIdentPersistedData)
            }
        }.also { uploadKeyPairJsonObject ->
            if (uploadKeyPairJsonObject.length() != 0) {
                persistedData.put("online_vehicle_pairing_manager_persisted_data", uploadKeyPairJsonObject)
            }
        }
    }

    val onlineVehiclePairingManager: OnlineVehiclePairingManager
        get() = onlinePairingManager

    override val isAvailable: Boolean
        get() = vehiclesState.value.any(Vehicle::hasActiveRpaService)

    /**
     * A null VIN returns false without asking the pairing manager.
     */
    fun isVehicleReachable(vin: String?, antenna: Antenna): Boolean {
        return vin?.let {
            pairingManager.isPaired(it, antenna)
        } ?: false
    }

    /**
     * Pulls the vehicle list directly instead of waiting for the flow. If there is no provider or
     * it returns null, nothing happens.
     */
    fun refreshVehicles() {
        rolesAndRights.vehicleGetter?.invoke()?.also {
            rolesAndRightsStateFlowDelegate(it)
        }
    }

    /**
     * Only a user-initiated logout tears anything down, and any other reason leaves the pairing
     * stack running. The observers are cancelled first so they cannot trigger new refreshes while
     * the managers are being reset, and the pairing manager is closed last.
     */
    suspend fun reset(logoutReason: LoginManager.LogoutReason) {
        if (logoutReason == LoginManager.LogoutReason.UserInitiated) {
            rolesAndRightsJob.cancel()
            pairedVehiclesJob.cancel()
            onlinePairingManager.reset()
            pairingManager.clearStoredData()
            keyPairManager.reset()
            pairingManager.close()
        }
    }

    @JvmName("rolesAndRightsJobValue")
    fun getRolesAndRightsJob(): Job {
        return rolesAndRightsJob
    }

    fun getVehicleEvents(): MutableSharedFlow<Unit> {
        return vehicleEvents
    }

    /**
     * Runs in a new scope built on this service's context and returns its Job. If no RPA vehicle
     * is available, it does nothing.
     */
    fun startScanningVicinity() = CoroutineScope(coroutineContext).launch {
        if (isAvailable) pairingManager.startScanningForVehicles().also {
            L.logError { "startScanning returned $it" }
        }
    }

    fun stopScanningVicinity() = CoroutineScope(coroutineContext).launch {
        if (isAvailable) pairingManager.stopScanningForVehicles()
    }

    /**
     * When the pairing manager does not know the VIN, the Failure carries whichever cause
     * getBLEIdentError finds first.
     */
    fun findGenXVehicle(vin: String): Result<technology.cariad.cat.genx.Vehicle, BLEIdentError> =
        when (val vehicle = pairingManager.vehicleWith(vin)) {
            null -> Failure(getBLEIdentError())
            else -> Success(vehicle)
        }

    /**
     * Unlike onVehiclesChanged, this forces a refresh whenever any added vehicle has RPA, whatever
     * the current list is, and it does not log the result.
     */
    fun vehicleWasAdded(newVehicles: List<Vehicle>) = launch {
        if (newVehicles.any(Vehicle::hasActiveRpaService)) {
            onlinePairingManager
                .refresh2(RefreshTrigger.Forced)
        }
    }

    /**
     * Checks causes in a fixed priority order and returns the first that matches. For example,
     * with the key uploaded, no agreement error, agreement null and a BLE information error
     * present, the result is BLEInformationRefreshFailed. Only an explicit false agreement counts
     * as not granted.
     */
    fun getBLEIdentError(): BLEIdentError {
        val bleInformationError = onlinePairingManager.bleInformationLoadable.errorBindable.value as BLEIdent.Error?
        val AgreementRefreshError = onlinePairingManager.agreementLoadable.errorBindable.value as BLEIdent.Error?
        return if (!Preferences.keyPairUploaded.value) {
            BLEIdentError.OnlineVehiclePairingError.PublicKeyUploadFailed(
                onlinePairingManager.uploadPublicKeyLoadable.errorBindable.value as BLEIdent.Error?
            )
        } else if (AgreementRefreshError != null) {
            BLEIdentError.OnlineVehiclePairingError.AgreementRefreshFailed(AgreementRefreshError)
        } else if (onlinePairingManager.agreementLoadable.value == false) {
            BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted
        } else if (bleInformationError != null) {
            BLEIdentError.OnlineVehiclePairingError.BLEInformationRefreshFailed(bleInformationError)
        } else if (pairingManager.locationPermissionStateFlow.value.not()) {
            BLEIdentError.PermissionMissing
        } else {
            BLEIdentError.GenXVehicleMissing
        }
    }

    /**
     * Writes only the online pairing manager, under the same key the constructor decodes, so the
     * output can be read back in on the next start.
     */
    override fun serialize(): JSONObject {
        val persistedData = JSONObject()
        persistedData.putSerializable(onlinePairingManager, KEY_ONLINE_VEHICLE_PAIRING_MANAGER_PERSISTED_DATA)
        return persistedData
    }

    companion object {
        private const val BTLE_IDENT_SERVICE = "ble_identification_service"
        private const val KEY_ONLINE_VEHICLE_PAIRING_MANAGER_PERSISTED_DATA =
            "online_vehicle_pairing_manager_persisted_data"
    }
}

// Requires online pairing (capability or support) and an available RPA service.
fun Vehicle.hasActiveRpaService(): Boolean {
    val hasOnlinePairing = hasOnlinePairingCapability() || supportsOnlinePairing
    return if (!hasOnlinePairing){
        false
    } else {
        return this.services?.rpaService?.isAvailable ?: false
    }
}

// Requires the online pairing capability and an available RPA service.
fun Vehicle.isRpaServiceActive(): Boolean {
    return if (this.hasOnlinePairingCapability()) {
        val hasRpaService = services?.rpaService?.isAvailable

        // A null flag and a false flag both give false.
        if (hasRpaService == null || !hasRpaService) {
            false
        } else {
            true
        }
    } else {
        false
    }
}

/**
 * True when the vehicle has the service whose id is
 * OnlineVehiclePairingManager.serviceId; both checks above use it.
 */
fun Vehicle.hasOnlinePairingCapability(): Boolean =
        getService(OnlineVehiclePairingManager.serviceId) != null
