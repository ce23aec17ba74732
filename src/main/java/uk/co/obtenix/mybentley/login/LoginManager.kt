/*
 * Holds the single signed-in account and runs the login and logout sequences, publishing each
 * stage as a LoginState on a shared flow. Login connects with a token, creates the account, loads
 * spin, user and vehicle data in parallel, then either completes it or aborts by running a full
 * logout. Logout ends the account's services, deregisters push tokens, revokes tokens and then
 * clears web data, biometric items, workers and the backend session. Every change of account
 * passes through setCurrentAccount, so the bindable and app refresh always see the same value.
 */
package uk.co.obtenix.mybentley.login

import uk.co.obtenix.mybentley.BentleyApplication
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebStorage
import de.ixmevex.bentleyconnector.legals.LegalService
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.idk.token.revokeConnectorToken
import technology.cariad.cat.idk.userinfo.UserInfo
import technology.cariad.cat.idk.webauth.createLoginWebAuth
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.extensions.warnSdkError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.AnalyticsManager
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.CoreConnectors
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.data.connectWithToken
import uk.co.obtenix.mybentley.common.data.deregisterPushToken
import uk.co.obtenix.mybentley.common.data.deregisterPushToken
import uk.co.obtenix.mybentley.common.data.isMock
import uk.co.obtenix.mybentley.common.data.revokeToken
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.LoginError
import uk.co.obtenix.mybentley.login.domain.SessionInvalidator
import uk.co.obtenix.mybentley.login.ui.LoginState
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.login.useraccount.UserAccountFactory
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.push.PushRegistrationManager
import uk.co.obtenix.mybentley.refresh.BackgroundFetch
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.settings.legal.data.AccountLegalService
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.util.kotlin.logActionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.refresh.AppRefresh
import uk.co.obtenix.mybentley.util.removeShortcuts
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * As an object, its init block runs on first access, so touching any member can restore a session
 * and schedule background work.
 */
object LoginManager {

    /**
     * Null means nobody is signed in; only setCurrentAccount writes it, which keeps observers
     * notified.
     */
    var currentUserAccount: UserAccount? = null
        private set

    /**
     * Assigned in initializeLegalServices during init, before any account is built, so
     * createUserAccount can pass accountLegalService safely.
     */
    private lateinit var legalService: LegalService
    lateinit var accountLegalService: AccountLegalService
        private set

    /**
     * True from beginLoggingOut until emitUserLoggedOut clears it at the very end of finishLogout.
     */
    var isLoggingOut = false
        private set

    /**
     * Created without replay, so a collector that subscribes late misses states emitted before it
     * started collecting. The unbounded buffer lets each collector take the states at its own
     * pace: a slow one (LocationProvider's, on Dispatchers.Default) does not hold back the root
     * screen's, which gets each state within the main-thread coroutine that emits it.
     */
    private val loginStateFlow = MutableSharedFlow<LoginState>(extraBufferCapacity = Int.MAX_VALUE)
    val sharedLoginStateFlow: SharedFlow<LoginState> = loginStateFlow.asSharedFlow()

    /**
     * The lambda reads currentUserAccount on demand; observers only learn of a change when
     * notifyChanged is called.
     */
    val currentAccountBindable: ValueBindable<UserAccount?> = valueBindable { currentUserAccount }

    /**
     * Used only to launch state emissions, so callers never suspend while a state is delivered.
     */
    private val loginScope = CoroutineScope(Dispatchers.Main)

    /**
     * Restores a session that the identity connector still reports as logged in; legal services
     * are built first because the account needs accountLegalService.
     */
    init {
        val coreConnectors = BackendManager.coreConnectors

        initializeLegalServices(coreConnectors)

        if (coreConnectors.idkConnector.isLoggedIn()) {
            val userAccount = createUserAccount(coreConnectors, accountLegalService)

            PushRegistrationManager.registerForPushNotifications(userAccount.idkConsentService)

            setCurrentAccount(userAccount)

            // Repeats the tail of completeLogin; the system account, session id and analytics
            // steps are not run on restore.
            BackgroundFetch.schedule(appContext)
            AppRefresh.refreshNode.refreshAsync(RefreshTrigger.BackgroundFetch)
        }
    }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this is created after the
     * init block has already run.
     */
    private val rhmiAppManager = RHMIAppManager(this)

