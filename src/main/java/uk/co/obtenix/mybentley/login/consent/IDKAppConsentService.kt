/*
 * Keeps track of whether the signed-in IdentityKit user has accepted the current app legal
 * documents and the login scopes that the backend requires, and reports whether a consent prompt
 * is needed. Two persisted suspend loadables fetch the legal consents and the login-scope consent
 * for the current user ID. A serial refresh-tree node refreshes both, and it is re-triggered
 * whenever the user info changes and yields an ID. The login-scope loadable's updates feed a
 * StateFlow of ConsentState, which needsConsentPrompt reads. Both results are serialized to JSON
 * through the user account, and the secondary constructor reads them back in.
 */
package uk.co.obtenix.mybentley.login.consent

import technology.cariad.cat.utility.error.SDKError
import de.ixmevex.bentleyconnector.idk.LegalDocumentConsent
import de.ixmevex.bentleyconnector.idk.LoginScopeConsent
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.observe
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.jsonArray
import org.json.JSONObject
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.userinfo.UserInfo
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.data.BackendEnvironment
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.login.data.LoginScopes
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.settings.legal.data.AccountLegalService
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.successResultOrNull
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createPersistenceDelegatingSuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultSerializableWithDelegate
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultListWithDelegate
import uk.co.obtenix.mybentley.util.loadables.isError
import uk.co.obtenix.mybentley.util.loadables.isSettled
import uk.co.obtenix.mybentley.util.loadables.jsonConfig
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.loadables.putSerializableLoadableResult
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.services.PersistingService

