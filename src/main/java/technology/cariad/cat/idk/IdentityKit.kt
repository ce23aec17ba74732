/*
 * Declares the logger module name used for the Identity Kit connector.
 *
 * Connects an app to an identity service over HTTP. The Connector fetches the OpenID
 * configuration, then calls the user-info endpoint named in it, then combines the user's `sub`
 * with a configured microservice base URL to load personal data. Each of these loads is wrapped in
 * a proxy that exposes a Loadable, so user info waits on the configuration and personal data waits
 * on user info. Every new user-info result is passed as versioned JSON to an optional persistence
 * delegate, and that data can seed the next Connector. Token work is handed to a lazily built
 * AuthenticationManager backed by a keychain.
 */
package technology.cariad.cat.idk

import android.content.Context
import android.net.Uri

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.assertioninterface.AssertionTokenProvider
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.performEmptyResultRequest
import technology.cariad.cat.httpclient.performRequest
import technology.cariad.cat.idk.auth.AuthenticationManager
import technology.cariad.cat.idk.openid.OpenIDConfiguration
import technology.cariad.cat.idk.openid.OpenIDConfigurationRequest
import technology.cariad.cat.idk.personalData.PersonalData
import technology.cariad.cat.idk.personalData.PersonalDataRequest
import technology.cariad.cat.idk.userinfo.UserInfo
import technology.cariad.cat.idk.userinfo.UserInfoRequest
import technology.cariad.cat.observing.CancellableError
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.observing.cancelLoadable
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.decodeLoadableResultWithInstantiator
import technology.cariad.cat.observing.encodeLoadableResult
import technology.cariad.cat.observing.result
import technology.cariad.cat.observing.toLoadingResultWithPredicate
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.extensions.closeQuietly
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.sha256
import technology.cariad.cat.utility.extensions.toBase64String
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

import technology.cariad.cat.logger.L

val moduleName = L.ModuleName("IdentityKitConnector")

/**
 * The constructor is private, so IdentityKit itself is never created and only groups the nested
 * types.
 */
class IdentityKit private constructor() {
    sealed class Configuration {
        data class Direct(val clientSecret: String) : Configuration()
    }

    /**
     * Each variant builds its ContextualizedErrorContext in one of three ways: empty, from a
     * reason string, or wrapped from an underlying HTTP or keychain error. Callers can match on
     * the variant and still read the context.
     */
    sealed class Error(errorContext: ContextualizedErrorContext) : ContextualizedError,
        ConnectorError {
        override val context: ContextualizedErrorContext = errorContext

        class AuthorizationError(context: ContextualizedErrorContext) : Error(context)
        class ExpiredToken(context: ContextualizedErrorContext) : Error(context)
        class Http(val httpError: HttpError) : Error(httpError.asUnderlyingContext())
        class InvalidRedirectURL(context: ContextualizedErrorContext, val url: Uri) :
            Error(context)

        class Keychain(val keychainError: technology.cariad.cat.keychain.Keychain.Error) :
            Error(keychainError.asUnderlyingContext())

        /**
         * This is a data class, so two cancellations with the same reason compare equal;
         * resetProxies creates these with a distinct reason for each proxy.
         */
        data class LoadingCancelled(override val reason: String? = null) :
            Error(ContextualizedErrorContext.ofReason(reason))

        class LoginRequired(context: ContextualizedErrorContext) : Error(context)
        class MissingBaseURL(val microservice: Microservice) : Error(ContextualizedErrorContext())
        object MissingState : Error(ContextualizedErrorContext())
        object MissingUserEmailAddress : Error(ContextualizedErrorContext())
        class NoTokenAvailable(reason: String) : Error(ContextualizedErrorContext.ofReason(reason))
        sealed class PlayIntegrity : Error(ContextualizedErrorContext())
        object SystemTimeChanged : Error(ContextualizedErrorContext())
    }

    /**
     * Equality and hashing follow rawValue, so any instance built from "customerProfile" finds the
     * same entry in microserviceBaseURLs as CUSTOMER_PROFILE does.
     */
    data class Microservice(private val rawValue: String) {
        companion object {
            val CUSTOMER_PROFILE = Microservice(rawValue = "customerProfile")
            val DOCUMENT_CONSENT = Microservice(rawValue = "documentConsent")
        }
    }

    data class PersistableData(val userInfo: LoadableResult<UserInfo>?) : JSONSerializable {
        companion object : JSONInstantiator<PersistableData> {
            override fun fromJson(jsonObject: JSONObject): PersistableData {
                // serialize always writes version 1, so only that layout is accepted; any other
                // number throws before userInfo is decoded.
                val version = jsonObject.getIntPath("serializedVersion")

                if (version != 1) {
                    throw JSONException("Attempted to decode invalid version of PersistableData. Expected 1, found = $version.")
                }

                // The "userInfo" key and the UserInfo instantiator must match what serialize
                // writes, or restored data cannot be read back.
                return PersistableData(
                    userInfo = jsonObject.decodeLoadableResultWithInstantiator(
                        UserInfo,
                        "userInfo"
                    )
                )
            }
        }