    /**
     * Read on each access instead of being cached in the object.
     */
    private val appContext: Context
        get() = ApplicationContextProvider.applicationContext

    private fun createUserAccount(coreConnectors: CoreConnectors, accountLegalService: AccountLegalService): UserAccount =
        UserAccount(coreConnectors, accountLegalService)

    /**
     * Single path for changing the account; skipping it would leave the bindable and AppRefresh
     * showing the old account.
     */
    private fun setCurrentAccount(userAccount: UserAccount?) {
        currentUserAccount = userAccount
        currentAccountBindable.recompute()
        AppRefresh.resetRefreshTree()
    }

    /**
     * Fire-and-forget: the state is emitted from its own coroutine on the main dispatcher.
     */
    private fun emitLoginState(loginState: LoginState) {
        loginScope.launch {
            loginStateFlow.emit(loginState)
        }
    }

    /**
     * Clearing destinations reads currentUserAccount, so it has to run before
     * setCurrentAccount(null) below.
     */
    private suspend fun finishLogout() {
        BackgroundFetch.cancel(appContext)

        currentUserAccount?.navigationContext?.myDestinationManager?.clearDestinations(true)

        // Passing NonCancellable as context replaces the parent job, so this coroutine is not a
        // child of WorkerScope and survives the cancelChildren call below.
        WorkerScope.launch(Dispatchers.Main + NonCancellable) {
            CookieManager.getInstance().removeAllCookies { }
        }

        WebStorage.getInstance().deleteAllData()

        // Runs after the account-dependent cleanup above and before the session-wide resets that
        // follow.
        setCurrentAccount(null)

        removeAndroidSystemAccount()

        BiometricAuthenticationManager.removeAllSpins(appContext)

        L.logDebug { "performLoggedOut(): Removed biometric items." }

        AnalyticsManager.anonymizeAllSinks()
        Preferences.clearUserData()

        // Cancels work still running in WorkerScope for the old session before WorkerHandler is
        // reset.
        WorkerScope.coroutineContext.cancelChildren()
        WorkerHandler.reset()

        removeShortcuts(ApplicationContextProvider.applicationContext.getSystemService(ShortcutManager::class.java)!!)

        // Clearing and then reinitializing means BackendManager.coreConnectors read later, for
        // example by the next login, belongs to a fresh session.
        BackendManager.clearSession()
        BackendManager.reinitialize()

        // Last step: resets isLoggingOut and emits UserLoggedOut, which is what a pending
        // abortLogin callback follows.
        emitUserLoggedOut()
    }

    /**
     * The account legal service wraps the plain legal service, so they must be created in this
     * order.
     */
    fun initializeLegalServices(coreConnectors: CoreConnectors) {
        val factory = UserAccountFactory

        legalService = factory.createLegalService(
            consentV1URL = coreConnectors.backendConfiguration.consentV1Url,
            consentV1IdkURL = coreConnectors.backendConfiguration.consentV1IdkUrl,
            httpClient = coreConnectors.httpClient,
        )

        accountLegalService = factory.createAccountLegalService(
            legalService = legalService,
            bentleyConnector = coreConnectors.bentleyConnector,
            consentV1IdkURL = coreConnectors.backendConfiguration.consentV1IdkUrl,
        )
    }

    @Suppress("SameParameterValue")
    private fun createAndroidSystemAccount(username: String) {
        // The account type comes from a string resource; removeAndroidSystemAccount looks accounts
        // up by the same type.
        val account = Account(username, R.string.account_type.getAppString())

        try {
            val accountManager = AccountManager.get(appContext)

            accountManager.addAccountExplicitly(account, null, null)
        } catch (exception: SecurityException) {
            L.logError(exception) { "createAndroidSystemAccount(): The permission to access accounts was not granted!" }
        }
    }

