/*
 * Builds and wires the app's networking stack from a backend configuration. An OkHttp client feeds
 * a RequestManager, which is routed through the wiremock service in local mock mode. That manager
 * backs the callback-style HttpClient used by the IdentityKit, MBB and Bentley connectors. A Ktor
 * client is authenticated through the IdentityKit connector and can run on a MockEngine that sends
 * its calls back into a RequestManager; it also drives the connected-vehicle connector. The
 * IdentityKit connector must therefore exist before the Ktor client and the MBB connector. The
 * IdentityKit and MBB connectors restore and save their state through PersistenceHelper under
 * fixed keys.
 */
package uk.co.obtenix.mybentley.common.data.factory

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpResponse
import android.content.Context
import android.net.Uri
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HeadersImpl
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.net.CookieManager
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import technology.cariad.cat.capabilitiesfinder.CapabilitiesFinder
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleActionCoordinatorRetryOption
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.httpclient.okhttp.OkHttpUtil
import technology.cariad.cat.httpclient.okhttp.asCookieJar
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.ktor.idk
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbbauth.AppInformation
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.AuthenticationParameters
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.IdentityProvider
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.common.persistence.restoreJSONSerializable
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.gem.VersionInformation
import uk.co.obtenix.mybentley.login.domain.SessionInvalidator
import uk.co.obtenix.mybentley.push.PushRegistrationManager
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import io.ktor.client.HttpClient as KtorHttpClient

/**
 * Holds no state of its own; every call builds new objects, so callers decide which instances are
 * shared.
 */
object CoreConnectorsFactory {

    /**
     * Picks the request manager for the configured backend mode; both branches wrap the same
     * OkHttp client.
     */
    fun createRequestManager(
        context: Context,
        backendConfiguration: BackendConfiguration,
        delayMockResponses: Boolean,
        okHttpClient: OkHttpClient,
    ): RequestManager {
        // Only LOCAL_MOCK goes through the wiremock service; every other mode talks to the network
        // through plain OkHttp.
        return when (backendConfiguration.backendMode) {
            BackendMode.LOCAL_MOCK -> createWiremockRequestManager(
                context = context,
                delayMockResponses = delayMockResponses,
                okHttpClient = okHttpClient,
            )

            else -> OkHttpRequestManager(okHttpClient)
        }
    }

    private fun createWiremockRequestManager(
        context: Context,
        delayMockResponses: Boolean,
        okHttpClient: OkHttpClient,
    ): RequestManager {
        // With delays switched on, each mock response is held back by 400 ms; otherwise the delay
        // is 0 and mocks answer at once.
        val delay: Long = if (delayMockResponses) 400L else 0L

        // The plain OkHttp manager is passed to the wiremock service as its default, so the mock
        // layer is built on top of it rather than replacing it.
        val defaultRequestManager = OkHttpRequestManager(okHttpClient)
        return WiremockService.createRequestManager(
            context = context,
            fallbackRequestManager = defaultRequestManager,
            requestDelay = delay,
        )
    }

    fun createOkHttpClient(
        context: Context,
        cookieManager: CookieManager,
        useCache: Boolean = true,
    ): OkHttpClient {
        // Connect timeout is 60 seconds. The cache takes 100 × 1024 × 1024 = 104,857,600 bytes
        // (100 MiB). Cookies go through the given CookieManager, so clients built from one manager
        // share one cookie store.
        return OkHttpUtil.buildClient(
            context = context,
            connectTimeout = 60,
            connectTimeoutUnit = TimeUnit.SECONDS,
            useCache = useCache,
            cacheName = "WebRequestManagerCache",
            cacheSize = 100L * 1024L * 1024L,
            userAgent = VersionInformation.getUserAgent(),
            cookieJar = cookieManager.asCookieJar(),
        )
    }

    fun createAppInformation(): AppInformation {
        // The reverse-DNS name and the scope are the same package string. The push token field is
        // filled from PushRegistrationManager.pushPlatform at call time, so a value set later is
        // not picked up by an instance already built.
        return AppInformation(
            appName = getStringWithArgs(R.string.app_name),
            appVersion = "5.19.0",
            reverseDNS = "uk.co.obtenix.mybentley",
            deviceType = AppInformation.Brand.BENTLEY,
            platform = AppInformation.AppPlatform.GOOGLE,
            pushToken = PushRegistrationManager.getPushPlatform(),
            scope = "uk.co.obtenix.mybentley",
        )
    }

