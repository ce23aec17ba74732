/*
 * Wraps the Audials REST API behind a coroutine-based client that turns each call into a `Result`
 * of parsed models or an `Audials.Error`. Every public request first ensures a base URL (found
 * through a country-specific discovery POST and cached) and then a session (reused until its
 * timeout passes, otherwise requested anew). The URL is built as base URL, API version, session
 * id, then the endpoint's own segments. Changing the locale clears the base URL, and that in turn
 * clears the session. The user id and session can be exported with `toPersistableData`, and
 * `persistableDataDelegate` is told when they change. Failures are mapped by toAudialsError: I/O
 * failures to Network, other throwables to RequestFailed, Audials errors unchanged.
 */
package technology.cariad.cat.audials

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel as KtorLogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import java.io.Closeable
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import technology.cariad.cat.audials.body.DiscoveryRequestBody
import technology.cariad.cat.audials.body.NewSessionRequestBody
import technology.cariad.cat.audials.models.Category
import technology.cariad.cat.audials.models.CategoryType
import technology.cariad.cat.audials.models.RadioStation
import technology.cariad.cat.audials.models.RadioStream
import technology.cariad.cat.audials.models.Session
import technology.cariad.cat.audials.util.json
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import kotlin.coroutines.CoroutineContext

/**
 * Interface to Audials API
 */
class Audials {

    /**
     * Represents the data to be stored to be reused when re-initializing the client
     */
    @Serializable
    data class PersistableData(
        /**
         * User Id of the client to reuse
         */
        val userID: String,

        /**
         * Session used by the client
         */
        val session: Session? = null,

        /**
         * Time instant, when creation of the session was successful. This date is used to determine,
         * if the session is still valid before using it.
         */
        val sessionCreationDate: Long? = null,
    )

    @Serializable
    data class Configuration(
        val audialsID: String,
        val audialsSecret: String,
        val appName: String,
        val appVersion: String,

        val apiVersion: String = "3.0",
    )

    /**
     * Audials api errors.
     */
    sealed class Error : Exception() {

        /**
         * Thrown when the server returned an invalid response
         */
        data class InvalidResponse(
            private val requestIdentifier: String,
            private val responseStatusCode: Int,
            private val receivedData: String,
        ) : Error() {
            /**
             * Built on demand from the request identifier, the numeric HTTP status and the raw
             * response body text, so a failed call's log shows exactly what the server returned.
             */
            override val message: String
                get() = "Received invalid response for $requestIdentifier. " +
                    "Status code: $responseStatusCode. " +
                    "Data: $receivedData"
        }

        data class Network(
            val requestIdentifier: String,
            val ioException: IOException,
        ) : Error() {
            override val cause: Throwable?
                get() = ioException
        }

        data class RequestFailed(
            val requestIdentifier: String,
            override val cause: Throwable,
        ) : Error()
    }