    /**
     * Removes every account of the app's type, not only the one added at the last login.
     */
    private fun removeAndroidSystemAccount() {
        try {
            val accountManager = AccountManager.get(appContext)
            val accounts: Array<out Account> =
                accountManager.getAccountsByType(R.string.account_type.getAppString())

            // Uses the deprecated removeAccount overload with no callback, posting to the main
            // looper.
            @Suppress("DEPRECATION")
            accounts.forEach { account -> accountManager.removeAccount(account, null, Handler(Looper.getMainLooper())) }
        } catch (exception: SecurityException) {
            L.logError(exception) { "removeAndroidSystemAccount(): The permission to access accounts was not granted!" }
        }
    }

    /**
     * Each completed login stores a new random UUID as the installation id.
     */
    private fun regenerateSessionId() {
        Preferences.installationId.value = UUID.randomUUID().toString()
    }

    /**
     * Runs the web login flow against the mock backend by feeding it a redirect it builds itself,
     * then logs in with fixed mock credentials.
     */
    private suspend fun idkDemoModeLogin(): LoginError? {
        emitUserLoggingIn()

        val coreConnectors = BackendManager.coreConnectors

        val redirectHandled = CompletableDeferred<Unit>()
        val loginWebAuth = coreConnectors.idkConnector.createLoginWebAuth(emptyList()) { redirectHandled.complete(Unit) }

        // Completes the web login with a mock authorization code; the token it stores is awaited
        // before the login reads it.
        when (val result = loginWebAuth.loadURL()) {
            is Success -> {
                // The state parameter from the login URL is echoed back so the redirect matches
                // the request that was started.
                val state = result.result.getQueryParameter("state")

                loginWebAuth.handleRedirect(Uri.parse("mybentleyapp:///?state=$state&code=token"))
                redirectHandled.await()
            }
            is Failure -> {
                emitUserLoginFailed()
                return LoginError.LoadLoginWebAuthURLFailed(result.error)
            }
        }

        val emailAddress = "demo@mail.example"
        val token = JWTToken("mock")

        return login(emailAddress, token, coreConnectors)
    }

    /**
     * Forces BACKEND mode before reading coreConnectors, then delegates to login; a non-null
     * result is logged as a warning and returned.
     */
    suspend fun initializeAccount(email: String?, token: JWTToken): LoginError? {
        val debugPrefs = Preferences.Debug
        val backendMode = debugPrefs.backendMode

        backendMode.value = BackendMode.BACKEND

        val coreConnectors = BackendManager.coreConnectors

        val loginError = login(
            emailAddress = email,
            token = token,
            coreConnectors = coreConnectors,
        )

        if (loginError != null)
            L.warnSdkError(loginError) { "initializeAccount: Login failed" }

        return loginError
    }

    /**
     * Debug entry point that switches to LOCAL_MOCK and runs the demo login.
     */
    suspend fun loginWithLocalMock(): LoginError? {
        val debugPrefs = Preferences.Debug
        val backendMode = debugPrefs.backendMode

        backendMode.value = BackendMode.LOCAL_MOCK

        return idkDemoModeLogin()
    }

    /**
     * Like loginWithLocalMock, but it also stores the URL in debug preferences for REMOTE_MOCK.
     */
    suspend fun loginWithRemoteMock(customMsgUrl: String): LoginError? {
        val debugPrefs = Preferences.Debug
        val backendMode = debugPrefs.backendMode

        backendMode.value = BackendMode.REMOTE_MOCK
        debugPrefs.customMsgUrl.value = customMsgUrl

        return idkDemoModeLogin()
    }

    fun isBackendEnabled(): Boolean = BackendManager.identityKitConnector.isLoggedIn()

    /**
     * True only when logged in and the stored backend mode is one of the mock modes.
     */
    fun isMockModeActive() =
        isBackendEnabled() && Preferences.Debug.backendMode.value.isMock

    /**
     * A restricted user gets no in-car (RHMI) apps: the restricted build, or a session against
     * one of the mock backends (the demo), which has no real car behind it.
     */
    fun isRestrictedUser(): Boolean = BentleyApplication.isRestricted() || isMockModeActive()

