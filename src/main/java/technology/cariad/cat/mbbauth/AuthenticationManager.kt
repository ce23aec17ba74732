/*
 * Manages OAuth client credentials and per-scope access tokens. It obtains a client id, exchanges
 * sign-in parameters for tokens, keeps the client id and refresh token in a keychain, and serves
 * cached access tokens while they pass a one-minute validity check. Token checks are queued on the
 * executor and serialized by authSemaphore, which stays held across the asynchronous refresh until
 * checkAuthenticationInternal or handleRequestResult releases it just before delivering. The lock
 * object guards cachedCredentials and tokenCache, while loadCredentials and saveCredentials move
 * data between those caches and the keychain, including moving entries from the bare prefix key to
 * the prefix-plus-stage key. When a refresh reports TokenExpired, tokenExpired blocks the worker
 * thread while an external handler supplies new sign-in parameters.
 */
package technology.cariad.cat.mbbauth

import android.content.Context
import android.net.Uri
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.jwt.JsonWebToken
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.executors.PrintOnExceptionThreadPoolExecutor
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.worker.WorkerHandler

private const val LOG_TAG = "mbbauth"
/**
 * Default number of seconds tokenExpired waits for the expired-token handler to call back with new
 * parameters.
 */
private const val TOKEN_WAIT_TIMEOUT_DEFAULT = 30L

/**
 * AuthenticationManager for authentication and access token management.
 *
 * In the sign-in flow, an AuthenticationManager fetches a client id,
 * uses it to request an [AccessToken], and (optionally) securely
 * persists the [ClientCredentials] to local storage.
 *
 */