    /**
     * Interface to Audials REST API
     */
    class Client(
        private val configuration: Configuration,
        private val persistableDataDelegate: (suspend Client.() -> Unit)? = null,
        persistableData: PersistableData? = null,
        private val httpClientEngine: HttpClientEngine = Android.create {},
        supervisorJob: Job = SupervisorJob(),
        ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) : CoroutineScope, Closeable {

        // A child of the passed `supervisorJob`, so `close()` cancels only this client's
        // coroutines and not the parent or sibling clients that share the supervisor.
        private val job: Job = SupervisorJob(supervisorJob)

        // Work started with `launch` on this scope runs on the IO dispatcher by default. A failure
        // there, such as a throwing persistence delegate, is only logged by the handler and never
        // rethrown.
        override val coroutineContext: CoroutineContext = job + ioDispatcher + CoroutineName(
            "Audials"
        ) + CoroutineExceptionHandler { _, throwable ->
            LCCLog.log(
                LogMessage(
                    "Audials",
                    LogLevel.Verbose,
                    { "Uncaught exception: $throwable" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }

        // The single HTTP client for discovery, session and content requests, built once from the
        // injected engine.
        private val httpClient: HttpClient = HttpClient(httpClientEngine) {
            install(HttpTimeout) {
                // 100 seconds, so 100000 ms, is used for the connect phase, for socket inactivity
                // and for the whole request.
                val timeout = TimeUnit.SECONDS.toMillis(100)
                connectTimeoutMillis = timeout
                socketTimeoutMillis = timeout
                requestTimeoutMillis = timeout
            }

            install(ContentNegotiation) {
                // Objects passed to `setBody` are encoded with the shared `json` instance, and
                // response bodies are decoded with it.
                json(json)
            }

            install(Auth) {
                // Requests go through the provider built from this client's `configuration`.
                providers.add(AAIAuthProvider(configuration))
            }

            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        LCCLog.log(
                            LogMessage(
                                "Audials",
                                LogLevel.Verbose,
                                { message },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                    }
                }
                // ALL logs headers and bodies of every request. The Authorization header value is
                // masked before it reaches the log.
                level = KtorLogLevel.ALL
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }

            // No checks are added here. Each call checks the status itself in
            // `parseResultIfStatusAllowedOrThrow`, which is what lets some calls accept codes
            // other than 200.
            HttpResponseValidator {
                validateResponse { }
            }

            defaultRequest {
                // Makes every request JSON by default, so request bodies are serialized by
                // ContentNegotiation rather than sent as plain text.
                contentType(ContentType.Application.Json)
            }
        }

        /**
         * Locale this client is initialized with
         */
        var locale: Locale = Locale.getDefault()
            set(value) {
                // A different locale drops the base URL, and through the `baseUrl` setter also the
                // session. The next request then rediscovers and opens a session carrying the new
                // locale. Setting an equal locale keeps both.
                if (value != field) {
                    clearBaseUrl()
                }
                field = value
            }

        /**
         * Base url to perform requests against
         */
        var baseUrl: Url? = null
            set(value) {
                // A session belongs to the base URL it was created on, so a changed URL (including
                // reset to null) discards it. Reassigning the same URL keeps it.
                if (value != field) {
                    clearSession()
                }
                field = value
            }

        /**
         * Current session together with the instant it was created
         */
        private var sessionAndExpiry: Pair<Session, Instant>? =
            persistableData?.restoredSessionPair
            set(value) {
                // The `Instant` is the creation time, not the expiry. `isSessionValid` adds the
                // session's timeout to it. Only real changes reach the delegate, so clearing an
                // already empty session notifies nobody.
                if (value != field) {
                    notifyDataChanged()
                }
                field = value
            }

        // Stable identity sent in discovery and session request bodies. It is persisted as
        // `userID`.
        private val clientUuid: UUID

        init {
            // A restored `userID` must parse as a UUID, or `UUID.fromString` throws and
            // construction fails. When nothing was restored, a random id is generated and the
            // delegate is notified so it can be persisted.
            clientUuid = persistableData?.userID?.let { UUID.fromString(it) }
                ?: UUID.randomUUID().also {
                    notifyDataChanged()
                }
        }

        private suspend fun discoverNewBaseUrlOrThrow(): Url {
            val response = httpClient.post(
                urlString = "https://${location}.discovery.audials.com"
            ) {
                url.appendPathSegments(
                    configuration.apiVersion,
                    "discovery"
                )
                setBody(
                    DiscoveryRequestBody(
                        configuration = configuration,
                        userID = clientUuid.toString(),
                        location = location
                    )
                )
                // Discovery does not go through `requestWithBaseUrlOrThrow`, so the identifier
                // header has to be added here by hand.
                attributes.put(uniqueRequestIdentifierKey, "postDiscovery")
                method = HttpMethod.Post
            }

            return response.parseResultIfStatusAllowedOrThrow(
                uniqueRequestIdentifier = "postDiscovery",
                parser = { discoverBaseUrl(response) }
            )
        }

        // Creates a session on the current base URL, sending the previous session (if any), an
        // optional device location and the current locale. It returns the session without storing
        // it, and any failure becomes a `Result.failure` instead of a throw.
        private suspend fun newSession(
            oldSession: Session?,
            currentLocation: Session.Location? = null
        ): Result<Session> {
            val uniqueRequestIdentifier = "postNewSession"

            return try {
                Result.success(
                    requestWithBaseUrlOrThrow(
                        uniqueRequestIdentifier = uniqueRequestIdentifier,
                        parser = { technology.cariad.cat.audials.newSession(this) },
                        requestBuilder = {
                            method = HttpMethod.Post
                            url.appendPathSegments("session", "new")
                            setBody(
                                NewSessionRequestBody(
                                    configuration = configuration,
                                    userID = clientUuid.toString(),
                                    locale = locale,
                                    oldSession = oldSession,
                                    location = currentLocation
                                )
                            )
                        }
                    )
                )
            } catch (e: Throwable) {
                // Everything thrown, including from discovery, is mapped through `toAudialsError`
                // with this call's identifier.
                Result.failure(e.toAudialsError(uniqueRequestIdentifier))
            }
        }

        /**
         * Requests radio stations
         *
         * @param category to be fetched
         *
         * @return list of [RadioStation] or error to be handled
         */
        suspend fun radioStationsForCategory(
            category: Category
        ): Result<List<RadioStation>> {
            // The identifier varies per category label, e.g. a label `Genre` yields
            // `getRadioStationsForGenre`, so log lines and errors can tell categories apart.
            val uniqueRequestIdentifier = "getRadioStationsFor${category.typeLabel}"

            // Resulting path:
            // `<base>/<apiVersion>/<sessionId>/broadcast/radio/browse/HomeView/<apiPath>/<navigationURL>/all/all_all?stream_grouping=1`.
            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                parser = { this.readRadioStationsForCategory() },
                requestBuilder = {
                    url.appendPathSegments(
                        "broadcast",
                        "radio",
                        "browse",
                        "HomeView",
                        category.categoryType.apiPath,
                        category.navigationURL,
                        "all",
                        "all_all"
                    )
                    parameter("stream_grouping", "1")
                    attributes.put(uniqueRequestIdentifierKey, uniqueRequestIdentifier)
                }
            )
        }

        /**
         * Requests local radio stations
         *
         * @return list of [RadioStation] or error to be handled
         */
        suspend fun localRadioStations(
            latitude: Double,
            longitude: Double
        ): Result<List<RadioStation>> {
            val uniqueRequestIdentifier = "getLocalRadioStations"

            // This call does not use the stored session. It opens a fresh session carrying the
            // given coordinates, and that session is never saved in `sessionAndExpiry`.
            return try {
                val newBaseUrl = currentBaseUrlOrDiscoverNewOrThrow()

                // Any failure from `newSession` is rethrown here by `getOrThrow`, so it lands in
                // the same catch as the HTTP errors.
                val session = newSession(
                    oldSession = null,
                    currentLocation = Session.Location(
                        latitude = latitude,
                        longitude = longitude
                    )
                ).getOrThrow()

                // The path is assembled here by hand, using the location-bound session id instead
                // of the cached one:
                // `<base>/<apiVersion>/<sessionId>/broadcast/radio/browse/HomeView/local`.
                Result.success(
                    httpClient.get(newBaseUrl) {
                        url {
                            appendPathSegments(
                                configuration.apiVersion,
                                session.sessionId,
                                "broadcast",
                                "radio",
                                "browse",
                                "HomeView",
                                "local"
                            )
                        }
                        parameter("stream_grouping", "1")
                        attributes.put(uniqueRequestIdentifierKey, uniqueRequestIdentifier)
                    }.parseResultIfStatusAllowedOrThrow(
                        uniqueRequestIdentifier = uniqueRequestIdentifier,
                        parser = { technology.cariad.cat.audials.localRadioStations(this) }
                    )
                )
            } catch (e: Throwable) {
                Result.failure(e.toAudialsError(uniqueRequestIdentifier))
            }
        }

        /**
         * Requests radio streams for given radio station id
         *
         * @return [RadioStream] or error to be handled
         */
        suspend fun radioStreamsForRadioStationId(
            radioStationId: String
        ): Result<RadioStream> {
            // Path: `<base>/<apiVersion>/<sessionId>/broadcaststream/<radioStationId>/mirrors`,
            // with `supportHttps=true`. Unlike most calls, no header is added in the builder, but
            // `requestWithBaseUrlOrThrow` always sets the identifier header.
            val uniqueRequestIdentifier = "getRadioStream"

            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                parser = { this.readRadioStreamForRadioStationId() },
                requestBuilder = {
                    url.appendPathSegments("broadcaststream", radioStationId, "mirrors")
                    parameter("supportHttps", "true")
                }
            )
        }

        /**
         * Searches for radio stations
         *
         * @param searchQuery to search for
         * @param maxResultCount of results to be fetched
         *
         * @return list of [RadioStation] or error to be handled
         */
        suspend fun searchForRadioStations(
            searchQuery: String,
            maxResultCount: Int
        ): Result<List<RadioStation>> {
            // `maxResultCount` goes to the server as `deliverRadioStations`. It is not checked
            // locally, so zero or negative values are passed through as they are.
            val uniqueRequestIdentifier = "getSearchForRadioStations"

            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                parser = { this.readSearchForRadioStations() },
                requestBuilder = {
                    url.appendPathSegments("globalsearch", "search")
                    parameter("query", searchQuery)
                    parameter("stream_grouping", "1")
                    parameter("deliverRadioStations", maxResultCount.toString())
                    attributes.put(uniqueRequestIdentifierKey, uniqueRequestIdentifier)
                }
            )
        }

