/*
 * Assembles a signed-in user's account. It restores saved state from the "user_account" JSON
 * store, builds the per-account services through UserAccountFactory and VehicleManager, and
 * arranges them into one refresh tree. Construction order matters, because later services take
 * earlier ones as arguments and the vehicle-added callback calls into the BLE service. A refresh
 * runs the reauthentication node first, then all account services in parallel. persist() writes
 * service state back under the same keys the constructor and factory restore from. logout() clears
 * that store, resets the services and blocks further writes through the persisted flag.
 */
package uk.co.obtenix.mybentley.login.useraccount

import technology.cariad.cat.rhmi.manager.RhmiManager
import de.ixmevex.bindables.valueBindable
import de.ixmevex.bindables.ValueBindable
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.messages.domain.MessageProvider
import uk.co.obtenix.mybentley.messages.data.Message
import technology.cariad.cat.utility.error.SDKError
import de.ixmevex.bentleyconnector.dealers.DealerService
import de.ixmevex.bentleyconnector.idk.IDKService
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import technology.cariad.cat.idk.userinfo.UserInfo
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.decodeJSONObject
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.CoreConnectors
import uk.co.obtenix.mybentley.common.data.IdentityProvider
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.consent.IDKAppConsentService
import uk.co.obtenix.mybentley.login.data.MBBReauthenticationNode
import uk.co.obtenix.mybentley.login.data.ObservableRolesAndRights
import uk.co.obtenix.mybentley.messages.domain.CompoundMessageProvider
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.mydestinations.data.PoiSyncService
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.push.PushNotificationChannelManager
import uk.co.obtenix.mybentley.settings.legal.data.AccountLegalService
import uk.co.obtenix.mybentley.spin.data.SPinService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.putSerializableLoadableResult
import uk.co.obtenix.mybentley.util.loadables.wrap
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createLoadableNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetManager
import kotlin.coroutines.CoroutineContext

class UserAccount(coreConnectors: CoreConnectors, accountLegalService: AccountLegalService): RefreshTreeNodeDelegate, PersistenceDelegate, CoroutineScope, CompoundMessageProvider {
    /**
     * Starts false so persist() writes. logout() sets it and nothing here clears it, so an
     * instance never writes again after logout.
     */
    private var persisted = false

    private val workerHandler = WorkerHandler
    /**
     * Work launched from this account runs on the shared WorkerHandler context, not on a context
     * owned by the account.
     */
    override val coroutineContext: CoroutineContext
        get() = workerHandler.coroutineContext
    val coreConnectors: CoreConnectors
    val accountLegalService: AccountLegalService
    /**
     * Declared above the init block so it already exists when vehicleRefreshable is built from it.
     * It receives this account while the constructor is still running.
     */
    val userInfoLoadable = coreConnectors.idkConnector.userInfoLoadable.wrap("User Information", this)
    /**
     * Starts as an empty list with no error. Each load asks loadMessages for the list and always
     * reports it as a Success.
     */
    val messagesLoadable = DefaultLoadableWithResult<List<Message>, SDKError>("Messages", LoadableResult(listOf<Message>(), null)) { resultHandler ->
        loadMessages { messages ->
            resultHandler(Success(messages))
        } }
    /**
     * Initialised before the init block runs, so it is ready to be handed to the BLE service
     * there.
     */
    val rolesAndRights = ObservableRolesAndRights(this)
    val idkService: IDKService
    internal val dealerService: DealerService
    val idkConsentService: IDKAppConsentService
    val bleService: BLEService
    val vehicleManager: VehicleManager
    val poiSyncService: PoiSyncService
    internal var pushChannelManager: PushNotificationChannelManager
    val vehicleRefreshable: Refreshable
    val spinService: SPinService
    val navigationContext: NavigationContext

    /**
     * The user's session with a car: a vehicle is nearby while a head unit is connected to the
     * phone, which is when My Destinations reach it.
     */
    val session = Session()

    class Session {
        val isVehicleNearby: ValueBindable<Boolean?> = valueBindable { RhmiManager.vehicleDataRegistry.hasVehicle }
    }
    val messagesRefreshable: Refreshable
    var reauthenticationNode: MBBReauthenticationNode
    val refreshTreeNode: RefreshTreeNode