    fun createKtorHttpClient(
        idkConnector: IdentityKit.Connector,
        engine: HttpClientEngine,
    ): io.ktor.client.HttpClient {
        return KtorHttpClient(engine = engine) {
            install(ContentNegotiation) {
                // With ignoreUnknownKeys on, a response that carries fields missing from the
                // target class still decodes instead of throwing.
                json(
                    json = Json {
                        ignoreUnknownKeys = true
                    },
                )
            }

            install(Auth) {
                idk {
                    // Runs the IdentityKit authenticate call each time the Auth plugin asks for a
                    // token; on success it yields "Bearer " followed by the token.
                    tokenProvider = {
                        when (val result = idkConnector.authenticate()) {
                            is Success -> "Bearer ${result.result.token}"
                            is Failure -> ""
                        }
                    }
                }
            }

            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        L.logDebug { message }
                    }
                }
                // ALL makes the client log request and response lines, headers (with Authorization
                // masked) and bodies, all routed to the debug log through L.logDebug.
                level = LogLevel.ALL
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }
        }
    }

    fun createConnectedVehicleConnector(
        context: Context,
        ktorHttpClient: io.ktor.client.HttpClient,
        backendConfiguration: BackendConfiguration,
        locale: Locale,
    ): ConnectedVehicle.Connector {
        // The capabilities finder gets the identity portal URL with a slash appended. The vehicle
        // connector below gets the same URL without one, so the two domains differ by that
        // trailing slash.
        val capabilitiesFinder = CapabilitiesFinder.Connector(
            httpClient = ktorHttpClient,
            baseUrl = "${backendConfiguration.idkIdentityPortalUrl}/",
        )

        return ConnectedVehicle.Connector(
            applicationContext = context,
            httpClient = ktorHttpClient,
            baseUrl = backendConfiguration.idkIdentityPortalUrl.toString(),
            retryOptions = setOf(
                VehicleActionCoordinatorRetryOption.networkErrors,
                VehicleActionCoordinatorRetryOption.serverErrors,
            ),
            languageTag = locale.toLanguageTag(),
            capabilitiesProvider = capabilitiesFinder.capabilitiesProvider(),
        )
    }

    fun createBentleyConnector(
        httpClient: HttpClient,
        identityProvider: IdentityProvider,
        backendConfiguration: BackendConfiguration,
    ): BentleyConnector {
        return BentleyConnector(
            httpClient = httpClient,
            identityProvider = identityProvider,
            backendConfiguration = backendConfiguration
        )
    }

    fun createHttpClient(
        requestManager: RequestManager,
    ): HttpClient {
        return HttpClient(requestManager = requestManager)
    }

    // Answers Ktor requests by passing them on to the given request manager.
    fun createMockEngine(
        requestManager: RequestManager,
    ): MockEngine {
        // Only the Ktor method and URL are copied into the outgoing HttpRequest.
        return MockEngine { ktorRequest ->
            val backgroundRequest =
                HttpRequest(
                    method = Method(ktorRequest.method.value),
                    baseUrl = Uri.parse(ktorRequest.url.toString()),
                )

            // Turns the callback-based sendRequest into a single Success or Failure value that
            // the engine can answer from.
            val result = awaitResult<HttpResponse, HttpError> { completion ->
                requestManager.sendRequest(backgroundRequest, completion)
            }
            when (result) {
                is Success -> {
                    val response = result.result

                    // A response with no data is sent as an empty body. The status code is rebuilt
                    // from its number with an empty description, and the headers are converted by
                    // toKtorHeaders.
                    respond(
                        content = response.data ?: byteArrayOf(),
                        status = HttpStatusCode(response.status.statusCode, ""),
                        headers = response.headers.toKtorHeaders(),
                    )
                }
                is Failure -> {
                    // Any failure from the request manager becomes an error response in place of a
                    // thrown exception.
                    respondError(HttpStatusCode.InternalServerError)
                }
            }
        }
    }

    fun createMBBConnector(
        context: Context,
        httpClient: HttpClient,
        backendConfiguration: BackendConfiguration,
        idkConnector: IdentityKit.Connector,
        appInformation: AppInformation,
        locale: Locale,
    ): MBBConnector {
        // Restores state stored under "mbb_persisted_data"; onPersist below writes to the same
        // key, so the two strings must stay equal.
        val persistedData =
            PersistenceHelper.restoreJSONSerializable(context, "mbb_persisted_data") { json ->
                MBBConnector.PersistableData.fromJson(json)
            } as? MBBConnector.PersistableData

        // The scope "sc2:fal" here must match the scope used when re-authenticating in the
        // expired-token handler.
        val authenticationManager = AuthenticationManager(
            context = context,
            httpClient = httpClient,
            appInformation = appInformation,
            oAuthUrl = backendConfiguration.mbbOAuthUrl,
            keychainTokenPrefix = "uk.co.obtenix.mybentley.MBBConnector",
            stageIdentifier = backendConfiguration.environmentName,
            oAuthScope = "sc2:fal",
            expiredTokenHandler = { _, replaceTokenCallback ->
                val result = idkConnector.getAccessToken()
                when (result) {
                    is Success -> {
                        // When MBB reports an expired token, the handler fetches an access token
                        // from the IdentityKit connector and hands it back as fresh MBB
                        // credentials.
                        L.logInfo {
                            "createMBBConnector(): Received expiredTokenHandler" +
                                " -> successful re-authentication with idToken"
                        }

                        // The raw value of the IdentityKit token is passed to MBB as its id token.
                        val idToken = result.result.rawValue
                        val newAuthenticationParameters = AuthenticationParameters.IdToken(
                            idToken = idToken,
                            scope = "sc2:fal",
                        )
                        // Every branch calls replaceTokenCallback exactly once: with new
                        // parameters on success, with null on failure.
                        replaceTokenCallback(newAuthenticationParameters)
                    }
                    is Failure -> {
                        L.logError {
                            "createMBBConnector(): Received `invalid_grant` signal" +
                                " and failed to reauthenticate: ${result.error}"
                        }

                        // Passing null tells the authentication manager that no replacement
                        // credentials exist.
                        replaceTokenCallback(null)
                    }
                }
            }
        )

        // This MBBConnector has no PIN-verification switch (secure PIN is handled per request).
        // Any state change is saved straight back through persistenceDelegate.
        return MBBConnector(
            context = context,
            httpClient = httpClient,
            authenticationManager = authenticationManager,
            locale = locale,
            falBaseUrl = backendConfiguration.mbbFalBaseUrl,
            malBaseUrl = backendConfiguration.mbbMalBaseUrl,
            persistableData = persistedData,
            persistenceDelegate = { persistableData ->
                PersistenceHelper.persistJSONObject(context, "mbb_persisted_data") {
                    // Saved under the same key that was restored above, so a later start picks the
                    // state up again.
                    persistableData.serialize()
                }
            },
        ).also {
            // The FNS push subscription path names the backend environment (see fnsEnvironment).
            it.fnsEnvironment = backendConfiguration.environmentName
        }
    }

    fun createIdentityKitConnector(
        context: Context,
        httpClient: HttpClient,
        backendConfiguration: BackendConfiguration,
    ): IdentityKit.Connector {
        // Uses its own key, "idk_persisted_data", kept apart from the MBB state.
        val persistedData =
            PersistenceHelper.restoreJSONSerializable(context, "idk_persisted_data") { json ->
                IdentityKit.PersistableData.fromJson(json)
            } as? IdentityKit.PersistableData

        // The discovery URL is the portal auth URL with "api/login/v1/oidc-configuration" appended
        // as an already-encoded path. The customer-profile URL and the domain come from a newly
        // created backend configuration (the identity portal URL serves as bffUrl), not from the
        // backendConfiguration parameter. An expired
        // session logs a warning and invalidates the app session with the reason
        // INVALID_GRANT_RECEIVED.
        return IdentityKit
            .Connector(
                context = context,
                httpClient = httpClient,
                configuration = IdentityKit.Configuration.Direct(clientSecret = ""),
                openIDConfigurationURL = backendConfiguration.portalAuthUrl
                    .buildUpon()
                    .appendEncodedPath("api/login/v1/oidc-configuration")
                    .build(),
                clientId = backendConfiguration.idkClientIdAndroid,
                microserviceBaseURLs = mapOf(
                    IdentityKit.Microservice.CUSTOMER_PROFILE to
                        BackendManager.createBackendConfiguration().customerProfileUrl
                ),
                redirectUri = backendConfiguration.redirectUri.toString(),
                keychainTokenKey = "de.quartett-mobile.IdentityKitConnector.Token",
                defaultLanguage = MarketRegionManager.getLanguageCode(),
                bffUrl = BackendManager.createBackendConfiguration().idkIdentityPortalUrl,
                persistableData = persistedData,
                persistenceDelegate = { persistableData ->
                    PersistenceHelper.persistJSONObject(context, "idk_persisted_data") {
                        // The serialized state is written whenever the connector calls its
                        // persistence delegate.
                        persistableData.serialize()
                    }
                },
                expiredTokenHandler = {
                    L.logWarn {
                        "createIdentityKitConnector(): Received SessionExpired signal from IDKConnector"
                    }
                    SessionInvalidator.invalidate(SessionInvalidator.Reason.INVALID_GRANT_RECEIVED)
                },
            )
    }

    /**
     * Each header becomes a single-value entry keyed by its raw name. If two Header keys share a
     * raw name, mapKeys keeps the later value.
     */
    private fun Map<Header, String>.toKtorHeaders(): Headers {
        return this
            .mapKeys { (header, _) ->
                header.rawValue
            }
            .mapValues { (_, value) ->
                listOf(value)
            }
            .let { map ->
                HeadersImpl(map)
            }
    }
}