        /**
         * Request a list of suggested radio stations
         *
         * @return list of [RadioStation] or error to be handled
         */
        suspend fun suggestedRadioStations(): Result<List<RadioStation>> {
            // Path ends in `broadcast/radio/browse/HomeView/suggestions` after the session id.
            val uniqueRequestIdentifier = "getSuggestedRadioStations"

            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                parser = { this.readSuggestedRadioStations() },
                requestBuilder = {
                    url.appendPathSegments(
                        "broadcast",
                        "radio",
                        "browse",
                        "HomeView",
                        "suggestions"
                    )
                    parameter("stream_grouping", "1")
                }
            )
        }

        /**
         * Requests available categories for given category type
         *
         * @param categoryType to request
         *
         * @return list of [Category] or error to be handled
         */
        suspend fun categoryEntries(
            categoryType: CategoryType
        ): Result<List<Category>> {
            // For example, a type whose `displayName` is `Genres` logs as `getGenres`. The
            // response is parsed by the category type itself, not by the response.
            val uniqueRequestIdentifier = "get${categoryType.displayName}"

            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                parser = { technology.cariad.cat.audials.categoryEntries(this, categoryType) },
                requestBuilder = {
                    url.appendPathSegments(
                        "broadcast",
                        "radio",
                        "browse",
                        "HomeView",
                        categoryType.apiPath
                    )
                },
            )
        }

        /**
         * Requests radio station for given id
         *
         * @return [RadioStation], null for an unknown id, or error to be handled
         */
        suspend fun radioStationForId(
            id: String
        ): Result<RadioStation?> {
            val uniqueRequestIdentifier = "getRadioStationByID"

            // 404 counts as an allowed status here, so an unknown id reaches
            // `radioStationForIdParser` instead of becoming `InvalidResponse`.
            return requestWithBaseUrlAndSession(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                allowedStatusCodes = listOf(HttpStatusCode.OK, HttpStatusCode.NotFound),
                parser = { technology.cariad.cat.audials.radioStationForId(this) },
                requestBuilder = {
                    url.appendPathSegments("broadcast", "common", "view", id)
                }
            )
        }

        /**
         * Returns true in case session is available and was created successfully
         */
        fun isSessionValid(): Boolean {
            // Valid only if a session exists and creation time plus `timeoutInSeconds` is still in
            // the future. Example: created at 12:00:00 with a timeout of 1800 gives validity until
            // 12:30:00, exclusive. A missing session gives false.
            return sessionAndExpiry?.let { (session, creationInstant) ->
                val expiryDate = creationInstant.plusSeconds(session.timeoutInSeconds)
                expiryDate > Instant.now()
            } == true
        }

        private fun clearBaseUrl() {
            baseUrl = null
        }

        private fun clearSession() {
            sessionAndExpiry = null
        }

        /**
         * Hands this client to [persistableDataDelegate], if one is set
         */
        private fun notifyDataChanged() {
            // Without a delegate nothing happens. Otherwise the delegate runs later on the
            // client's own scope, so the caller is not suspended, and once `close()` has cancelled
            // the job no new notification runs.
            val delegate = persistableDataDelegate ?: return
            launch {
                delegate(this@Client)
            }
        }

        // A discovered URL is cached through the `baseUrl` setter. If discovery throws, `baseUrl`
        // stays null and the next request tries discovery again.
        private suspend fun currentBaseUrlOrDiscoverNewOrThrow(): Url {
            return baseUrl
                ?: discoverNewBaseUrlOrThrow()
                    .also {
                        baseUrl = it
                    }
        }

        private suspend fun currentValidSessionOrRequestNewOrThrow(): Session {
            val session = sessionAndExpiry?.first

            // An expired stored session is still handed to `newSession` as `oldSession`. Only a
            // missing session sends null.
            return if (session?.takeIf { isSessionValid() } != null) {
                session
            } else {
                // The creation instant is taken after the response arrives, so the timeout is
                // counted from receipt, not from sending. Storing the pair also notifies the
                // delegate.
                newSession(oldSession = session)
                    .getOrThrow()
                    .also { newSession ->
                        sessionAndExpiry = newSession to Instant.now()
                    }
            }
        }

        /**
         * Calls the provided block with the current valid session, or a newly created session if the
         * current session is invalid
         */
        private suspend fun <T> requestWithBaseUrlAndSession(
            uniqueRequestIdentifier: String,
            allowedStatusCodes: List<HttpStatusCode> = listOf(HttpStatusCode.OK),
            parser: suspend HttpResponse.() -> T,
            requestBuilder: HttpRequestBuilder.() -> Unit
        ): Result<T> {
            // The session is resolved first, and that may itself run discovery. Any failure at
            // either step, or in the request, is returned as a `Result.failure`.
            return try {
                val currentSession = currentValidSessionOrRequestNewOrThrow()

                Result.success(
                    requestWithBaseUrlOrThrow(
                        uniqueRequestIdentifier = uniqueRequestIdentifier,
                        allowedStatusCodes = allowedStatusCodes,
                        parser = parser,
                        requestBuilder = {
                            url { appendPathSegments(currentSession.sessionId) }
                            requestBuilder()
                        }
                    )
                )
            } catch (e: Throwable) {
                Result.failure(e.toAudialsError(uniqueRequestIdentifier))
            }
        }

        /**
         * Calls the provided block with the current base url or a newly discovered one if [baseUrl]
         * is not available
         */
        private suspend fun <T> requestWithBaseUrlOrThrow(
            uniqueRequestIdentifier: String,
            allowedStatusCodes: List<HttpStatusCode> = listOf(HttpStatusCode.OK),
            parser: suspend HttpResponse.() -> T,
            requestBuilder: HttpRequestBuilder.() -> Unit
        ): T {
            // Ensures a base URL before the request is built. A discovery failure propagates to
            // the caller as an exception.
            val currentBaseUrl = currentBaseUrlOrDiscoverNewOrThrow()

            return httpClient.request {
                // Order matters: the base URL must be set before the version segment is appended,
                // and both before `requestBuilder`, whose segments follow them.
                url(currentBaseUrl)
                url { appendPathSegments(configuration.apiVersion) }
                attributes.put(uniqueRequestIdentifierKey, uniqueRequestIdentifier)
                requestBuilder()
            }.parseResultIfStatusAllowedOrThrow(
                uniqueRequestIdentifier = uniqueRequestIdentifier,
                allowedStatusCodes = allowedStatusCodes,
                parser = parser
            )
        }

        private suspend fun <T> HttpResponse.parseResultIfStatusAllowedOrThrow(
            uniqueRequestIdentifier: String,
            allowedStatusCodes: List<HttpStatusCode> = listOf(HttpStatusCode.OK),
            parser: (suspend HttpResponse.() -> T)
        ): T {
            // A status outside the list throws `InvalidResponse` carrying the body text. The
            // parser is called only for allowed statuses and reads the body itself.
            return if (status in allowedStatusCodes) {
                parser()
            } else {
                throw Error.InvalidResponse(
                    requestIdentifier = uniqueRequestIdentifier,
                    responseStatusCode = status.value,
                    receivedData = bodyAsText()
                )
            }
        }

        /**
         * Returns data representing this [Audials.Client], which can be used to re-initialize later
         */
        fun toPersistableData(): PersistableData {
            // The creation instant is cut to milliseconds and stored as epoch millis, e.g. 1.5 ms
            // past a second becomes 1 ms. Without a session, both `session` and
            // `sessionCreationDate` are null.
            return PersistableData(
                userID = clientUuid.toString(),
                session = sessionAndExpiry?.first,
                sessionCreationDate = sessionAndExpiry?.second
                    ?.truncatedTo(ChronoUnit.MILLIS)
                    ?.toEpochMilli()
            )
        }

        /**
         * Closes [Audials.Client]
         */
        override fun close() {
            LCCLog.log(
                LogMessage(
                    "Audials",
                    LogLevel.Verbose,
                    { "close()" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            // Closes the HTTP client first, so requests made after `close()` fail. Then it cancels
            // this client's job, stopping pending delegate notifications and any other coroutines
            // launched on it.
            httpClient.close()
            cancel("close()")
        }
    }
}

val uniqueRequestIdentifierKey = AttributeKey<String>("Audials.UniqueRequestIdentifier")

/**
 * Lowercases the locale's country code, so Locale.GERMANY gives "de".
 */
val Locale.location
    get() =
        this.country.lowercase()

val Audials.Client.location
    get() =
        this.locale.location

/**
 * Returns null unless both fields are set; a timestamp of 1000 restores as one second after the
 * epoch.
 */
val Audials.PersistableData.restoredSessionPair
    get() : Pair<Session, Instant>? =
        if (this.session != null && this.sessionCreationDate != null) {
            Pair(
                this.session,
                Instant.ofEpochMilli(this.sessionCreationDate),
            )
        } else null

fun Throwable.toAudialsError(uniqueRequestIdentifier: String): Audials.Error {
    // Cancellation is propagated rather than wrapped
    if (this is CancellationException) {
        throw this
    }

    return when (this) {
        is Audials.Error -> {
            // Already-converted errors come back unchanged, so converting twice never nests them.
            this
        }

        is IOException -> {
            Audials.Error.Network(
                requestIdentifier = uniqueRequestIdentifier,
                ioException = this,
            )
        }

        else -> {
            Audials.Error.RequestFailed(
                requestIdentifier = uniqueRequestIdentifier,
                cause = this,
            )
        }
    }
}