        /**
         * The version is written before userInfo, and fromJson checks it first.
         */
        override fun serialize(): JSONObject {
            val jsonObject = JSONObject().putInteger(1, "serializedVersion")

            return jsonObject.encodeLoadableResult(this.userInfo, "userInfo")
        }
    }

    /**
     * persistableData is used only to seed the user-info proxy, and keychain defaults to one
     * created from the Android context. The CoroutineScope it implements is WorkerScope's, so
     * every coroutine launched on the connector shares that scope.
     */
    class Connector(
        private val context: Context,
        val httpClient: HttpClient,
        val openIDConfigurationURL: Uri,
        private val bffUrl: Uri,
        val configuration: Configuration,
        val clientId: String,
        val redirectUri: String,
        val keychainTokenKey: String,
        private val microserviceBaseURLs: Map<Microservice, Uri>,
        private val defaultLanguage: String,
        assertionTokenProvider: AssertionTokenProvider? = null,
        private val persistenceDelegate: ((PersistableData) -> Unit)? = null,
        persistableData: PersistableData? = null,
        private val keychain: technology.cariad.cat.keychain.Keychain = technology.cariad.cat.keychain.Keychain.createKeychain(
            context = context
        ),
        val expiredTokenHandler: (() -> Unit)? = null
    ) : CoroutineScope {
        private val scope = WorkerScope

        /**
         * Because this is lazy, the manager is built on first use, with this connector and
         * keychain. The lambda ignores the assertion error it receives.
         */
        val authenticationManager: AuthenticationManager by lazy {
            AuthenticationManager(
                connector = this,
                keychain = keychain
            ) { _ ->
                // Assertion errors are never treated as recoverable.
                false
            }
        }

        /**
         * Seeding with the restored result lets the loadable hold the persisted user info before
         * any network call. The loader maps loadUserInfo's Result through the predicate, using the
         * context the proxy passes in.
         */
        private val userInfoProxy = createBiProxy(
            result = persistableData?.userInfo
        ) { context ->
            this.loadUserInfo().toLoadingResultWithPredicate(context)
        }

        /**
         * No restorable result is given here, so the configuration is always fetched anew for each
         * connector.
         */
        private val openIDConfigurationProxy = createBiProxy { context ->
            this.loadOpenIDConfiguration().toLoadingResultWithPredicate(context)
        }

        /**
         * This is declared after userInfoProxy so that the proxy exists when userInfoLoadable is
         * read. The emitted value is ignored: each emission re-reads the current result through
         * getPersistableData, and collection runs until close cancels the job.
         */
        private val job = scope.launch {
            userInfoLoadable.resultFlow.collect {
                this@Connector.notifyPersistenceDelegateNow()
            }
        }

        override val coroutineContext: CoroutineContext
            get() = this.scope.coroutineContext

        val openIDConfigurationLoadable: Loadable<OpenIDConfiguration, Error>
            get() = this.openIDConfigurationProxy.loadable

        val userInfoLoadable: Loadable<UserInfo, Error>
            get() = this.userInfoProxy.loadable

        /**
         * Takes a snapshot of whatever result the user-info loadable holds at the moment of the
         * call.
         */
        fun getPersistableData(): PersistableData = PersistableData(
            userInfo = this.userInfoLoadable.result()
        )

        val assertionTokenProvider: AssertionTokenProvider?
            get() = null

        /**
         * Returns whatever getIdentityToken returns.
         */
        suspend fun getAccessToken() = this.authenticationManager.getIdentityToken()

        /**
         * The answer comes only from hasStoredToken, with no request made here.
         */
        fun isLoggedIn(): Boolean = this.authenticationManager.hasStoredToken()

        suspend fun loadOpenIDConfiguration(): technology.cariad.cat.utility.result.Result<OpenIDConfiguration, Error> =
            performRequest(
                request = OpenIDConfigurationRequest(
                    connector = this
                )
            )

        /**
         * A missing CUSTOMER_PROFILE base URL fails with MissingBaseURL before user info is
         * awaited. Otherwise awaiting user info can in turn trigger the configuration load, and
         * its failure is returned unchanged.
         */
        suspend fun loadPersonalData(): technology.cariad.cat.utility.result.Result<PersonalData, Error> {
            return this.ensureMicroservice(microservice = Microservice.CUSTOMER_PROFILE) { microserviceUrl ->
                val loadableResult = this.userInfoLoadable.awaitResult()

                when (loadableResult) {
                    is Success -> {
                        // Its `sub` is sent as the userId.
                        val userInfo = loadableResult.result

                        this.performRequest(
                            request = PersonalDataRequest(
                                connector = this,
                                baseURL = microserviceUrl,
                                idkUserId = userInfo.sub
                            )
                        )
                    }

                    is Failure -> Failure(
                        error = loadableResult.error
                    )
                }
            }
        }

        /**
         * When the configuration load fails, its error is returned as is and no user-info request
         * is sent.
         */
        suspend fun loadUserInfo(): technology.cariad.cat.utility.result.Result<UserInfo, Error> {
            val loadableResult = this.openIDConfigurationLoadable.awaitResult()

            return when (loadableResult) {
                is Success -> {
                    val openIDConfiguration =
                        loadableResult.result

                    // The endpoint comes from the discovered configuration rather than from a
                    // fixed URL.
                    this.performRequest(
                        request = UserInfoRequest(
                            connector = this,
                            baseUrl = openIDConfiguration.userInfoEndpoint
                        )
                    )
                }

                is Failure -> Failure(
                    error = loadableResult.error
                )
            }
        }

        /**
         * Does nothing when no delegate was given; otherwise it runs from the collector coroutine
         * inside WorkerScope, and it can also be called directly.
         */
        fun notifyPersistenceDelegateNow() {
            this.persistenceDelegate?.invoke(this.getPersistableData())
        }

        /**
         * Both request helpers move the HTTP call to Dispatchers.Default, so the caller's
         * dispatcher does not run it; this one is for requests whose response carries no result.
         */
        suspend fun performEmptyRequest(request: IdentityKitRequest<*, *>) =
            withContext(context = Dispatchers.Default) {
                this@Connector.httpClient.performEmptyResultRequest(request = request)
            }

        suspend fun <R> performRequest(request: IdentityKitRequest<R, *>) =
            withContext(context = Dispatchers.Default) {
                this@Connector.httpClient.performRequest(request = request)
            }

        // Returns the PKCE code verifier and its SHA-256 challenge, or nulls without PKCE support.
        fun generatePkcePair(
            supportsPKCE: Boolean,
            randomBytes: ByteArray
        ): Pair<String?, String?> {
            // The caller supplies the randomness, so the same bytes always give the same pair. The
            // challenge is the SHA-256 of the verifier's UTF-8 bytes: for example, any verifier
            // yields a 32-byte digest, which is then encoded the same way as the verifier.
            return if (supportsPKCE) {
                val codeVerifier = randomBytes.toBase64String(11)

                val bytes = codeVerifier.toByteArray(Charsets.UTF_8)
                val digest = bytes.sha256()
                val code = digest.toBase64String(11)

                Pair(codeVerifier, code)
            } else {
                // Both values are null together, so callers check either one to decide whether to
                // leave PKCE out.
                Pair(null, null)
            }
        }

        /**
         * The configuration proxy is cancelled before the user-info proxy, and each gets its own
         * reason, so observers can tell which load was stopped.
         */
        suspend fun resetProxies() {
            this.openIDConfigurationProxy.cancelLoadable(
                cancelledError = CancellableError(
                    error = Error.LoadingCancelled(
                        reason = "cancelling openIDConfigurationProxy on IdentityKitConnector reset"
                    )
                )
            )

            this.userInfoProxy.cancelLoadable(
                cancelledError = CancellableError(
                    error = Error.LoadingCancelled(
                        reason = "cancelling userInfoProxy on IdentityKitConnector reset"
                    )
                )
            )
        }

        /**
         * Only the persistence collector and the manager are stopped here; the proxies are left as
         * they are. Reading authenticationManager builds it if it was never used.
         */
        fun close() {
            this.job.cancel()
            this.authenticationManager.closeQuietly()
        }

        /**
         * Returns what fetchAccessToken returns.
         */
        suspend fun authenticate() = this.authenticationManager.fetchAccessToken()

        /**
         * The proxies are cancelled before the stored tokens are cleared, so loads under way stop
         * instead of running on after the reset.
         */
        suspend fun clearKeychain() {
            this.resetProxies()
            this.authenticationManager.clearKeychain()
        }

        /**
         * For example, asking for DOCUMENT_CONSENT with no entry in the map returns
         * MissingBaseURL(DOCUMENT_CONSENT) and never calls requestPerformer. When the entry
         * exists, the performer gets that base Uri and its Result is returned unchanged.
         */
        suspend fun <T> ensureMicroservice(
            microservice: Microservice,
            requestPerformer: suspend (Uri) -> technology.cariad.cat.utility.result.Result<T, Error>
        ): technology.cariad.cat.utility.result.Result<T, Error> {
            val microserviceBaseUri = this.microserviceBaseURLs[microservice]

            return if (microserviceBaseUri != null) {
                requestPerformer(microserviceBaseUri)
            } else {
                Failure(
                    error = Error.MissingBaseURL(microservice = microservice)
                )
            }
        }
    }
}