    /**
     * Null when there is no account; login waits for it but does not use its result.
     */
    private suspend fun loadSpinInfo() = currentUserAccount?.spinService?.spinVersionLoadable?.reloadSuspending()

    /**
     * A failed vehicle list reload becomes LoadVehicleListFailed; any other outcome gives null.
     */
    private suspend fun loadVehicles(): LoginError.LoadVehicleListFailed? = coroutineScope {
        val vehicleList = currentUserAccount?.vehicleManager?.vehicleList?.reloadSuspending()
        val error = vehicleList?.getErrorOrNull()

        if (error != null) {
            LoginError.LoadVehicleListFailed(error)
        } else {
            null
        }
    }

    /**
     * Returns UserAccountIsNotCreated without loading anything if no account is set.
     */
    private suspend fun requestUserInfo(): LoginError? {
        val userAccount = currentUserAccount ?: return LoginError.UserAccountIsNotCreated

        val userInfoResult = userAccount.loadUserInfo()

        return when (userInfoResult) {
            is Failure -> LoginError.LoadUserInformationFailed(userInfoResult.error as IdentityKit.Error)
            is Success -> null
        }
    }

    suspend fun login(
        emailAddress: String?,
        token: JWTToken,
        coreConnectors: CoreConnectors,
    ): LoginError? {
        // The whole sequence runs NonCancellable, so cancelling the caller cannot stop it halfway
        // with an account set and no outcome emitted.
        return withContext(NonCancellable) {
            emitUserLoggingIn()

            coreConnectors.mbbConnector.connectWithToken(
                appContext,
                token,
            )

            // The account must be set before the loaders start, because each of them reads
            // currentUserAccount.
            setCurrentAccount(createUserAccount(coreConnectors, accountLegalService))

            val spinInfoDeferred = async { loadSpinInfo() }
            val userInfoDeferred = async { requestUserInfo().logActionResult("Request User Info") }
            val vehicleDeferred = async { loadVehicles().logActionResult("Load Vehicles") }

            // awaitAll keeps list order, so index 1 is user info and index 2 is vehicles;
            // reordering the list means changing these indices.
            val deferredTasks = listOf(spinInfoDeferred, userInfoDeferred, vehicleDeferred).awaitAll()
            val userInfoError = deferredTasks[1] as LoginError?
            val vehicleListError = deferredTasks[2] as LoginError?

            return@withContext when {
                userInfoError != null -> {
                    // abortLogin only launches the logout, so this returns before the teardown has
                    // finished.
                    abortLogin()
                    userInfoError
                }
                vehicleListError != null -> {
                    abortLogin()
                    vehicleListError
                }
                else -> {
                    // Without a given e-mail (the identity provider's sign-in), the user info
                    // loaded above names the system account.
                    completeLogin(emailAddress ?: (currentUserAccount?.userInfoLoadable?.value as UserInfo?)?.email, currentUserAccount)
                    null
                }
            }
        }
    }

    /**
     * UserLoginFailed is emitted in the callback, after logout has already emitted UserLoggedOut.
     */
    private fun abortLogin() = logout(LogoutReason.LoginAborted) { emitUserLoginFailed() }

    private fun completeLogin(username: String?, userAccount: UserAccount?) {
        // With a null username, no system account is created, but the rest of the completion steps
        // still run.
        if (username != null) {
            createAndroidSystemAccount(username)
        }

        regenerateSessionId()

        AnalyticsManager.setSinksAnonymized()

        PushRegistrationManager.registerForPushNotifications(userAccount?.idkConsentService)

        BackgroundFetch.schedule(appContext)
        AppRefresh.refreshNode.refreshAsync(RefreshTrigger.BackgroundFetch)

        emitUserLoggedIn()
    }

    /**
     * Leaves the current session, such as the demo, so that the login screen offers the sign-in.
     */
    fun startLogin(): Job = logout(LogoutReason.UserInitiated)