    init {
        this.coreConnectors = coreConnectors
        this.accountLegalService = accountLegalService
        // Null when nothing was saved, so the safe calls below then pass null as the saved state.
        val persistedAccount = PersistenceHelper.restoreJSONObject(ApplicationContextProvider.applicationContext, "user_account")

        idkService = UserAccountFactory.createIdkService(
            IdentityProvider(coreConnectors.idkConnector),
            coreConnectors.backendConfiguration.consentV3LegalUrl,
            coreConnectors.backendConfiguration.consentV3UserUrl,
            coreConnectors.backendConfiguration.idkPortalUrl,
            coreConnectors.httpClient
        )
        dealerService = UserAccountFactory.createDealerService(coreConnectors.httpClient)
        // Created before bleService because bleService takes it as an argument.
        idkConsentService = UserAccountFactory.createIdkConsentService(this)
        bleService = UserAccountFactory.createBleService(
            coreConnectors.mbbConnector,
            BackendManager.createBackendConfiguration(),
            rolesAndRights,
            BackendManager.mbbConnector.authenticationManager,
            this@UserAccount,
            idkConsentService
        )
        // The callback uses bleService, which is why bleService is assigned first. Newly added
        // vehicles are forwarded to it.
        vehicleManager = VehicleManager.create(this@UserAccount,
            coreConnectors.bentleyConnector,
            coreConnectors.mbbConnector,
            coreConnectors.vcfConnector,
            persistedAccount?.decodeJSONObject("vehicleManager")
            ) { addedVehicles ->
            L.logDebug { "vehicleAddedCallback: Reload BLE Service Information..." }
            bleService.vehicleWasAdded(addedVehicles.toList())
        }
        poiSyncService = UserAccountFactory.createPoiSyncService(vehicleManager, coreConnectors)
        pushChannelManager = UserAccountFactory.createPushChannelManager(vehicleManager)

        // User info counts as stale after one hour, and the refresh applies to all vehicles.
        vehicleRefreshable =
            createSuspendLoadableNode(userInfoLoadable, StalenessTimeout.ONE_HOUR, RefreshTask.AccountUserInfo, AffectedVehicle.All)

        // Restored from the "spinService" key and built after vehicleManager, which it needs.
        spinService = SPinService.deserialize((persistedAccount?.decodeJSONObject("spinService")), this, vehicleManager, coreConnectors.mbbConnector, coreConnectors.bentleyConnector)

        navigationContext = UserAccountFactory.createNavigationContext(
            this@UserAccount,
            vehicleManager
        )
        // Messages go stale after five minutes, much sooner than user info.
        messagesRefreshable = createLoadableNode(messagesLoadable, StalenessTimeout.FIVE_MINUTES, RefreshTask.MessagesRefreshTask, AffectedVehicle.All)
        reauthenticationNode = MBBReauthenticationNode(coreConnectors, vehicleManager)
        // These children refresh in parallel. In debug builds takeIf yields null, so null is
        // passed in place of the legal service.
        val userAccountServicesNode = compoundNode(
            "User Account Services",
            CompoundRefreshable.ExecutionPolicy.PARALLEL,
            vehicleRefreshable,
            messagesRefreshable,
            vehicleManager,
            idkConsentService,
            accountLegalService.takeIf { !BentleyApplication.isDebugBuild() },
            spinService,
            bleService
        )

        // SERIAL makes the reauthentication node finish before any service in
        // userAccountServicesNode refreshes.
        refreshTreeNode = compoundNode(
            "User Account",
            CompoundRefreshable.ExecutionPolicy.SERIAL,
            reauthenticationNode,
            userAccountServicesNode
        )
    }

    override val refreshNode: RefreshTreeNode get() = refreshTreeNode

    suspend fun logout(logoutReason: LoginManager.LogoutReason) {
        // keeps persist() from writing the account again after logout
        persisted = true
        // Each service is reset before the stored JSON is deleted. Because persisted is already
        // true, none of them can write it back.
        vehicleManager.reset()
        messagesLoadable.reset()
        bleService.reset(logoutReason)
        // Deletes the saved state that the constructor would otherwise restore.
        PersistenceHelper.removeJSONObject(ApplicationContextProvider.applicationContext, "user_account")
        // Biometric unlock is turned off only when the preference is exactly true; null or false
        // skips this.
        if (Preferences.isSPinBiometricsEnabled.value == true) {
            BiometricAuthenticationManager.disableBiometricsAuthentication(ApplicationContextProvider.applicationContext)
        }

        VSRWidgetManager.clearAll()
    }

    /**
     * Forces only the reauthentication node; the services under userAccountServicesNode are not
     * refreshed by this call.
     */
    suspend fun forceRefresh() = reauthenticationNode.refreshNode.refresh2(RefreshTrigger.Forced)


    /**
     * Null while user info has no value yet.
     */
    fun getUserName() = (userInfoLoadable.value as UserInfo?)?.name

    /**
     * Does nothing after logout. Each key written here must match the key read in the init block
     * or in UserAccountFactory, or that service starts without its saved state.
     */
    override fun persist() {
        if (!persisted)
            PersistenceHelper.persistJSONObject(ApplicationContextProvider.applicationContext, "user_account") {
                JSONObject().apply {
                    // User info is stored as a serialised loadable result rather than as a plain
                    // object.
                    @Suppress("UNCHECKED_CAST")
                    putSerializableLoadableResult(userInfoLoadable.toLoadableResult() as LoadableResult<JSONSerializable>?, "userInfo")
                    putSerializable(spinService, "spinService")
                    putSerializable(vehicleManager, "vehicleManager")
                    putSerializable(idkConsentService, "idkConsentService")
                    putSerializable(bleService, "bleService")
                }
            }
    }

    /**
     * Reloads directly on the loadable rather than through vehicleRefreshable.
     */
    suspend fun loadUserInfo() = userInfoLoadable.reload()

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        L.logDebug { "refresh(): UserAccount called with refreshTrigger = '$refreshTrigger'" }
        // Uses the same tree as refreshNode(), so this path also keeps the order of
        // reauthentication first, then services.
        return refreshNode.refresh2(refreshTrigger)
    }

    /**
     * Vehicles serve as the message providers. A null vehicle list becomes an empty list.
     */
    override val providers: List<MessageProvider>
        get() = vehicleManager.vehicles ?: emptyList()

    companion object
}
