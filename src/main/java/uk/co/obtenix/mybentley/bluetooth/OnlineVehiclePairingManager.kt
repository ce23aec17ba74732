/*
 * Maintains the set of BLE pairings for the user's vehicles, built from data fetched by a BLEIdent
 * connector. The connector's agreement and BLE-information loadables both feed
 * updateOnlinePairings, which turns each vehicle's BLE information into an Online or Offline
 * Pairing and publishes the result through a StateFlow. A filtered vehicle list decides
 * availability, and availability gates a serial refresh tree that runs in three steps: upload the
 * public key, load the agreement, then load the BLE information. serialize and deserialize carry
 * the upload result and the connector's own persisted data across restarts.
 */
package uk.co.obtenix.mybentley.bluetooth

import android.content.Context
import android.net.Uri
import de.ixmevex.bindables.asBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.computedBindable
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.bleident.BLEInformation
import technology.cariad.cat.bleident.BLEInformationState
import technology.cariad.cat.car2phone.pairing.Pairing
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.mbb.deactivationReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.observables.childListBindable
import uk.co.obtenix.mybentley.observables.loadingBindable
import uk.co.obtenix.mybentley.push.PushNotification
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.errorOrSuccessResult
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResult
import uk.co.obtenix.mybentley.util.loadables.putLastUpdated
import uk.co.obtenix.mybentley.util.loadables.wrap
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.getOperationList
import uk.co.obtenix.mybentley.vehicle.getService

/**
 * The optional publicKeyLoadableResult and bleConnectorJSONObject restore state written by
 * serialize; when both are null, the manager starts with nothing loaded.
 */