class IDKAppConsentService(
    private val userAccount: UserAccount,
    persistedLegalConsentLoadable: LoadableResult<List<LegalDocumentConsent>>?,
    persistedLoginScopeConsentLoadable: LoadableResult<LoginScopeConsent>?,
) : RefreshableService, RefreshTreeNodeDelegate, PersistingService, JSONSerializable {

    companion object {}

    /**
     * Rebuilds the service from the JSON that serialize() writes, reading the same
     * "legalConsentList" and "loginScopeConsentList" keys. When the JSON is null, both persisted
     * results are null and the loadables start empty.
     */
    constructor(
        userAccount: UserAccount,
        serializedIDKAppConsentService: JSONObject?
    ) : this(
        userAccount,
        @Suppress("UNCHECKED_CAST")
        (serializedIDKAppConsentService?.getLoadableResultListWithDelegate("legalConsentList") { jsonObject ->
            jsonConfig.decodeFromString(LegalDocumentConsent.serializer(), jsonObject.toString())
        } as LoadableResult<List<LegalDocumentConsent>>?),
        @Suppress("UNCHECKED_CAST")
        (serializedIDKAppConsentService?.getLoadableResultSerializableWithDelegate("loginScopeConsentList") { jsonObject ->
            jsonConfig.decodeFromString(LoginScopeConsent.serializer(), jsonObject.toString())
        } as LoadableResult<LoginScopeConsent>?)
    )

    override val serviceId: String = "idkConsentService"

    override val isAvailable: Boolean = true

    /**
     * Persistence is handled by the user account, so stored consent data is kept with that
     * account.
     */
    override val persistenceDelegate: PersistenceDelegate
        get() = userAccount

    val legalConsentLoadable = createLegalConsentLoadable(persistedLegalConsentLoadable)

    val loginScopeConsentLoadable = createLoginScopeConsentLoadable(persistedLoginScopeConsentLoadable)

    /**
     * SERIAL execution refreshes the legal consents before the login-scope consent. A scope update
     * is what recomputes consentState, so by then the legal values it reads have already been
     * reloaded.
     */
    override val refreshNode: RefreshTreeNode = compoundNode(
        "IDK Scope & Terms Consent",
        executionPolicy = CompoundRefreshable.ExecutionPolicy.SERIAL,
        createSuspendLoadableNode(
            suspendLoadable = legalConsentLoadable,
            stalenessTimeout = StalenessTimeout.ONE_DAY,
            refreshTask = RefreshTask.IDKLegalConsent,
            affectedVehicle = AffectedVehicle.None,
            refreshCondition = {
                if (!MarketRegionManager.isSouthKorea() && !isApprovalEnvironment()) {
                    // Outside South Korea and the approval environment, the node runs only against
                    // a real or remote-mock backend with a known user ID. Otherwise the condition
                    // is false and the string gives the reason.
                    ConditionResult.forCondition("Demo Mode or IDK User ID is null", isBackendMode() && getIdkUserId() != null)
                } else {
                    // In South Korea or the approval environment this consent is not required at
                    // all, so the node is skipped rather than failed.
                    ConditionResult.Skip("Not required for selected Environment/Region")
                }
            }
        ),
        createSuspendLoadableNode(
            suspendLoadable = loginScopeConsentLoadable,
            stalenessTimeout = StalenessTimeout.ONE_DAY,
            refreshTask = RefreshTask.IDKLoginScopeConsent,
            affectedVehicle = AffectedVehicle.None,
            refreshCondition = {
                if (!MarketRegionManager.isSouthKorea() && !isApprovalEnvironment()) {
                    // Uses the same gating as the legal node, so both consents are fetched under
                    // identical conditions.
                    ConditionResult.forCondition("Demo Mode or IDK User ID is null", isBackendMode() && getIdkUserId() != null)
                } else {
                    ConditionResult.Skip("Not required for selected Environment/Region")
                }
            }
        )
    )

    /**
     * Assigned in the init block because it needs the loadables and the observer, which are
     * declared above it.
     */
    val consentState:StateFlow<ConsentState?>

    /**
     * Declared before init on purpose. Kotlin initializes properties in declaration order, so the
     * observer must already exist when init registers it. It only refreshes when the user info
     * holds an ID, so signing out does not start a refresh.
     */
    private val userIdObserver: () -> Unit = {
        if (getIdkUserId() != null) {
            refreshNode.refreshAsync(RefreshTrigger.Automatic)
        }
    }

    init {
        // Passing true appears to deliver the current user info right away, which would start an
        // initial refresh when an ID is already known.
        userAccount.userInfoLoadable.observe(true, callback = userIdObserver)
        // Recomputes the state each time the login-scope loadable records an update. Passing this
        // to stateIn makes the service the coroutine scope, and Eagerly starts collection
        // immediately. The initial value is computed synchronously, so the flow is never empty.
        consentState = loginScopeConsentLoadable.lastUpdatedBindable.asFlow().map {
            getConsentState()
        }.stateIn(this, SharingStarted.Eagerly, getConsentState())
    }

    /**
     * Debug builds request the cross-border policy and release builds request the terms of use.
     * The privacy policy and the terms and conditions are always requested.
     */
    private val legalDocumentTypes = listOfNotNull(
        LegalDocumentType.AppPrivacyPolicy,
        LegalDocumentType.AppTermsAndConditions,
        if (BentleyApplication.isDebugBuild()) null else LegalDocumentType.AppTermsOfUse,
        if (BentleyApplication.isDebugBuild()) LegalDocumentType.AppCrossBorderPolicy else null
    )

    private fun isBackendMode(): Boolean {
        // Only BACKEND and REMOTE_MOCK count; LOCAL_MOCK is treated as a demo mode with no consent
        // fetch.
        return Preferences.Debug.backendMode.value == BackendMode.BACKEND || Preferences.Debug.backendMode.value == BackendMode.REMOTE_MOCK
    }

    private fun createLegalConsentLoadable(
        persistedLoadableResult: LoadableResult<List<LegalDocumentConsent>>?
    ): SuspendLoadable<List<LegalDocumentConsent>, SDKError> {
        // Each refresh calls getUserConsent once per entry of legalDocumentTypes. Without a user
        // ID, every entry becomes a LoadingCancelled failure, so no network call is made.
        return createPersistenceDelegatingSuspendLoadable(
            debugDescription = "Legal Consent",
            initialLoadableResult = persistedLoadableResult,
            persistenceDelegate = this,
            block = { _ ->
                val userId = getIdkUserId()
                val results = legalDocumentTypes.map { legalDocumentType ->
                    if (userId == null) {
                        Failure(IdentityKit.Error.LoadingCancelled())
                    } else {
                        // Despite its name, submitLegalDocumentConsent fetches the consent record.
                        userAccount.idkService.submitLegalDocumentConsent(
                            idkUserId = userId,
                            countryCode = AccountLegalService.getLegalLocaleIdentifier(),
                            language = AccountLegalService.getMarketLocaleIdentifier(),
                            documentType = legalDocumentType
                        )
                    }
                }
                val errors = results.firstNotNullOfOrNull { (it as? Failure)?.error }
                return@createPersistenceDelegatingSuspendLoadable if (errors != null) {
                    // When an error is found, the whole list fails and no partial consents are
                    // stored.
                    Failure(errors)
                } else {
                    Success(
                        results.mapNotNull {
                            // On success, keeps the successful per-document consents in the order
                            // of legalDocumentTypes.
                            it.successResultOrNull
                        }
                    )
                }
            }
        )
    }

    private fun createLoginScopeConsentLoadable(
        persistedLoadableResult: LoadableResult<LoginScopeConsent>?
    ): SuspendLoadable<LoginScopeConsent, SDKError> {
        return createPersistenceDelegatingSuspendLoadable(
            debugDescription = "Login Scope Consent",
            initialLoadableResult = persistedLoadableResult,
            persistenceDelegate = this,
            block = { _ ->
                val userId = getIdkUserId()
                val result = if (userId == null) {
                    // A missing user ID yields a LoadingCancelled failure rather than a request
                    // with no user.
                    Failure(IdentityKit.Error.LoadingCancelled())
                } else {
                    // The required scopes depend on the active backend environment.
                    // hasMissingLoginScopes uses the same list, so the fetch and the check agree.
                    val scopes = LoginScopes.scopesFor(BackendManager.coreConnectors.backendConfiguration.environment)
                    // Despite its name, submitLoginScopeConsent fetches the consent record.
                    val updateScopeResult = userAccount.idkService.submitLoginScopeConsent(
                        idkUserId = userId,
                        idkClientId = BackendManager.coreConnectors.idkConnector.clientId,
                        loginScopes = scopes
                    )
                    updateScopeResult
                }
                return@createPersistenceDelegatingSuspendLoadable result
            }
        )
    }

    /**
     * Maps the loadables to a prompt state. The result is null when the scope loadable has errored
     * and the error cannot be ignored, that is, outside local-mock release builds, South Korea and
     * the approval environment. It is computed from both consents once the scope loadable has
     * settled, and it is AllConsented while loading. Example: if one legal document is outdated
     * and all scopes are present, the result is LegalsChanged.
     */
    private fun getConsentState(): ConsentState? {
        val legalError = loginScopeConsentLoadable.isError()
        return when {
            legalError && !isLocalMockWithoutDebug() && !MarketRegionManager.isSouthKorea() && !isApprovalEnvironment() -> null
            loginScopeConsentLoadable.isSettled() -> {
                // A missing legal-consent value or missing scopes count as unchanged, so absent
                // data never forces a prompt by itself.
                val legalsChanged = legalConsentLoadable.value?.any { it.isOutdatedConsent() } ?: false
                val scopes = loginScopeConsentLoadable.value?.consentedScopes
                val scopesChanged = scopes?.hasMissingLoginScopes() ?: false
                when {
                    legalsChanged && scopesChanged -> ConsentState.LegalsAndLoginScopeChanged
                    legalsChanged -> ConsentState.LegalsChanged
                    scopesChanged -> ConsentState.LoginScopeChanged
                    else -> ConsentState.AllConsented
                }
            }
            else -> ConsentState.AllConsented
        }
    }

    private fun getIdkUserId(): String? {
        val userInfo = userAccount.userInfoLoadable.value as UserInfo?
        return userInfo?.sub
    }

    fun getUserAccount(): UserAccount {
        return userAccount
    }

    fun hasConsentData(): Boolean {
        // Having no data is acceptable where consent is not required, namely South Korea and the
        // approval environment.
        return consentState.value != null || MarketRegionManager.isSouthKorea() || isApprovalEnvironment()
    }

    fun needsConsentPrompt(): Boolean {
        // Prompts only outside South Korea and approval, and only when the state is known
        // (non-null) and not AllConsented. An unknown state after an error therefore never
        // prompts.
        return !MarketRegionManager.isSouthKorea() && !isApprovalEnvironment() && hasConsentData() && consentState.value != ConsentState.AllConsented
    }

    private fun isLocalMockWithoutDebug(): Boolean {
        // Lets local-mock release builds ignore scope errors in getConsentState, since consents
        // are never fetched in that mode.
        return Preferences.Debug.backendMode.value == BackendMode.LOCAL_MOCK && !BentleyApplication.isDebugBuild()
    }

    /**
     * Debug builds never count as the approval environment, so consent checks still run there.
     */
    private fun isApprovalEnvironment():Boolean = BackendManager.coreConnectors.backendConfiguration.environment == BackendEnvironment.APPROVAL && !BentleyApplication.isDebugBuild()

    private fun List<String>.hasMissingLoginScopes(): Boolean {
        // Returns true when any required scope for the current environment is absent from the
        // consented list. An empty list with a non-empty requirement returns true.
        return !containsAll(LoginScopes.scopesFor(BackendManager.coreConnectors.backendConfiguration.environment))
    }

    // A consent is outdated when the consented version is older than the latest document version.
    private fun LegalDocumentConsent.isOutdatedConsent(): Boolean {
        // KotlinVersion accepts components from 0 to 255 and throws IllegalArgumentException
        // outside that range.
        val currentVersion = KotlinVersion(
            latestLegalDocument.majorVersion,
            latestLegalDocument.minorVersion
        )
        // A never-consented document is treated as version 0.0. Examples: consented 0.0 against
        // latest 2.1 is outdated; 2.0 against 2.1 is outdated; 3.0 against 2.1 is not.
        val userVersion = KotlinVersion(
            consentedLegalDocument?.majorVersion ?: 0,
            consentedLegalDocument?.minorVersion ?: 0
        )
        return userVersion < currentVersion
    }

    override fun serialize(): JSONObject {
        // Writes each loadable only when it has a result, so the matching key is simply absent
        // otherwise and the constructor reads null for it.
        return JSONObject().apply {
            legalConsentLoadable.toLoadableResult()?.let { loadableResult ->
                val legalConsentLoadableResult = LoadableResult<List<Any>>(
                    loadableResult.value?.map { consent ->
                        object : JSONSerializable {
                            override fun serialize(): JSONObject {
                                // Each consent is encoded with the kotlinx serializer and then
                                // re-parsed into an org.json object, so the JSON layout matches
                                // what the constructor decodes. The timestamp is carried over
                                // unchanged.
                                return JSONObject(jsonConfig.encodeToString(LegalDocumentConsent.serializer(), consent))
                            }
                        }
                    },
                    loadableResult.lastUpdated
                )
                putListLoadableResult(legalConsentLoadableResult, "legalConsentList")
            }
            loginScopeConsentLoadable.toLoadableResult()?.let { loadableResult ->
                val loginScopeConsentLoadableResult = LoadableResult<JSONSerializable>(
                    loadableResult.value?.let { consent ->
                        object : JSONSerializable {
                            override fun serialize(): JSONObject {
                                return JSONObject(jsonConfig.encodeToString(LoginScopeConsent.serializer(), consent))
                            }
                        }
                    },
                    loadableResult.lastUpdated
                )
                // This uses the single-value variant under "loginScopeConsentList", paired with
                // getLoadableResultSerializableWithDelegate in the constructor.
                putSerializableLoadableResult(loginScopeConsentLoadableResult, "loginScopeConsentList")
            }
        }
    }

    fun isPersistenceEnabled(): Boolean {
        return true
    }

    fun getPersistenceKey(): String {
        // Changing this key would stop previously stored consent data from being found; it equals
        // serviceId, under which persistTo writes.
        return serviceId
    }

}