class AuthenticationManager (
    private val context: Context,
    val httpClient: HttpClient,
    val appInformation: AppInformation,
    val oAuthUrl: Uri,
    val keychainTokenPrefix: String,
    private val stageIdentifier: String,
    val oAuthScope: String = "sc2:fal",
    private val keychain: Keychain = Keychain.createKeychain(context),
    private val expiredTokenHandler: (suspend (error: MBBAuthError, (parameters: AuthenticationParameters?) -> Unit) -> Unit)?, //NOSONAR
    clientID: String? = null
) {
    /**
     * A single permit that serializes token checks. checkAuthenticationInternal acquires it, and
     * it stays held while a refresh request is in flight, so a second check waits until the first
     * has delivered its result.
     */
    private val authSemaphore = Semaphore(1)

    // Access to the cached credentials and tokenCache Map are synchronized using the lock
    // variable (beware of locks within locks)
    private val lock = Any()
    /**
     * In-memory copy of the keychain credentials. loadCredentials fills it on first use or when
     * skipCache is set, and saveCredentials updates it only after the keychain operation succeeds.
     */
    private var cachedCredentials: ClientCredentials? = null
    /**
     * Runs the init credential write and every queued authentication check. After shutdown,
     * checkAuthentication fails immediately instead of queuing.
     */
    private val executor = PrintOnExceptionThreadPoolExecutor(1, 1, "MBBAuth")
    /**
     * Access tokens keyed by scope, or by scope_VIN when a non-blank VIN is given. For example,
     * scope "sc2:fal" with VIN "X1" uses the key "sc2:fal_X1".
     */
    private val tokenCache = mutableMapOf<String, AccessToken>()

    /**
     * Seconds to wait for the expired token handler to deliver new parameters.
     */
    private var tokenWaitTimeout: Long = TOKEN_WAIT_TIMEOUT_DEFAULT

    /**
     * Keychain key for the credentials. For example, prefix "auth" and stage "prod" give
     * "auth.prod". loadCredentials also treats the bare prefix as an older key and moves its entry
     * here.
     */
    val keychainTokenKey: String
        get() = "$keychainTokenPrefix.$stageIdentifier"

    init {
        // A client id passed to the constructor is stored with a null refresh token. The write
        // runs on the executor, so it is ordered before any check submitted afterwards.
        clientID?.let {
            executor.submit {
                synchronized(lock) {
                    saveCredentials(ClientCredentials(clientID = clientID, refreshToken = null))
                }
            }
        }
    }

    /**
     * Signs in by reusing the stored client id or requesting one by client name, then exchanging
     * the given parameters for a token. requestAccessToken persists any returned refresh token
     * before this callback runs. Intermediate callbacks run on WorkerHandler, and only the final
     * completion goes through completionHandler, receiving null on success.
     */
    fun authenticate(
        parameters: AuthenticationParameters,
        clientName: String,
        completionHandler: CompletionHandler?,
        completion: (MBBAuthError?) -> Unit
    ) {
        fetchClientId(clientName) { clientIdResult ->
            when (clientIdResult) {

                is Success -> {
                    requestAccessToken(
                        clientID = clientIdResult.result,
                        parameters = parameters
                            .toMap(), completionHandler = WorkerHandler,
                        resultHandler = { authResult ->
                            if (authResult is Success) {
                                // The cache key is the scope alone. A later checkAuthentication
                                // with a non-blank VIN therefore misses this entry and refreshes.
                                synchronized(lock) {
                                    tokenCache[parameters.scope] = authResult.result
                                }
                            }
                            deliverValue(
                                value = (authResult as? Failure<*, *>)?.error
                                        as MBBAuthError?,
                                completionHandler = completionHandler,
                                completion = completion)
                        }
                    )
                }

                is Failure -> {
                    // A client id failure is forwarded unchanged, and no token request is sent.
                    deliverValue(
                        value = clientIdResult.error
                                as MBBAuthError?,
                        completionHandler = completionHandler,
                        completion = completion)
                }

            }
        }
    }

    /**
     * Equivalent to checkAuthentication without a VIN, so the cache key is just the scope.
     */
    fun checkScopeAuthentication(
        scope: String,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<AuthenticationToken, MBBAuthError>) -> Unit
    ) {
        checkAuthentication(
            scope = scope,
            vin = null,
            completionHandler = completionHandler,
            resultHandler = resultHandler
        )
    }

    /**
     * Entry point for callers that need a usable token. The real work runs on the executor, and
     * every outcome, including a failure to enqueue, reaches resultHandler through
     * completionHandler.
     */
    fun checkAuthentication(
        scope: String,
        vin: String?,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<AuthenticationToken, MBBAuthError>) -> Unit
    ) {
        // Once the executor is shut down no work can be queued, so this path fails at once with
        // NoTokenAvailable.
        if (executor.isShutdown) {
            Logger.info(tag = LOG_TAG) { alreadyShutdownMessage() }
            val failure: Result<AuthenticationToken, MBBAuthError> = Failure(
                MBBAuthError.NoTokenAvailable(
                    context = ContextualizedErrorContext.newContextWithVehicleIdentifier(vin).withVin(vin).withReason("Already shutdown.")
                )
            )
            postOnFunction(completionHandler) { resultHandler(failure) }
        } else {
            try {
                // submit can still throw, for example if shutdown happens between the check above
                // and this call. The catch turns that into the same NoTokenAvailable failure.
                executor.submit {
                    checkAuthenticationInternal(vin, resultHandler, scope, completionHandler)
                }
            } catch (e: Exception) {
                Logger.info(tag = LOG_TAG, throwable = e) { failedToSubmitMessage() }
                val failure: Result<AuthenticationToken, MBBAuthError> = Failure(
                    MBBAuthError.NoTokenAvailable(
                        context = ContextualizedErrorContext
                            .ofThrowable(e).withVin(vin).withVehicleIdentifier(vin).withReason("Failed to submit auth runnable.")
                    )
                )
                postOnFunction(completionHandler) { resultHandler(failure) }
            }
        }
    }

    /**
     * Drops every cached access token and rewrites the stored credentials with the client id kept
     * but the refresh token removed. Returns the keychain error wrapped as MBBAuthError.Keychain,
     * or null when nothing was stored or the write succeeded.
     */
    fun clearSession(): MBBAuthError? =
        synchronized(lock) {
            tokenCache.clear()

            // skipCache reads the keychain directly, so the kept client id comes from storage
            // rather than the in-memory copy.
            loadCredentials(skipCache = true)?.let {
                saveCredentials(
                    ClientCredentials(
                        it.clientID,
                        null
                    )
                )
            }?.let {
                MBBAuthError.Keychain(it)
            }
        }

    /**
     * Always reads the keychain rather than cachedCredentials. The answer reflects storage even if
     * the cache differs.
     */
    fun hasRefreshToken(): Boolean =
        synchronized(lock) {
            val credentials = loadCredentials(skipCache = true)
            credentials?.refreshToken != null
        }

    /**
     * Returns the serialized credentials, possibly from the in-memory cache, or null when none are
     * stored.
     */
    fun getSerializedCredentials(): String? =
        synchronized(lock) {
            val exportedCredentials = loadCredentials(skipCache = false)
            exportedCredentials?.let { credentials ->
                credentials.serialize().toString()
            }
        }

    /**
     * Revokes the stored refresh token at the server. Local state is cleared before the request is
     * sent, so the local session ends whatever the server answers. The completion receives the
     * clear-session error first, otherwise the request error, otherwise null.
     */
    fun revokeToken(
        completionHandler: CompletionHandler?,
        completion: (MBBAuthError?) -> Unit
    ) {

        val credentials =
            synchronized(lock) {
                loadCredentials(skipCache = false)
            }
        val refreshToken = credentials?.refreshToken
        val clientID = credentials?.clientID

        // With nothing to revoke, it fails without touching local state or sending a request.
        if (refreshToken == null || clientID == null) {
            val error = MBBAuthError.NoTokenAvailable(
                context = ContextualizedErrorContext.ofReason("Client credentials or refresh token are null.")
            )
            postOnFunction(completionHandler) { completion(error) }
            return
        }

        val clearSessionError = clearSession()

        sendAuthRequest(
            RevokeTokenRequest(
                authenticationManager = this,
                clientID = clientID,
                refreshToken = refreshToken
            )
        ) { requestResult ->
            deliverValue(clearSessionError ?: requestResult.getErrorOrNull(), completionHandler, completion)
        }

    }

    /**
     * Interrupts running work; queued checks never run, so their result handlers are never called.
     * Later checkAuthentication calls fail fast.
     */
    fun shutdown() {
        executor.shutdownNow()
    }

    // region Private functions

    // Blocks the calling thread while waiting for the expired token handler
    // and for the following token request.
    private fun tokenExpired(
        expiredTokenError: MBBAuthError,
        clientID: String
    ): ClientCredentials? {
        // Without a handler there is no way to get new parameters, so null is returned and the
        // caller delivers the original failure.
        val handler = expiredTokenHandler ?: return null
        // Starts with zero permits. The first acquire waits for the handler's callback; the second
        // waits for the token request result, or for the immediate release when no parameters
        // arrived.
        val semaphore = Semaphore(0)
        var authenticationParameters: AuthenticationParameters? = null
        val parameterHandler: (AuthenticationParameters?) -> Unit = { params ->
            authenticationParameters = params
            semaphore.release()
        }
        var exportedCredentials: ClientCredentials? = null
        // The handler is suspending, so it runs in a coroutine while this thread stays blocked on
        // the semaphore.
        WorkerScope.launch {
            handler(expiredTokenError, parameterHandler)
        }
        // After tokenWaitTimeout seconds (30 by default) without a callback, the parameters are
        // treated as absent.
        if (!semaphore.tryAcquire(tokenWaitTimeout, TimeUnit.SECONDS)) {
            authenticationParameters = null
        }
        authenticationParameters?.toMap()?.let {
            // Uses the same client id. requestAccessToken saves any new refresh token before this
            // resultHandler runs, so the reload below returns the new credentials.
            requestAccessToken(
                clientID = clientID,
                parameters = it,
                completionHandler = WorkerHandler,
                resultHandler = { authResult ->
                    when (authResult) {
                        is Success -> {
                            Logger.error(tag = LOG_TAG) {
                                tokenExpiredSuccessMessage()
                            }
                            // skipCache false is enough here because saveCredentials already put
                            // the new credentials into cachedCredentials.
                            exportedCredentials = synchronized(lock) {
                                loadCredentials(skipCache = false)
                            }
                        }
                        is Failure -> {
                            Logger.info(tag = LOG_TAG) {
                                tokenExpiredFailureMessage(authResult)
                            }
                        }
                    }
                    semaphore.release()
                }
            )
        } ?: run {
            // No parameters were delivered in time -> release the semaphore
            semaphore.release()
        }
        // Wait for whatever happened and return the result
        semaphore.acquireUninterruptibly()
        // Null means no handler, no parameters in time, or a failed token request.
        return exportedCredentials
    }

    // endregion Private functions

    // region Internal functions

    private fun checkAuthenticationInternal(
        vin: String?,
        completion: (Result<AuthenticationToken, MBBAuthError>) -> Unit,
        scope: String,
        completionHandler: CompletionHandler?,
    ) {
        // Released on every path: directly below for a missing refresh token or a cache hit,
        // otherwise in handleRequestResult once the refresh completes.
        this.authSemaphore.acquireUninterruptibly()
        val clientCredentials =
            synchronized(lock) {
                loadCredentials(skipCache = false)
            }
        // Without a refresh token nothing can be refreshed, so the caller has to sign in again
        // through authenticate.
        if (clientCredentials?.refreshToken == null) {
            authSemaphore.release()
            val failure: Result<AuthenticationToken, MBBAuthError> = Failure(
                MBBAuthError.NoTokenAvailable(
                    context = ContextualizedErrorContext.newContextWithVehicleIdentifier(vin).withVin(vin).withReason("Client credentials or refresh token are null."),
                )
            )
            postOnFunction(completionHandler) { completion(failure) }
            return
        }
        // A blank VIN counts as no VIN. For example, scope "a" with VIN " " uses the key "a",
        // while VIN "V1" gives "a_V1".
        val tokenCacheIdentifier =
            vin?.let {
                if (it.isNotBlank()) "${scope}_$vin" else null
            } ?: scope
        val saved =
            synchronized(lock) {
                tokenCache[tokenCacheIdentifier]
            }
        // isValidFor receives 60 seconds (one minute). A missing token, or one failing that check,
        // triggers a refresh; otherwise the cached token is returned without a request.
        if (saved == null || !saved.isValidFor(TimeUnit.MINUTES.toSeconds(1))) {
            Logger.error(tag = LOG_TAG) {
                buildMissingTokenMessage(
                    saved,
                    scope,
                    vin
                )
            }
            // firstRun true allows a single recovery through tokenExpired if the refresh reports
            // TokenExpired.
            refreshAccessToken(
                firstRun = true,
                clientCredentials = clientCredentials,
                scope = scope,
                vin = vin,
                cacheKey = tokenCacheIdentifier,
                completionHandler = completionHandler,
                resultHandler = completion
            )
        } else {
            this.authSemaphore.release()
            val success: Result<AuthenticationToken, MBBAuthError> = Success(
                AuthenticationToken(
                    accessToken = saved,
                    clientID = clientCredentials.clientID
                )
            )
            postOnFunction(completionHandler) { completion(success) }
        }
    }

    /**
     * Sends the refresh with callbacks on WorkerHandler, then hands the raw token result to
     * handleRequestResult. That method validates and caches the token, releases authSemaphore, and
     * delivers through the caller's completionHandler.
     */
    internal fun refreshAccessToken(
        firstRun: Boolean,
        clientCredentials: ClientCredentials,
        scope: String,
        vin: String?,
        cacheKey: String,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<AuthenticationToken, MBBAuthError>) -> Unit
    ) {
        requestTokenRefresh(
            clientCredentials = clientCredentials,
            scope = scope,
            vin = vin,
            completionHandler = WorkerHandler
        ) { result ->
            handleRequestResult(
                result = result,
                tokenCacheIdentifier = cacheKey,
                vin = vin,
                clientCredentials = clientCredentials,
                firstRun = firstRun,
                scope = scope,
                completionHandler = completionHandler,
                completion = resultHandler
            )
        }
    }

    private fun handleRequestResult(
        result: Result<AccessToken, MBBAuthError>,
        tokenCacheIdentifier: String,
        vin: String?,
        clientCredentials: ClientCredentials,
        firstRun: Boolean,
        scope: String,
        completionHandler: CompletionHandler?,
        completion: (Result<AuthenticationToken, MBBAuthError>) -> Unit
    ) {
        // A successful token is cached under the cache key during validation, so cached entries
        // always passed the VIN check.
        val requestResult =
            validateAccessToken(
                clientID = clientCredentials.clientID,
                vin = vin,
                cacheKey = tokenCacheIdentifier,
                result = result
            )
        val internalError = requestResult.getErrorOrNull()
        when( internalError ) {

            is MBBAuthError.TokenExpired -> {
                // On TokenExpired the stored refresh token and all cached access tokens are
                // dropped before anything else.
                clearSession()
                // Only the first run asks the expired-token handler. The retry below passes
                // firstRun false, so a second TokenExpired is delivered instead of asking again.
                if (firstRun) {
                    // Blocks this executor thread until the handler and its token request finish
                    // or time out.
                    val newCredentials = tokenExpired(internalError, clientCredentials.clientID)
                    if (newCredentials != null) {
                        // New credentials without a refresh token cannot be refreshed, so the
                        // check ends with NoTokenAvailable.
                        if (newCredentials.refreshToken == null) {
                            authSemaphore.release()
                            completion.let {
                                deliverFailure(
                                    error = MBBAuthError.NoTokenAvailable(
                                        context = ContextualizedErrorContext.newContextWithVehicleIdentifier(vin).withVin(vin).withReason("No refresh token is available.")
                                    ),
                                    completionHandler = completionHandler,
                                    completion = it
                                )
                            }
                            return
                        }
                        // Checks the cache again for this key. If no usable token is found, the
                        // new refresh token is used for one more refresh.
                        val newSaved =
                            synchronized(lock) {
                                tokenCache[tokenCacheIdentifier]
                            }
                        if (newSaved != null && newSaved.isValidFor(TimeUnit.MINUTES.toSeconds(1))) {
                            authSemaphore.release()
                            completion.let {
                                deliverSuccess(
                                    result = AuthenticationToken(
                                        newSaved, newCredentials.clientID

                                    ),
                                    completionHandler = completionHandler,
                                    completion = it
                                )
                            }
                        } else {
                            refreshAccessToken(
                                firstRun = false,
                                clientCredentials = newCredentials,
                                scope = scope,
                                vin = vin,
                                cacheKey = tokenCacheIdentifier,
                                completionHandler = completionHandler,
                                resultHandler = completion
                            )
                        }
                    } else {
                        // No new credentials arrived, so the original TokenExpired failure is
                        // delivered.
                        authSemaphore.release()
                        completion.let {
                            deliverResult(
                                result = requestResult,
                                completionHandler = completionHandler,
                                completion = it
                            )
                        }
                    }
                } else {
                    authSemaphore.release()
                    completion.let {
                        deliverResult(
                            result = requestResult,
                            completionHandler = completionHandler,
                            completion = it
                        )
                    }
                }
            }

            else -> {
                // Every other outcome, success or failure, is delivered as validated.
                authSemaphore.release()
               completion.let {
                    deliverResult(
                        result = requestResult,
                        completionHandler = completionHandler,
                        completion = it
                    )
                }
            }
        }
    }

    /**
     * Checks that a received access token is a VIN token when a VIN was requested
     * and stores it in the token cache.
     */
    private fun validateAccessToken(
        clientID: String,
        vin: String?,
        cacheKey: String,
        result: Result<AccessToken, MBBAuthError>
    ): Result<AuthenticationToken, MBBAuthError> =
        when (result) {
            is Success -> {
                val accessToken = result.result
                // Only a non-blank VIN demands a VIN token; null or blank VINs skip the check.
                if (vin != null && vin.isNotBlank()) {
                    val jsonWebToken: JsonWebToken? = accessToken.toJsonWebToken()
                    if (jsonWebToken == null || !jsonWebToken.isVinToken()) {
                        Logger.info(tag = LOG_TAG) { invalidTokenFormatMessage() }
                        // A token rejected here is not cached, and the failure is delivered to the
                        // caller.
                        return Failure(
                            MBBAuthError.InvalidTokenFormat(
                                context = ContextualizedErrorContext.newContextWithVehicleIdentifier(vin).withVin(vin).withReason("Not a valid VIN token.")
                            )
                        )
                    }
                }
                // Every successful refresh overwrites the entry for this key before the result is
                // delivered.
                synchronized(lock) {
                    tokenCache[cacheKey] = accessToken
                }
                Success(AuthenticationToken(accessToken = accessToken, clientID = clientID))
            }
            is Failure -> result.convert()
        }

    /**
     * Sends the token request. When the response carries a refresh token, it is persisted together
     * with the client id before success is reported. Only the access token is passed on.
     */
    fun requestAccessToken(
        clientID: String,
        parameters: Map<String, String>,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<AccessToken, MBBAuthError>) -> Unit
    ) {
        sendAuthRequest(
            ClientTokenRequest(
                authenticationManager = this,
                clientID = clientID,
                parameters = parameters
            )
        ) { result ->
            when (result) {
                is Success -> {
                    val tokenResponse = result.result
                    val refreshToken = tokenResponse.refreshToken
                    // Responses without a refresh token leave the stored credentials unchanged.
                    if (refreshToken != null) {
                        val clientCredentials =
                            ClientCredentials(
                                clientID = clientID,
                                refreshToken = refreshToken
                            )
                        val storageError =
                            synchronized(lock) {
                                saveCredentials(clientCredentials)
                            }
                        // A token that cannot be persisted is reported as a Keychain failure, even
                        // though an access token was received.
                        if (storageError != null) {
                            Logger.warn(tag = LOG_TAG) { storeFailureMessage(storageError) }
                            deliverFailure(
                                MBBAuthError.Keychain(keychainError = storageError),
                                completionHandler,
                                resultHandler
                            )
                            return@sendAuthRequest
                        }
                    }
                    deliverSuccess(
                        result = tokenResponse.accessToken,
                        completionHandler = completionHandler,
                        completion = resultHandler
                    )
                }

                is Failure -> {
                    // convert carries the failure over to the access-token result type.
                    deliverResult(
                        result = result.convert(),
                        completionHandler = completionHandler,
                        completion = resultHandler
                    )
                }
            }
        }
    }

    /**
     * Attempt to fetch a client id, CID, for this session.
     *
     * @param name                  The client name
     * @param completion            The caller completion handler
     */
    private fun fetchClientId(
        name: String,
        completion: (Result<String, MBBAuthError>) -> Unit
    ) {
        // A stored client id is passed to completion synchronously on the calling thread. A
        // request by name is sent only when none is stored.
        getClientId()?.let {
            completion(Success(it))
        } ?: run {
            sendAuthRequest(
                ClientIdRequest(authenticationManager = this, clientName = name),
                completion
            )
        }
    }
    /**
     * REQUESTS
     * --------
     *
     * This region handles requesting authentication tokens from the OAuth endpoint.
     */
    private fun requestTokenRefresh(
        clientCredentials: ClientCredentials,
        scope: String,
        vin: String?,
        completionHandler: CompletionHandler?,
        completion: (Result<AccessToken, MBBAuthError>) -> Unit
    ) {
        // The refresh form holds the grant type, the refresh token under "token", the scope and,
        // for a non-blank VIN, the VIN.
        clientCredentials.refreshToken?.let { refreshToken ->
            val parameters =
                mutableMapOf(
                    "grant_type" to "refresh_token",
                    "token" to refreshToken,
                    "scope" to scope
                )
            vin?.let {
                if (it.isNotBlank()) {
                    parameters["vin"] = it
                }
            }
            requestAccessToken(
                clientID = clientCredentials.clientID,
                parameters = parameters.toMap(),
                completionHandler = completionHandler,
                resultHandler = completion
            )
        } ?: completion.let {
            // Without a refresh token no request is sent, and NoTokenAvailable is delivered
            // instead.
            deliverFailure(
                MBBAuthError.NoTokenAvailable(
                    context = ContextualizedErrorContext.newContextWithVehicleIdentifier(vin).withVin(vin).withReason("No refresh token is available.")
                ),
                completionHandler,
                it
            )
        }
    }

    /**
     * CREDENTIALS
     * -----------
     *
     * This region encapsulates accessing secure storage.
     *
     * Generally speaking, callers should synchronize using the lock variable
     */

    fun getClientId(): String? =
        synchronized(lock) {
            // Takes the lock because loadCredentials may read the keychain and replace
            // cachedCredentials.
            loadCredentials(skipCache = false)?.clientID
        }

    /** The user the stored credentials were issued for, read from their refresh token. */
    val userId: String?
        get() = synchronized(lock) { loadCredentials(skipCache = false)?.userID() }

    /**
     * The caller must hold lock. The keychain is read only when nothing is cached or skipCache is
     * set. A read failure caches null, so the next call reads again.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadCredentials(skipCache: Boolean): ClientCredentials? {
        if (cachedCredentials == null || skipCache) {
            cachedCredentials =
                (keychain.retrieve(
                    key = keychainTokenKey,
                    instantiate = ClientCredentials.decoder
                ) as Result<ClientCredentials?, Keychain.Error>).let { result ->
                    when (result) {
                        is Success -> result.result ?: run {

                            // The keychainTokenKey does not yield any ClientCredentials,
                            // but there may be ClientCredentials stored under the
                            // old key (the keychainTokenPrefix).
                            val containTest = keychain.contains(
                                key = keychainTokenPrefix
                            )
                            // Moving the entry only happens when the contains check succeeds and
                            // reports true. A failed check is treated as no old entry.
                            if ( containTest is Success && containTest.result == true ) {
                                (keychain.retrieve(
                                    key = keychainTokenPrefix,
                                    instantiate = ClientCredentials.decoder
                                ) as Result<ClientCredentials?, Keychain.Error>).let { migrationResult ->
                                    when (migrationResult) {
                                        is Success -> {
                                            val clientCredentials = migrationResult.result

                                            clientCredentials?.let {
                                                // Copies the old entry to the new key. If storing
                                                // fails, the method returns null without assigning
                                                // cachedCredentials, and the old entry remains for a
                                                // later attempt.
                                                val migrationStoreResult = clientCredentials.saveToKeychain(
                                                    keychain = keychain,
                                                    key = keychainTokenKey
                                                )
                                                // Deleting the old entry only follows a non-null
                                                // store result.
                                                if (migrationStoreResult != null) {
                                                    if (migrationStoreResult is Failure) {
                                                        Logger.warn(tag = LOG_TAG) {
                                                            migrationFailureMessage(migrationStoreResult)
                                                        }
                                                        return null
                                                    }
                                                    // Delete the migrated ClientCredentials from old key.
                                                    val migrationDeleteResult = ClientCredentials.deleteFromKeychain(
                                                        keychain = keychain,
                                                        key = keychainTokenPrefix
                                                    )
                                                    // A failed delete is only logged; the credentials
                                                    // already sit under the new key, so later loads find
                                                    // them there.
                                                    if (migrationDeleteResult is Failure) {
                                                        Logger.info(tag = LOG_TAG) {
                                                            deleteMigratedFailureMessage(migrationDeleteResult)
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached when storing did not fail; the credentials
                                            // read from the old key become the cached value.
                                            migrationResult.result
                                        }
                                        is Failure -> {
                                            Logger.warn(tag = LOG_TAG) {
                                                oldKeyReadFailureMessage(migrationResult)
                                            }
                                            // An unreadable old entry falls back to the new-key
                                            // result, which is null on this branch.
                                            result.result
                                        }
                                    }
                                }

                            } else {
                                // Unfortunately, we have no migration-scenario here.
                                result.result
                            }
                        }
                        is Failure -> {
                            Logger.warn(tag = LOG_TAG) { readFailureMessage(result) }
                            null
                        }
                    }
                }
        }
        return cachedCredentials
    }

    /**
     * The caller must hold lock. Null credentials delete the keychain entry instead of writing
     * one. On failure the keychain error is returned and cachedCredentials is left as it was.
     */
    private fun saveCredentials(credentials: ClientCredentials?): Keychain.Error? {
        val result = credentials?.saveToKeychain(keychain, keychainTokenKey)
            ?: ClientCredentials.deleteFromKeychain( keychain, keychainTokenKey)
        if (result is Failure) {
            return result.error
        }
        cachedCredentials = credentials

        return null
    }

    /**
     * NETWORKING
     * ----------
     *
     * These functions hand the requests to the HttpClient, which executes them
     * on the WorkerHandler.
     */

    private fun <T> sendAuthRequest(
        authRequest: AuthenticationRequest<T>,
        completion: (Result<T, MBBAuthError>) -> Unit
    ) {
        // Authentication requests always complete on WorkerHandler. Callers that need another
        // handler forward the result through their own completionHandler.
        sendRequest(authRequest, completion)
    }

    private fun <T> executeRequest(
        request: Request<T, *, *>,
        completionHandler: CompletionHandler?,
        completion: (Result<T, MBBAuthError>) -> Unit
    ) {
        // The HttpClient executes the request and calls completion through the given
        // completionHandler.
        httpClient.execute(request, completionHandler) {
            @Suppress("UNCHECKED_CAST")
            completion(it as Result<T, MBBAuthError>)
        }
    }

    private fun <T> sendRequest(request: Request<T, *, *>, completion: (Result<T, MBBAuthError>) -> Unit) {
        executeRequest(request, WorkerHandler, completion)
    }

    // endregion Internal functions

}

