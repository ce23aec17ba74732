/*
 * Supplies bearer authorization for HTTP requests by turning a refresh token kept in the keychain
 * into a token response, which is cached in memory and renewed through the OpenID token endpoint.
 * provideAuthorization, fetchAccessToken and getIdentityToken all go through checkAuthentication.
 * That method runs on a single-thread dispatcher and lets one caller in at a time through a
 * one-permit semaphore. authMutex guards the cached refresh token and token response, and
 * readRefreshToken and storeRefreshToken refuse to run unless it is locked, so callers must wrap
 * them in authMutex.withLock.
 */
package technology.cariad.cat.idk.auth

import java.io.Closeable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.idk.token.TokenRequest
import technology.cariad.cat.idk.token.TokenResponse
import technology.cariad.cat.idk.token.storeInKeychain
import technology.cariad.cat.idk.webauth.performTokenRequest
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.executors.PrintOnExceptionThreadPoolExecutor
import technology.cariad.cat.utility.extensions.closeQuietly
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

class AuthenticationManager(
    val connector: IdentityKit.Connector,
    val keychain: Keychain,
    private val assertionErrorHandler: (result: AuthorizationProviderResult) -> Unit
) : AuthorizationProvider, Closeable {

    /**
     * Guards refreshToken and tokenResponse; the guards in readRefreshToken and storeRefreshToken
     * only check isLocked, so a lock held by any coroutine satisfies them.
     */
    val authMutex = Mutex()
    /**
     * A single permit means a second caller of checkAuthentication waits until the first has
     * finished, network refresh included, so two refreshes never run at once; every exit path must
     * release it.
     */
    private val semaphore = Semaphore(1)

    /**
     * One thread, so all of checkAuthentication runs serialized on it; close shuts it down.
     */
    private val dispatcher = PrintOnExceptionThreadPoolExecutor(1, 1, "IDKAuth").asCoroutineDispatcher()

    /**
     * In-memory copy of the keychain refresh token, filled lazily by readRefreshToken and reset by
     * clearKeychain and storeRefreshToken.
     */
    private var refreshToken: JWTToken? = null
    /**
     * Last token response, reused while its access token stays valid for at least another minute.
     */
    var tokenResponse: TokenResponse? = null

    /**
     * Returns at once; the completion is called later from a coroutine in the connector's scope.
     */
    override fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit) {
        connector.launch {
            when (val result = fetchAccessToken()) {
                is Success -> {
                    // For a token value of abc the request gets the header Authorization: Bearer
                    // abc.
                    val token = result.result

                    // Success
                    completion(
                        AuthorizationProviderResult.Authorized(
                            authorization = Authorization.Headers(
                                mapOf(
                                    Header.AUTHORIZATION.rawValue to "Bearer ${token.token}"
                                )
                            )
                        )
                    )
                }
                is Failure -> {
                    // Failure
                    completion(AuthorizationProviderResult.Error(result.error as SDKError))
                }
            }
        }
    }

    override fun close() {
        dispatcher.closeQuietly()
    }

    /**
     * Keeps only the access token; failures pass through unchanged.
     */
    suspend fun fetchAccessToken(): Result<AccessToken, IdentityKit.Error> {
        return when (val result = checkAuthentication()) {
            is Success -> Success(result.result.accessToken)
            is Failure -> Failure(result.error)
        }
    }

    suspend fun checkAuthentication(): Result<TokenResponse, IdentityKit.Error> {
        return withContext(dispatcher) {
            semaphore.acquire()

            try {
                // The lock is held only for the keychain read, not for the refresh request further
                // down, so the mutex stays free while the network call runs.
                val token = when (val readRefreshToken = authMutex.withLock { readRefreshToken() }) {
                    is Success -> readRefreshToken.result
                    is Failure -> {
                        semaphore.release()
                        // convert rewraps the failure so it fits the Result<TokenResponse, IdentityKit.Error> return
                        // type.
                        return@withContext readRefreshToken.convert()
                    }
                }

                // A null token ends the check with NoTokenAvailable without contacting the server.
                if (token == null) {
                    semaphore.release()
                    return@withContext Failure(
                        IdentityKit.Error.NoTokenAvailable("refresh token was not found in the keychain.")
                    )
                }

                val cachedTokenResponse = authMutex.withLock {
                    tokenResponse?.takeIf {
                        // TimeUnit.MINUTES.toSeconds(1) is 60, so an access token with only 30 seconds
                        // left is not reused and triggers a refresh.
                        it.accessToken.isValidFor(forSeconds = TimeUnit.MINUTES.toSeconds(1))
                    }
                }

                if (cachedTokenResponse != null) {
                    semaphore.release()
                    return@withContext Success(cachedTokenResponse)
                }

                // Reached only when there is no cached response or its access token is too close to
                // expiry.
                when (val requestTokenRefresh = requestTokenRefresh(refreshToken = token)) {
                    is Success -> {
                        val pickedUpTokenResponse = requestTokenRefresh.result
                        authMutex.withLock {
                            // Stored under the mutex so later calls can reuse it until it nears
                            // expiry.
                            tokenResponse = pickedUpTokenResponse
                        }
                        semaphore.release()
                        Success(pickedUpTokenResponse)
                    }

                    is Failure -> {
                        // an expired refresh token cannot be used anymore, so it is removed
                        //  from the keychain and the connector's handler is notified
                        if (requestTokenRefresh.error is IdentityKit.Error.ExpiredToken) {
                            // clearKeychain takes authMutex itself, which is free here because the
                            // earlier withLock blocks have already ended.
                            clearKeychain()
                            connector.expiredTokenHandler?.invoke()
                        }
                        // Released only after the expired-token handler has run, so a waiting caller
                        // sees the cleared keychain.
                        semaphore.release()
                        requestTokenRefresh
                    }
                }
            } catch (e: Throwable) {
                semaphore.release()
                throw e
            }
        }
    }

    /**
     * Returns null on success or the keychain error otherwise; the in-memory token is dropped
     * first, so it is gone even if removal from the keychain fails.
     */
    suspend fun clearKeychain(): IdentityKit.Error? {
        return authMutex.withLock {
            refreshToken = null
            when (val store = storeRefreshToken(null)) {
                is Success -> null
                is Failure -> {
                    store.error as IdentityKit.Error
                }
            }
        }
    }

    suspend fun getIdentityToken(): Result<JWTToken, IdentityKit.Error> {
        return when (val result = checkAuthentication()) {
            is Success -> Success(result.result.idToken)
            is Failure -> Failure(result.error)
        }
    }

    /**
     * Queries the keychain directly without the mutex; a failed lookup counts as no stored token.
     */
    fun hasStoredToken(): Boolean {
        val contains = keychain.contains(connector.keychainTokenKey)

        return contains is Success && contains.result
    }

    /**
     * Waits for the OpenID configuration, then sends the given parameters to its token endpoint;
     * storeRefreshToken is handed on to performTokenRequest, and a configuration failure is
     * returned converted.
     */
    suspend fun pickupToken(parameters: List<Parameter>, storeRefreshToken: Boolean): Result<TokenResponse, IdentityKit.Error> {
        return when (val openIDConfiguration = connector.openIDConfigurationLoadable.awaitResult()) {
            is Success -> {
                val assertionTokenProvider = connector.assertionTokenProvider

                val tokenRequest = TokenRequest(
                    connector = connector,
                    baseUrl = openIDConfiguration.result.tokenEndpoint,
                    parameters = parameters,
                    integrityHeaderData = null
                )

                performTokenRequest(
                    request = tokenRequest,
                    storeToken = storeRefreshToken
                )
            }
            is Failure -> openIDConfiguration.convert()
        }
    }

    /**
     * Must be called inside authMutex.withLock, or it returns an AuthorizationError without
     * touching the keychain; the keychain is read only while the in-memory copy is null.
     */
    fun readRefreshToken(): Result<JWTToken?, IdentityKit.Error> {
        if (!authMutex.isLocked) {
            val error = IdentityKit.Error.AuthorizationError(
                ContextualizedErrorContext.ofReason(
                    "'authMutex' was not locked while trying to read the refresh token from the keychain."
                )
            )
            return Failure(error)
        }

        if (refreshToken == null) {
            refreshToken = JWTToken.readFromKeychain(
                keychainTokenKey = connector.keychainTokenKey,
                keychain = keychain
            )
        }

        return Success(refreshToken)
    }

    /**
     * Builds an OAuth refresh_token grant for this client, asking for both an access token and an
     * ID token, with storing of the returned refresh token enabled.
     */
    private suspend fun requestTokenRefresh(refreshToken: JWTToken): Result<TokenResponse, IdentityKit.Error> {
        return pickupToken(
            listOf(
                Parameter(field = "client_id", value = connector.clientId),
                Parameter(field = "grant_type", value = "refresh_token"),
                Parameter(field = "refresh_token", value = refreshToken.rawValue),
                Parameter(field = "response_type", value = "token id_token")
            ),
            storeRefreshToken = true
        )
    }

    /**
     * A null token removes the key from the keychain. The in-memory copy changes only after the
     * keychain write or removal succeeds, so on failure it keeps its old value.
     */
    fun storeRefreshToken(refreshToken: JWTToken?): Result<*, *> {
        if (!authMutex.isLocked) {
            val error = IdentityKit.Error.AuthorizationError(ContextualizedErrorContext.ofReason(
                "'authMutex' was not locked while trying to write the refresh token to the keychain."
            ))
            return Failure<Unit, IdentityKit.Error>(error)
        }

        // in any case we write/remove the refresh token to/from the keychain first.
        return when (val store = refreshToken?.storeInKeychain(
            keychainTokenKey = connector.keychainTokenKey,
            keychain = keychain
        ) ?: JWTToken.removeFromKeychain(
            keychainTokenKey = connector.keychainTokenKey,
            keychain = keychain
        )) {
            is Success -> {
                // After we successfully wrote or removed the refresh
                //  token into the keychain, we store it as a local variable too.
                this.refreshToken = refreshToken
                store
            }

            is Failure -> {
                store
            }
        }
    }

}