class OnlineVehiclePairingManager(
    private val keyPairManager: KeyPairManager,
    backendConfiguration: BackendConfiguration,
    bleVehicles: StateFlow<List<Vehicle>>,
    publicKeyLoadableResult: LoadableResult<*>? = null,
    authenticationManager: AuthenticationManager,
    persistenceDelegate: PersistenceDelegate,
    bleConnectorJSONObject: JSONObject? = null,
) : JSONSerializable, Service, RefreshTreeNodeDelegate,
    PairingManager.PairingProvider {

    override val serviceId = "ble_identification_service"

    /**
     * Holds only vehicles that support BLE identification. It starts empty, so isAvailable stays
     * false until the filtering job below first collects bleVehicles.
     */
    private val vehicles: MutableStateFlow<List<Vehicle>> = MutableStateFlow(listOf())

    /**
     * Built during property initialization because the loadables below read from it. The
     * connector's persisted data is rebuilt only when a JSON object was supplied, and the
     * connector's save callback forwards to persistenceDelegate.persist().
     */
    private val connector =
        createBLEIdentConnector(applicationContext, authenticationManager, backendConfiguration.bleIdentificationServiceUrl, persistenceDelegate, bleConnectorJSONObject?.let {
            BLEIdent.PersistableData.fromJson(it)
        })

    /**
     * Only updateOnlinePairings writes this. Callers receive the read-only pairingsState through
     * pairings.
     */
    private val mutablePairings = MutableStateFlow<Set<Pairing>>(setOf())
    private val pairingsState: StateFlow<Set<Pairing>> = mutablePairings.asStateFlow()

    /**
     * updateOnlinePairings and bleInformationCondition treat the agreement as granted only when
     * this value is exactly true; a null value counts the same as false.
     */
    val agreementLoadable = connector.agreement.wrap("Agreement", persistenceDelegate)
    /**
     * Its value is a map from vehicle key to BLEInformationState, which updateOnlinePairings
     * filters and maps.
     */
    val bleInformationLoadable = connector.bleInformation.wrap("BLE Information", persistenceDelegate)

    val loadErrorBindable = loadingBindable(agreementLoadable, bleInformationLoadable)

    /**
     * Recomputed whenever either loadable changes. getCombinedError gives the agreement error
     * first and falls back to the BLE-information error.
     */
    val errorState =
        computedBindable(agreementLoadable, bleInformationLoadable) { getCombinedError() }

    /**
     * Maps each vehicle to its deactivation reason, which is null when the vehicle has no
     * operation list or no service entry for serviceId. Notifies when the vehicle list or one of
     * its vehicles' capabilities changes.
     */
    val deactivationBindable = computedBindable(vehicles.asBindable().childListBindable { (it as Vehicle).capabilities }) {
        vehicles.value.associateWith { it.deactivationReason() }
    }

    // Recompute the online pairings whenever the agreement or the BLE information changes
    private var updateOnlinePairingsJob: Job = agreementLoadable.asFlow()
        .combine(bleInformationLoadable.asFlow()) { _, _ -> }
        .onEach {
            // combine emits only after both flows have produced a first value. The combined value
            // is discarded because updateOnlinePairings reads both loadables directly.
            updateOnlinePairings()
        }
        .launchIn(this)

    // Keep only the vehicles that support BLE identification
    private var supportedOnlineVehiclesJob = bleVehicles
        .onEach { vehicles ->
            this@OnlineVehiclePairingManager.vehicles.update {
                // Replaces the whole list on each emission, so a vehicle that stops supporting BLE
                // identification drops out, and isAvailable becomes false if none remain.
                vehicles.filter {
                    it.hasOnlinePairingCapability()
                }
            }
        }
        .launchIn(this)

    /**
     * Every refresh condition and the upload itself depend on this.
     */
    override val isAvailable: Boolean
        get() = vehicles.value.isNotEmpty()

    /**
     * Serializes runs of the upload block. A second caller waiting on the lock then sees
     * keyPairUploaded already set by the first caller and does not upload again.
     */
    private val updateMutex = Mutex()

    /**
     * publicKeyLoadableResult seeds the loadable's last result from serialized state.
     */
    @Suppress("UNCHECKED_CAST")
    val uploadPublicKeyLoadable = SuspendLoadable<Unit, SDKError>("Upload Public Key", publicKeyLoadableResult as LoadableResult<Unit>?) {
        updateMutex.withLock {
            when {
                // Returns Success without contacting the backend when there are no supported
                // vehicles, when the backend is a mock, or when a previous upload already
                // succeeded.
                isAvailable.not() || backendConfiguration.isMock || Preferences.keyPairUploaded.value -> {
                    Success(Unit)
                }

                else -> {
                    // The connector result becomes a success or failure through
                    // errorOrSuccessResult. Only a success sets the flag, so a failed upload is
                    // tried again on the next refresh.
                    val error = connector.generateAndUploadKey()
                    val errorOrSuccess = error.errorOrSuccessResult()
                    if (errorOrSuccess is Success) {
                        Preferences.keyPairUploaded.store(true)
                    }
                    errorOrSuccess
                }
            }
        }
    }

    /**
     * FOREVER staleness means a loaded result is never refreshed for age alone;
     * uploadPublicKeyCondition also skips the node once the flag is set.
     */
    private val uploadPublicKeyNode: RefreshTreeNode =
        createSuspendLoadableNode(
            suspendLoadable = uploadPublicKeyLoadable,
            stalenessTimeout = StalenessTimeout.FOREVER,
            refreshTask = RefreshTask.BLEIdentification,
            affectedVehicle = AffectedVehicle.None,
            refreshCondition = ::uploadPublicKeyCondition
        )

    /**
     * The agreement is refetched when a day old, for no specific vehicle.
     */
    private val agreementNode: RefreshTreeNode =
        createSuspendLoadableNode(
            suspendLoadable = agreementLoadable,
            stalenessTimeout = StalenessTimeout.ONE_DAY,
            refreshTask = RefreshTask.BLEIdentification,
            affectedVehicle = AffectedVehicle.None,
            refreshCondition = ::agreementCondition
        )

    /**
     * BLE information goes stale after five minutes and is marked as affecting all vehicles.
     */
    private val bleInformationNode: RefreshTreeNode =
        createSuspendLoadableNode(
            suspendLoadable = bleInformationLoadable,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.BLEIdentification,
            affectedVehicle = AffectedVehicle.All,
            refreshCondition = ::bleInformationCondition
        )

    /**
     * SERIAL order matters here. The agreement node must finish before bleInformationCondition
     * reads agreementLoadable, and the key should be uploaded before either.
     */
    override val refreshNode: RefreshTreeNode =
        compoundNode(
            "Online Vehicle Pairing Service",
            CompoundRefreshable.ExecutionPolicy.SERIAL,
            uploadPublicKeyNode,
            agreementNode,
            bleInformationNode
        )


    /**
     * Kotlin runs initializers in declaration order, so this runs after the connector and
     * loadables exist. It builds pairings from any restored loadable values without waiting for
     * the combine job.
     */
    init {
        updateOnlinePairings()
    }

    /**
     * Read from the connector on every access; the value is not cached here.
     */
    val keyPair
        get() = connector.validKeyPair

    /**
     * Hands the PairingManager the live, read-only view of the current pairings.
     */
    override val pairings: StateFlow<Set<Pairing>>
        get() = pairingsState

    /**
     * updateOnlinePairings does nothing without a key pair, so a newly available key pair needs
     * this rebuild before any pairings appear.
     */
    override fun onPairingInvalidated() {
        updateOnlinePairings()
    }

    /**
     * The "uploadPublicKey" and "ble_ident_persisted_data" keys written here are the ones
     * deserialize reads back.
     */
    override fun serialize() = JSONObject().apply {
        @Suppress("UNCHECKED_CAST")
        putLastUpdated(
            persistenceKey = "uploadPublicKey",
            loadableResult = uploadPublicKeyLoadable.toLoadableResult() as LoadableResult<Any>?
        )

        putSerializable(connector.persistableData, "ble_ident_persisted_data")
    }

    /**
     * A privacy group counts as deactivated when its entry in the operation list's privacyGroups
     * map is false. Unauthorized groups are the service's privacyGroups that are also deactivated.
     * For example, operationList.privacyGroups = {A: true, B: false} and service.privacyGroups =
     * [B, C] give the deactivated list [B] and the unauthorized set {B}. The result is null unless
     * both the operation list and the service are present.
     */
    private fun Vehicle.deactivationReason(): DeactivationReason? {
        val operationList: OperationList? = getOperationList()
        val service = getService(Companion.serviceId)
        val deactivatedPrivacyGroups = operationList?.privacyGroups
            ?.filter { serviceEntry -> serviceEntry.value.not() }
            ?.keys?.toList()
            .orEmpty()

        val unauthorizedGroups = service?.privacyGroups
            ?.filter { deactivatedPrivacyGroups.contains(it) }?.toSet()

        return if ((operationList != null) && (service != null)) {
            service.deactivationReason(
                disabledPrivacyGroups = unauthorizedGroups,
                operationList = operationList,
                keyOperationAllowed = true
            )
        } else {
            null
        }
    }

    /**
     * Called while properties are initialized; it relies on keyPairManager, a constructor property
     * that is already set by then.
     */
    private fun createBLEIdentConnector(
        context: Context,
        authenticationManager: AuthenticationManager,
        identificationUri: Uri,
        persistenceDelegate: PersistenceDelegate,
        persistableData: BLEIdent.PersistableData?
    ) = BLEIdent.Connector(
        context,
        authenticationManager,
        identificationUri,
        keyPairManager,
        "bleIdent",
        object : technology.cariad.cat.utility.persistence.PersistenceDelegate<BLEIdent.PersistableData> {
            override fun invoke(data: BLEIdent.PersistableData) = persistenceDelegate.persist()
        },
        persistableData,
    )


    /**
     * Runs connector.clearKeychain() and then reloads the upload loadable. That reload passes through the same
     * checks in the upload block, so the backend is contacted only when keyPairUploaded is false.
     * Returns null when the reload succeeds.
     */
    suspend fun forceReloadPublicKey(): SDKError? {
        connector.clearKeychain()
        Preferences.keyPairUploaded.store(false)
        val result = uploadPublicKeyLoadable.reload()
        return result.getErrorOrNull()
    }

    /**
     * Returns null if infotainmentPublicKey, symmetricTransceiverSecretInfotainment or
     * infotainmentMobileDeviceSTS is missing, or if no public key can be built from
     * infotainmentPublicKey. The beacon values major and minor become the last two fields of the
     * antenna information.
     */
    fun createPrimaryAntennaInformation(bleInformation: BLEInformation): Pairing.AntennaInformation? {
        val primaryAntennaPublicKey = bleInformation.infotainmentPublicKey
        val infoTainmentSymmetricTransceiverSecret = bleInformation.symmetricTransceiverSecretInfotainment
        val infotainmentSts = bleInformation.infotainmentMobileDeviceSTS
        val beaconInformation = bleInformation.beaconInformation

        return if ((primaryAntennaPublicKey == null) ||
            (infoTainmentSymmetricTransceiverSecret == null) ||
            (infotainmentSts == null)
        ) null
        else {
            // If no key can be built here, the whole primary antenna result is null, not a partial
            // one.
            val primaryAntennaKey = EdDSASigning.PublicKey(primaryAntennaPublicKey)
                ?: return null

            // When conModMobileDeviceSTS is null, the infotainment secret is used for both
            // transceiver secrets.
            val conModTransceiverSecret =
                bleInformation.conModMobileDeviceSTS ?: infoTainmentSymmetricTransceiverSecret

            Pairing.AntennaInformation(
                RemoteCredentials(
                    primaryAntennaKey,
                    infoTainmentSymmetricTransceiverSecret,
                    conModTransceiverSecret
                ),
                beaconInformation.major.toUShort(),
                beaconInformation.minor.toUShort()
            )
        }
    }

    /**
     * Needs both a public key built from publicKey and the secret from symmetricTransceiverSecret;
     * otherwise the result is null. conModMobileDeviceSTS again falls back to the antenna secret.
     */
    fun createSecondaryAntennaInformation(bleInformation: BLEInformation): Pairing.AntennaInformation? {
        val antennaPublicKey = bleInformation.publicKey?.let { EdDSASigning.PublicKey(it) }
        val antennaTransceiverSecret = bleInformation.symmetricTransceiverSecret
        val beaconInformation = bleInformation.beaconInformation
        return if ((antennaPublicKey == null) ||
            (antennaTransceiverSecret == null)
        ) null
        else {
            val conModTransceiverSecret = bleInformation.conModMobileDeviceSTS ?: antennaTransceiverSecret
            Pairing.AntennaInformation(
                RemoteCredentials(
                    antennaPublicKey,
                    antennaTransceiverSecret,
                    conModTransceiverSecret
                ),
                beaconInformation.major.toUShort(),
                beaconInformation.minor.toUShort()
            )
        }
    }

    /**
     * A null result from giveAgreement() is treated as success. Only then is BLE information
     * reloaded, which leads the combine job to recompute pairings. The caller still receives its
     * result.
     */
    suspend fun grantAgreement() = connector.giveAgreement().apply {
        L.logError { "grantAgreement() called with error = $this" }
        if (this == null) {
            bleInformationLoadable.reload()
        }
    }

    /**
     * The notification's content is not inspected; any push just starts a BLE-information reload
     * in this scope.
     */
    fun pushMessageReceived(pushNotification: PushNotification) {
        L.logError {
            "handlePushNotification() called with: pushNotification = [$pushNotification]"
        }
        launch {
            bleInformationLoadable.reload()
        }
    }

    /**
     * Returns null when the reload succeeds.
     */
    suspend fun refreshBleInformation() =
        bleInformationLoadable.reload().getErrorOrNull()

    /**
     * Cancelling both jobs first stops pairings and the vehicle list from updating while the
     * connector is cleared. Nothing here starts them again. A null result from clearKeychain()
     * means success.
     */
    suspend fun reset() {
        updateOnlinePairingsJob.cancel()
        supportedOnlineVehiclesJob.cancel()
        connector.clearKeychain()
            .apply {
                if (this == null) {
                    L.logError { "clearKeychain() successful" }
                } else {
                    L.logError { "clearKeychain() failed: $this" }
                }
            }
    }


    suspend fun fetchKeyPair() = connector.revokeAgreement()

    /**
     * Called from init, from the combine job and from onPairingInvalidated. It always replaces the whole
     * pairing set rather than merging into it.
     */
    private fun updateOnlinePairings() {
        L.logVerbose { "updateOnlinePairings(): Updating Online Pairings: agreementGranted='${agreementLoadable.value}', bleInformation='${bleInformationLoadable.value}'" }
        // Only update online pairings if a key pair has been generated
        if (keyPairManager.keyPair == null) return

        // Read once, so the null check and the mapping below use the same snapshot.
        @Suppress("UNCHECKED_CAST")
        val bleInformation = bleInformationLoadable.value as Map<String, BLEInformationState>?

        // A missing agreement, a false agreement or missing BLE information all produce an empty
        // list, which clears every existing pairing.
        val newPairings = if (bleInformation != null && agreementLoadable.value == true) {
            // Discard any vehicles which are not available (the rest of the information
            // is therefore discarded as well)
            val vehicleInformationValidDataMap = bleInformation.filterValues {
                it !is BLEInformationState.NotAvailable
            }

            val newInVPairings =
                vehicleInformationValidDataMap.mapNotNull { vehicleInformation ->
                    // Only process if the BLE information is available
                    vehicleInformation.value.bleInformation?.let {

                        // Both antennas present gives Online.create; only the secondary gives
                        // Online.ofOuter; only the primary gives Offline.ofInner; neither gives null, which mapNotNull
                        // drops so the vehicle gets no pairing.
                        val secondaryAntennaInformation =
                            createSecondaryAntennaInformation(it)
                        val primaryAntennaInformation =
                            createPrimaryAntennaInformation(it)
                        when {
                            (secondaryAntennaInformation != null) && (primaryAntennaInformation != null) -> {
                                Pairing.Online.create(
                                    vehicleInformation.key,
                                    primaryAntennaInformation,
                                    secondaryAntennaInformation
                                )
                            }

                            (secondaryAntennaInformation != null) -> {
                                Pairing.Online.ofOuter(
                                    vehicleInformation.key,
                                    secondaryAntennaInformation
                                )
                            }

                            (primaryAntennaInformation != null) -> {
                                Pairing.Offline.ofInner(
                                    vehicleInformation.key,
                                    primaryAntennaInformation
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }
                }

            newInVPairings
        } else listOf()

        L.logError { "updateOnlinePairings(): Updating old pairings=${mutablePairings.value} to new pairings=$newPairings" }

        // toSet removes duplicate pairings. StateFlow does not re-emit if the new set equals the
        // current one.
        mutablePairings.update { newPairings.toSet() }
    }

    /**
     * Applies the same availability and already-uploaded checks as the upload block. The
     * mock-backend check exists only inside the loadable.
     */
    private fun uploadPublicKeyCondition(it: RefreshTrigger): ConditionResult {
        return when {
            isAvailable.not() -> ConditionResult.Skip("Online Vehicle Pairing service not available for user account")
            Preferences.keyPairUploaded.value -> ConditionResult.Skip("Public Key already uploaded")
            else -> ConditionResult.Refresh
        }
    }

    /**
     * The agreement refresh depends only on isAvailable; the message text goes with the skip case.
     */
    private fun agreementCondition(it: RefreshTrigger): ConditionResult {
        return ConditionResult.forCondition(
            "BLE identification service not available for user account",
            isAvailable
        )
    }

    /**
     * The agreement is checked before availability, so BLE information is never requested until
     * agreementLoadable is exactly true.
     */
    private fun bleInformationCondition(it: RefreshTrigger): ConditionResult {
        return when {
            agreementLoadable.value != true -> ConditionResult.Skip("No Agreement has been given")
            else -> ConditionResult.forCondition(
                "BLE identification service not available for user account",
                isAvailable
            )
        }
    }

    companion object {
        /**
         * deactivationReason uses this to look up each vehicle's service entry.
         */
        val serviceId = ServiceId.bleIdent
        val serviceUuid: UUID = UUID.fromString("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0")

        /**
         * A null jsonObject leaves both restored values null, which gives a fresh manager. A
         * JSONException is logged and also gives a fresh manager, dropping the stored upload
         * result and connector data.
         */
        fun deserialize(
            keyPairManager: KeyPairManager,
            backendConfiguration: BackendConfiguration,
            bleVehicles: StateFlow<List<Vehicle>>,
            authenticationManager: AuthenticationManager,
            jsonObject: JSONObject?,
            persistenceDelegate: PersistenceDelegate,
        ): OnlineVehiclePairingManager {
            return try {
                val publicKeyLoadableInitialValue = jsonObject?.getLoadableResult("uploadPublicKey")
                val bleIdentPersistedData = jsonObject?.optJSONObject("ble_ident_persisted_data")
                OnlineVehiclePairingManager(
                    keyPairManager = keyPairManager,
                    backendConfiguration = backendConfiguration,
                    bleVehicles = bleVehicles,
                    publicKeyLoadableResult = publicKeyLoadableInitialValue,
                    authenticationManager = authenticationManager,
                    bleConnectorJSONObject = bleIdentPersistedData,
                    persistenceDelegate = persistenceDelegate,
                )
            } catch (e: JSONException) {
                L.logWarn(e) { "Could not deserialize OnlineVehiclePairingService" }
                OnlineVehiclePairingManager(
                    keyPairManager = keyPairManager,
                    backendConfiguration = backendConfiguration,
                    bleVehicles = bleVehicles,
                    authenticationManager = authenticationManager,
                    persistenceDelegate = persistenceDelegate,
                )
            }
        }

        /**
         * The agreement error takes precedence; the BLE-information error is returned only when
         * the agreement loadable has no error.
         */
        private fun OnlineVehiclePairingManager.getCombinedError(): BLEIdent.Error? {
            return agreementLoadable.errorBindable.value as BLEIdent.Error?
                ?: bleInformationLoadable.errorBindable.value as BLEIdent.Error?
        }

    }
}