/**
 * The flags show which case applies. For example, a null saved token gives "No access token (true)
 * or expired access token (false)".
 */
private fun buildMissingTokenMessage(
    saved: AccessToken?,
    scope: String?,
    vin: String?
): String =
    "checkAuthentication(): No access token (${saved == null}) or expired access token (${saved != null}) found" +
            " for scope $scope and vin $vin. -> Request new access token."
private fun failedToSubmitMessage() =
    "checkAuthentication(): Failed to submit auth runnable. -> Token can not be loaded."
private fun alreadyShutdownMessage() =
    "checkAuthentication(): Already shutdown. -> Token can not be loaded."

/**
 * Log texts for the expired-token and storage paths; the parameterized ones append the error
 * carried by the failure.
 */
private fun tokenExpiredSuccessMessage() = "tokenExpired(): Authenticate with new RequestParameters Success"
private fun tokenExpiredFailureMessage(result: Failure<*, *>) = "tokenExpired(): Authenticate with new RequestParameters failed: ${result.error}"
private fun storeFailureMessage(error: Keychain.Error) = "authenticate(): Unable to store client credentials to keychain : $error"
private fun invalidTokenFormatMessage() = "requestAccessToken(): Access token is not a valid VIN token."
private fun deleteMigratedFailureMessage(result: Failure<*, *>) = "readCredentialsFromKeychain(): Failed to delete migrated ClientCredentials: ${result.error}"
private fun oldKeyReadFailureMessage(result: Failure<*, *>) = "readCredentialsFromKeychain(): Failure while reading ClientCredentials from keychain with oldKeychainTokenKey: ${result.error}"
private fun readFailureMessage(result: Failure<*, *>) = "readCredentialsFromKeychain(): Failure while reading ClientCredentials from keychain: ${result.error}"
private fun migrationFailureMessage(result: Failure<*, *>) = "readCredentialsFromKeychain(): Failed to migrate ClientCredentials to new keychainTokenKey: ${result.error}"