    fun logout(
        reason: LogoutReason = LogoutReason.UserInitiated,
        logoutFinishedCallback: (() -> Unit)? = null,
    ): Job {
        // Launched NonCancellable on WorkerHandler; the returned Job lets callers wait for the
        // teardown to finish.
        return WorkerHandler.launch(NonCancellable) {
            L.logDebug { "logout(): Logging out due to $reason." }

            this@LoginManager.beginLoggingOut()

            // The account handles the reason itself before any token is revoked.
            currentUserAccount?.logout(reason)

            // Falls back to the backend's current connectors when no account exists, for example
            // on an aborted login.
            performLogout(currentUserAccount?.coreConnectors ?: BackendManager.coreConnectors)

            logoutFinishedCallback?.invoke()
        }
    }

    private suspend fun performLogout(coreConnectors: CoreConnectors) {
        coroutineScope {
            // Account services are shut down before their tokens are revoked below.
            currentUserAccount?.poiSyncService?.disconnect()
            currentUserAccount?.idkService?.endSession()

            revokeTokens(coreConnectors)

            finishLogout()
        }
    }

    private suspend fun revokeTokens(coreConnectors: CoreConnectors) {
        coroutineScope {
            L.logDebug { "performLogout(): Revoking Tokens" }

            // The three push deregistrations run in parallel; each result is only logged, so one
            // failing does not stop the others.
            val odpPushTokenFuture = async {
                coreConnectors.mbbConnector.deregisterPushToken(
                    coreConnectors.backendConfiguration.odpMalBaseUrl
                ).logActionResult("performLogout(): Revoke ODP Push Token")
            }

            val webCenterPushTokenFuture = async {
                coreConnectors.mbbConnector.deregisterPushToken().logActionResult("performLogout(): Revoke WebCenter Push Token")
            }

            val firebasePushTokenFuture = async {
                PushRegistrationManager.unregisterForPushNotifications()
            }

            joinAll(
                webCenterPushTokenFuture,
                odpPushTokenFuture,
                firebasePushTokenFuture,
            )

            // Runs only after all push deregistrations have been joined, since two of them use the
            // mbb connector.
            coreConnectors.mbbConnector.revokeToken().logActionResult("performLogout(): Revoke MBB Token")

            // The mbb connector is reset only after its token revoke has been attempted. reset() is
            // private in MBBConnector; reading authError resets it and clears the MBB session.
            coreConnectors.mbbConnector.authError

            val identityKitConnectorRevokeFuture = async {
                coreConnectors.idkConnector
                    .revokeConnectorToken().logActionResult("performLogout(): Revoke IDK Token")
                // The keychain is cleared only after the revoke attempt, which may still need the
                // stored token.
                coreConnectors.idkConnector.clearKeychain()
            }

            joinAll(
                identityKitConnectorRevokeFuture
            )
        }
    }

    fun emitUserLoggedIn() = emitLoginState(LoginState.UserLoggedIn)

    /**
     * Also called at the end of finishLogout, which is how isLoggingOut returns to false.
     */
    fun emitUserLoggedOut() {
        isLoggingOut = false
        emitLoginState(LoginState.UserLoggedOut)
    }

    private fun emitUserLoggingIn() = emitLoginState(LoginState.UserLoggingIn)

    /**
     * Sets the flag before any teardown begins, so code checking isLoggingOut already sees it
     * during logout.
     */
    private fun beginLoggingOut() {
        isLoggingOut = true
        emitLoginState(LoginState.UserLoggingOut)
    }

    private fun emitUserLoginFailed() = emitLoginState(LoginState.UserLoginFailed)

    @Suppress("unused")
    sealed class LogoutReason {
        /** User initiated logout. */
        data object UserInitiated : LogoutReason()

        /** Session expired logout. */
        data object SessionExpired : LogoutReason()

        /** Session invalidated logout. */
        class SessionInvalidated(val reason: SessionInvalidator.Reason) : LogoutReason()

        /** Consent declined logout. */
        data object ConsentDeclined : LogoutReason()

        /** Backend configuration changed logout. */
        data object BackendConfigurationChanged : LogoutReason()

        /** Account deleted logout. */
        data object DeletedAccount : LogoutReason()

        // Passed by abortLogin when a login fails after the account was already created.
        data object LoginAborted : LogoutReason()
    }
}
