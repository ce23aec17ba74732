/*
 * Wraps an HttpClient and an AuthenticationManager into one connector that sends MBB requests,
 * runs the secure PIN flows and keeps two cached remote values: the user's secure PIN version and
 * the system operation list. Each cached value lives in a Loadable.Proxy whose loader sends a
 * request. It starts from any PersistableData passed in, and every change is reported back through
 * persistenceDelegate as a fresh snapshot. The secure PIN flows chain callbacks: a preparation
 * request is sent first, and its Success result (a challenge or auth info) is cast and fed into
 * the follow-up request. Any Failure is handed straight to the caller. Login, logout and reading
 * authError call reset() first, which clears the push token and cancels both proxies. dispose()
 * removes the observers and cancels the connector's coroutine job.
 */
package technology.cariad.cat.mbb

import android.content.Context
import android.net.Uri
import android.os.Bundle
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.performRequest
import technology.cariad.cat.httpclient.performRequestWithCallback
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.asMBBError
import technology.cariad.cat.mbb.exceptions.asMBBResult
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MBBPushNotificationManager
import technology.cariad.cat.mbb.push.PushNotificationDeviceToken
import technology.cariad.cat.mbb.rolesandrights.CheckIfSecurePINExistsRequest
import technology.cariad.cat.mbb.rolesandrights.CompleteSecurePINV2AuthenticationRequest
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.PrepareSecurePINV2AuthenticationRequest
import technology.cariad.cat.mbb.rolesandrights.PrepareTransmissionV2Request
import technology.cariad.cat.mbb.rolesandrights.RestoreSecurePINV2Request
import technology.cariad.cat.mbb.rolesandrights.SecurePINTransmissionChallengeResponseV2
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.mbb.rolesandrights.SecurityPINAuthInfo
import technology.cariad.cat.mbb.rolesandrights.SecurityPINVersion
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.mbb.rolesandrights.SystemOperationListRequest
import technology.cariad.cat.mbb.rolesandrights.UpdateSecurePINV2Request
import technology.cariad.cat.mbb.rolesandrights.ValidateSecurePINV2Request
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.AuthenticationParameters
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.observing.CancellableError
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.resetAsync
import technology.cariad.cat.observing.createProxy
import technology.cariad.cat.observing.decodeLoadableResultLoadedAtFirst
import technology.cariad.cat.observing.decodeLoadableResultWithInstantiator
import technology.cariad.cat.observing.encodeLoadableResult
import technology.cariad.cat.observing.handleResultAsync
import technology.cariad.cat.observing.observe
import technology.cariad.cat.observing.observeResult
import technology.cariad.cat.observing.removeObserver
import technology.cariad.cat.observing.result
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.optString
import technology.cariad.cat.utility.extensions.putInstant
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Composes MBB requests and tracks the state of remote entities (like the Secure PIN version packaged
 * as a [Loadable]).
 *
 * For custom requests, check out [sendRequest].
 *
 * @property falBaseUrl The base URI for `FAL` requests.
 * @property malBaseUrl The base URI for `MAL` requests.
 * @property useInvocationUrls If `true`, secure PIN authentication requires the roles authorization
 * operations to be present in the operation list.
 *
 * @property pendingActionRetryOptions The retry options used for pending actions.
 *
 * @property persistenceDelegate An optional closure you may set in order to remember data between successive
 * launches. To restore the last state, use [persistableData].
 */
class MBBConnector(
    val httpClient: HttpClient,
    val authenticationManager: AuthenticationManager,
    val locale: Locale,
    val falBaseUrl: Uri,
    val malBaseUrl: Uri,
    val useInvocationUrls: Boolean,
    val pendingActionRetryOptions: Set<PendingActionCoordinator.RetryOption>,
    private val persistenceDelegate: ((data: PersistableData) -> Unit)?,
    persistableData: MBBConnector.PersistableData?,
    private val keychain: Keychain,
    private val keychainKeyPrefix: String?,
    val deviceId: String?,
    val blockedServices: Set<ServiceId>
) : CoroutineScope {

    /**
     * Convenience constructor that only builds the Keychain from the Android Context and forwards
     * every other argument to the primary constructor. Its defaults are the device locale, no
     * invocation-URL check, the default retry option, no persistence, no key prefix, no device id
     * and no blocked services.
     */
    constructor(
        context: Context,
        httpClient: HttpClient,
        authenticationManager: AuthenticationManager,
        locale: Locale = Locale.getDefault(),
        falBaseUrl: Uri,
        malBaseUrl: Uri,
        useInvocationUrls: Boolean = false,
        pendingActionRetryOptions: Set<PendingActionCoordinator.RetryOption> = setOf(PendingActionCoordinator.RetryOption.first),
        persistenceDelegate: ((PersistableData) -> Unit)? = null,
        persistableData: MBBConnector.PersistableData? = null,
        keychainKeyPrefix: String? = null,
        deviceId: String? = null,
        blockedServices: Set<ServiceId> = emptySet(),

    ) : this(
        httpClient,
        authenticationManager,
        locale,
        falBaseUrl,
        malBaseUrl,
        useInvocationUrls,
        pendingActionRetryOptions,
        persistenceDelegate,
        persistableData,
        Keychain.createKeychain(context),
        keychainKeyPrefix,
        deviceId,
        blockedServices,
    )

    /**
     * SupervisorJob child of WorkerScope.job, so one failing coroutine launched here does not
     * cancel its siblings. dispose() cancels it, and after that any launch on this connector, such
     * as the one in restoreSecurePIN, is cancelled before its body runs.
     */
    private val job: CompletableJob = SupervisorJob(WorkerScope.job)
    /**
     * Holds the user's secure PIN version. Its loader sends CheckIfSecurePINExistsRequest,
     * restoreSecurePIN writes V2 into it directly, and reset() cancels it.
     */
    private val securePinVersionProxy: Loadable.Proxy<SecurityPINVersion?, MBBError>
    /**
     * Holds the system operation list, loaded through getSystemOperationList.
     */
    private val systemOperationListProxy: Loadable.Proxy<SystemOperationList, MBBError>

    /**
     * One shared listener for both loadables. It ignores the result it receives and pushes a full
     * snapshot of both values. It is kept in a field so that dispose() can remove the very same
     * function reference.
     */
    private val loadablesListener: (LoadableResult<*>?) -> Unit =
        { loadableResult -> notifyPersistenceDelegate() }

    /**
     * The job is added last, so it replaces WorkerScope's own job in the combined context and
     * every launch in this class runs under this connector's job.
     */
    override val coroutineContext: CoroutineContext =
        WorkerScope.coroutineContext + CoroutineName("MBBConnector") + job

    /**
     * Snapshot of the two cached loadable results. A null field means nothing was loaded or
     * restored for that value.
     */
    class PersistableData(
        val userSecurePINVersion: LoadableResult<SecurityPINVersion?>?,
        val systemOperationList: LoadableResult<SystemOperationList>?
    ) : JSONSerializable {
        /**
         * Writes serializedVersion = SerializationVersion (1), then a securityPINVersion object
         * holding value {name} and loadedAt. The whole object is omitted when there is no result,
         * and value is omitted when the loaded version is null. The systemOperationList result is
         * encoded last. The cast assumes the PIN loadable only ever holds a SecurityPINVersion or
         * null, which the proxy loader guarantees.
         */
        override fun serialize(): JSONObject {
            return JSONObject()
                .putInteger(SerializationVersion, "serializedVersion")
                .putObjectOmitNull(
                    userSecurePINVersion?.let { userSecurePINVersion ->
                        JSONObject()
                            .putObjectOmitNull(
                                userSecurePINVersion.value?.let { securityPINVersion ->
                                    JSONObject()
                                        .putStringOmitNull(
                                            securityPINVersion.name,
                                            "name"
                                        )
                                },
                                "value"
                            )
                            .putInstant(userSecurePINVersion.loadedAt, "loadedAt")
                    },
                    "securityPINVersion"
                )
                .encodeLoadableResult(systemOperationList, "systemOperationList")
        }

        /**
         * Equality compares both loadable results, which keeps it consistent with hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PersistableData) return false

            if (userSecurePINVersion != other.userSecurePINVersion) return false
            if (systemOperationList != other.systemOperationList) return false

            return true
        }

        /**
         * Standard 31-multiplier combination in which a null field counts as 0. For example, both
         * fields null gives 31 * 0 + 0 = 0.
         */
        override fun hashCode(): Int {
            var result = userSecurePINVersion?.hashCode() ?: 0
            result = 31 * result + (systemOperationList?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PersistableData(userSecurePINVersion=${userSecurePINVersion}, systemOperationList=${systemOperationList})"
        }

        /**
         * The companion object doubles as the JSONInstantiator, so the type itself can be handed
         * to decoders that need one.
         */
        companion object : JSONInstantiator<PersistableData> {
            @Suppress("LocalVariableName")
            override fun fromJson(jsonObject: JSONObject): PersistableData {
                // Reads the version stored by serialize().
                val V = jsonObject.getIntPath("serializedVersion")
                // Any version other than SerializationVersion is rejected as a whole rather than
                // partly decoded. Stored data with version 2, for example, throws a JSONException
                // with "Expected 1, found = 2."
                if (V != SerializationVersion) {
                    throw JSONException("Invalid version of PersistableData has been tried to decode. Expected $SerializationVersion, found = $V.")
                }

                return PersistableData(
                    jsonObject.decodeLoadableResultLoadedAtFirst("securityPINVersion") { securityPinJson ->
                        securityPinJson.optString("name")?.let {
                            // An absent name yields a null value. A name that matches no enum
                            // constant makes valueOf throw IllegalArgumentException, so decoding
                            // fails.
                            SecurityPINVersion.valueOf(it)
                        }
                    },

                    jsonObject.decodeLoadableResultWithInstantiator(
                        SystemOperationList,
                        "systemOperationList"
                    )
                )
            }
        }
    }

    /**
     * The URL format used for push notification registration, carrying a base URI.
     */
    sealed class URLFormat {
        /**
         * Base URI used when building push registration URLs for this format.
         */
        abstract val baseUri: Uri

        /** Format based on a `MAL` base URI. */
        internal data class Mal(override val baseUri: Uri) : URLFormat()
    }

    /**
     * Created on first access. Because reset() and dispose() both touch it, calling either one
     * creates the manager if it does not exist yet.
     */
    val pushNotificationManager: MBBPushNotificationManager by lazy { MBBPushNotificationManager(this) }

    /**
     * The proxies are assigned before the observers are registered, because the Loadable getters
     * dereference the proxies and would fail on an unassigned field.
     */
    init {
        // Seeded with the persisted result, so a previous value is available without a network
        // round trip.
        securePinVersionProxy = createProxy<SecurityPINVersion?, MBBError>(persistableData?.userSecurePINVersion) { resultHandler ->
            sendRequest(CheckIfSecurePINExistsRequest(this)) { result ->

                resultHandler(
                    when (result) {
                        is Success -> {
                            // A successful CheckIfSecurePINExistsRequest is expected to deliver a
                            // CheckIfDefinedResponse.
                            val response = result.result
                            // An undefined PIN becomes Success(null) rather than a Failure. Later,
                            // getSecurePINVersion treats null as not yet known and
                            // authorizeOperation reports SecurePinError.Required.
                            Success(if (response.defined) response.version else null)
                        }

                        is Failure -> Failure(result.error)
                    }
                )
            }
        }

        // Seeded from persisted data like the PIN proxy; loading reuses getSystemOperationList.
        systemOperationListProxy =
            createProxy<SystemOperationList, MBBError>(persistableData?.systemOperationList) { resultHandler ->
                getSystemOperationList(resultHandler)
            }

        // Every change to either loadable triggers notifyPersistenceDelegate with a fresh
        // snapshot.
        userSecurePINVersionProxyValue.getValueNotifier().observe(notifyScope = WorkerScope,
            observer = loadablesListener
        )

        systemOperationListProxyValue.getValueNotifier().observe(notifyScope = WorkerScope,
            observer = loadablesListener
        )
    }

    /**
     * A snapshot of the data the connector wants to save between successive launches.
     */
    val persistableData: PersistableData
        get() {
            // Built anew on each read from the current results, either of which may be null.
            return PersistableData(
                userSecurePINVersionProxyValue.result(),
                systemOperationListProxyValue.result()
            )
        }

    /**
     * Loadable value describing the secure PIN version of the user.
     *
     * @see SecurityPINVersion
     */
    val userSecurePINVersionProxyValue: Loadable<SecurityPINVersion?, MBBError>
        get() {
            return securePinVersionProxy.loadable
        }

    /**
     * Loadable value describing the list of valid operations of the currently
     * authenticated user.
     *
     * @see SystemOperationList
     */
    val systemOperationListProxyValue: Loadable<SystemOperationList, MBBError>
        get() {
            return systemOperationListProxy.loadable
        }

    /**
     * Read-only access to the session token held by the [authenticationManager].
     */
    val sessionToken: String?
        get() {
            // Reads the client id from the authentication manager on every access; nothing is
            // cached in the connector.
            return authenticationManager.getClientId()
        }

    /**
     * The environment segment of the FNS push subscription path
     * ("subscriptions/{environment}/{clientId}/{token}"). AppInformation carries none, so the app
     * sets it before push tokens are registered.
     */
    @Volatile
    var fnsEnvironment: String? = null

    /**
     * The user identifier currently linked with this session.
     */
    val userIdentifier: String?
        get() = authenticationManager.getSerializedCredentials()

    /**
     * Determine if the user is currently logged into this connector.
     */
    val isLoggedIn: Boolean
        get() {
            // Only checks whether the authentication manager holds a refresh token; no request is
            // made.
            return authenticationManager.hasRefreshToken()
        }

    /**
     * Resets the connector, clears the session and reports the error of clearing it, if any.
     */
    val authError: MBBError?
        get() {
            // Reading this property has side effects: it resets the connector and clears the
            // session every time it is read, so reading it twice clears the session twice.
            reset()

            val error = authenticationManager.clearSession()

            // Null when clearing the session reported no error.
            return error?.asMBBError()
        }

    /**
     * Restores the secure PIN on the backend. On success the secure PIN version is set to
     * [SecurityPINVersion.V2].
     *
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda containing the error of the request, or `null` on success
     *
     * @see [CompletionHandler]
     */
    fun restoreSecurePIN(
        securePIN: String,
        handler: CompletionHandler? = WorkerHandler,
        completion: (error: MBBError?) -> Unit
    ) {
        // The restore request carries the plain secure PIN.
        val request = RestoreSecurePINV2Request(this, securePIN)

        // The callback is typed MBBError?, so T resolves to an error-or-null outcome rather than a
        // Result.
        performRequest(request, handler) { error: MBBError? ->
            launch {
                // On success the cached version is set to V2 locally, without sending another
                // CheckIfSecurePINExistsRequest. Through loadablesListener, this write also
                // reaches the persistence delegate.
                if (error == null) {
                    securePinVersionProxy.write(SecurityPINVersion.V2)
                }

                // The completion is posted only after the write, so a caller reading the PIN
                // version inside it already sees V2. On failure the cached version is left
                // untouched.
                postOnFunction(handler) {
                    completion.invoke(error)
                }
            }
        }
    }

    /**
     * Performs a [Request] with the connector's [HttpClient].
     *
     * @param request the request to perform
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the outcome of the request.
     *
     * @see [CompletionHandler]
     */
    fun performRequest(
        request: Request<*, *, *>,
        handler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit
    ) {
        // Only the outcome is delivered: the request's error, or null on success.
        httpClient.performRequestWithCallback(request, handler) { completion(it.getErrorOrNull() as MBBError?) }
    }

    /**
     * Resets the connector and authenticates with the given id-token on the [authenticationManager].
     *
     * @param idToken The id-token that was fetched independently.
     * @param clientName The client name passed to the authentication.
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda containing the error of the login, or `null` on success
     *
     * @see [CompletionHandler]
     */
    fun loginWithIdToken(
        idToken: String,
        clientName: String,
        handler: CompletionHandler? = WorkerHandler,
        completion: (error: MBBError?) -> Unit
    ) {
        // Reset runs before authenticating, so the push token and cached loadables of any earlier
        // session are discarded before the new identity is used.
        reset()

        // Authenticates with the id token and the manager's own oAuthScope. Any MBBAuthError is
        // mapped to an MBBError, and null passes through as success.
        authenticationManager.authenticate(
            AuthenticationParameters.IdToken(
                idToken,
                authenticationManager.oAuthScope
            ),
            clientName,
            handler
        ) { error: MBBAuthError? ->

            completion.invoke(error?.asMBBError())
        }
    }

    /**
     * Revokes the authentication token.
     *
     * The connector is always reset, independently of whether the call succeeds.
     *
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda containing the error of the revocation, or `null` on success
     *
     * @see [CompletionHandler]
     */
    fun logout(
        handler: CompletionHandler? = WorkerHandler,
        completion: (error: MBBError?) -> Unit
    ) {
        // Reset runs before the revocation call, so local state is cleared even when the
        // revocation fails.
        reset()

        // Only the revocation error is reported; the reset has already happened at this point.
        authenticationManager.revokeToken(handler) { error: MBBAuthError? ->
            completion.invoke(error?.asMBBError())
        }
    }

    /**
     * Deregisters the push token for the given [urlFormat] via the [pushNotificationManager].
     *
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the result.
     *
     * @see [CompletionHandler]
     */
    fun registerUrlFormat(
        urlFormat: URLFormat,
        handler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit
    ) {
        // Passes the format, handler and completion straight to the push notification manager.
        this@MBBConnector.pushNotificationManager.fnsDeregisterPushToken(urlFormat, handler, completion)
    }

    /**
     * Creates a secure PIN on the backend after preparing the transmission.
     *
     * @param securePIN The secure PIN to create.
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the result.
     *
     * @see [CompletionHandler]
     */
    fun createSecurePIN(
        securePIN: String,
        handler: CompletionHandler? = WorkerHandler,
        completion: (Result<*, MBBError>) -> Unit
    ) {
        // Two steps: the transmission is prepared first, and its result decides whether the create
        // request is sent at all.
        prepareTransmission { result: Result<*, MBBError> ->

            onCreateSecurePINPrepared(
                securePIN,
                handler,
                completion,
                result
            )
        }
    }

    /**
     * Stops observing the loadables, resets the push notification manager, shuts down the
     * authentication manager and cancels the connector's job.
     */
    fun dispose() {
        // The observers are removed first, so the cancellations and resets that follow no longer
        // trigger persistence callbacks.
        userSecurePINVersionProxyValue.getValueNotifier().observers.removeObserver(loadablesListener)
        systemOperationListProxyValue.getValueNotifier().observers.removeObserver(loadablesListener)
        // Resetting the push manager also creates it if it was never accessed, since the property
        // is lazy.
        pushNotificationManager.reset()
        authenticationManager.shutdown()

        // Cancelled last. Coroutines launched afterwards on this connector do not run, so a
        // restoreSecurePIN completion still pending at that point is never delivered.
        job.cancel()
    }

    /**
     * Changes the secure PIN on the backend after preparing the transmission.
     *
     * @param oldSecurePIN The secure PIN used prior to this operation.
     * @param newSecurePIN The new secure PIN.
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the result.
     *
     * @see [CompletionHandler]
     */
    fun changeSecurePIN(
        oldSecurePIN: String,
        newSecurePIN: String,
        handler: CompletionHandler? = WorkerHandler,
        completion: (Result<*, MBBError>) -> Unit
    ) {
        // The helper takes the new PIN before the old one, in the reverse order of this method's
        // parameters.
        prepareTransmission { result: Result<*, MBBError> ->

            onChangeSecurePINPrepared(
                newSecurePIN,
                oldSecurePIN,
                handler,
                completion,
                result
            )
        }
    }

    /**
     * Validates the secure PIN on the backend after preparing the transmission.
     *
     * @param securePIN The secure PIN to validate.
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the result.
     *
     * @see [CompletionHandler]
     */
    fun validateSecurePIN(
        securePIN: String,
        handler: CompletionHandler? = WorkerHandler,
        completion: (Result<*, MBBError>) -> Unit,
    ) {
        // Same two-step pattern as create and change: the validate request is only built from a
        // successful preparation.
        prepareTransmission(resultHandler = { prepareTransmissionResult ->

            onValidateSecurePINPrepared(
                securePIN,
                handler,
                completion,
                prepareTransmissionResult
            )
        })
    }

    /**
     * Reports the secure PIN version of the user. If no version is known yet, the result of
     * loading it is awaited.
     *
     * @param resultHandler a closure which reports failure to determine the PIN version.
     * @param versionCompletion a closure which receives the PIN version.
     */
    fun getSecurePINVersion(
        resultHandler: (Result<*, MBBError>) -> Unit,
        versionCompletion: (SecurityPINVersion?) -> Unit
    ) {
        // Splits the loadable's result: Success values go to versionCompletion, and Failures are
        // converted and go to resultHandler. A given call reaches only one of the two.
        val callback: (result: Result<*, MBBError>) -> Unit = { result ->
            when (result) {
                is Success -> versionCompletion(result.result as SecurityPINVersion?)

                is Failure -> resultHandler(result.convert<Any?, MBBError>())
            }
        }

        // The current cached result, which is null when nothing has been loaded or restored.
        val completedResult = userSecurePINVersionProxyValue.result()

        // A missing result and a loaded null value (no PIN defined) are treated alike. For
        // example, a cached V2 is answered at once, while a cached null waits for the next result.
        when (completedResult?.value) {
            null -> {
                // Waits for an upcoming result, for example one produced by the proxy's loader or
                // by a write after restoreSecurePIN.
                userSecurePINVersionProxyValue.observeResult(callback)
            }

            else -> {
                // A known version is delivered asynchronously through the same callback, so the
                // caller is never invoked synchronously.
                userSecurePINVersionProxyValue.handleResultAsync(callback)
            }
        }
    }

    /**
     * Get the list of services allowed for the currently logged in user.
     *
     * @param resultHandler lambda receiving the result.
     */
    fun getSystemOperationList(resultHandler: (result: Result<SystemOperationList, MBBError>) -> Unit) {
        // This is also the loader of systemOperationListProxy, so the same request fills the
        // cache.
        sendRequest(SystemOperationListRequest(this), resultHandler)
    }

    private fun notifyPersistenceDelegate() {
        // Called with a snapshot of both loadables. When no delegate was configured, nothing
        // happens.
        persistenceDelegate?.invoke(persistableData)
    }

    private fun reset() {
        // Clearing the push token first prevents a token from the previous session from staying
        // attached to the connector.
        pushNotificationManager.pushToken = null
        // A single LoadingCancelled error is shared by both proxies, so every pending load in both
        // reports the same cancellation.
        val cancelledErrorDuringReset = CancellableError<MBBError>(MBBError.LoadingCancelled())
        // Cancels any load in progress for the PIN version with the shared error.
        securePinVersionProxy.resetAsync(cancelledErrorDuringReset)
        systemOperationListProxy.resetAsync(cancelledErrorDuringReset)
    }

    internal suspend fun <T> performRequestSuspend(request: Request<T, *, MBBError>): Result<T, MBBError> {
        return withContext(Dispatchers.IO) {
            httpClient.performRequest(request)
        }
    }

    /**
     * Lets callers choose the CompletionHandler on which resultHandler runs; the request itself is
     * executed by httpClient.execute.
     */
    fun <T> sendRequestWithHandler(
        request: Request<T, *, *>,
        handler: CompletionHandler?,
        resultHandler: (result: Result<T, MBBError>) -> Unit
    ) {
        @Suppress("UNCHECKED_CAST")
        httpClient.execute(request, handler) { resultHandler(it as Result<T, MBBError>) }
    }

    /**
     * Always delivers on WorkerHandler. The proxy loaders and all the secure PIN preparation steps
     * go through here.
     */
    fun <T> sendRequest(request: Request<T, *, *>, resultHandler: (result: Result<T, MBBError>) -> Unit) {
        sendRequestWithHandler(request, WorkerHandler, resultHandler)
    }

    /**
     * Determines the secure PIN version and, for [SecurityPINVersion.V2], authenticates the
     * `serviceId.operationId` operation with the secure PIN.
     */
    fun authorizeOperation(
        operationList: OperationList,
        securePIN: String,
        serviceId: ServiceId,
        operationId: OperationId,
        resultHandler: (result: Result<*, MBBError>) -> Unit
    ) {
        // The chain is: PIN version, then onSecurePINVersionLoaded, then
        // prepareSecurePINAuthentication, then the complete request. Every step reports its
        // failure to the same resultHandler, so the caller receives exactly one result at the end.
        getSecurePINVersion(resultHandler) { securePINVersion ->

            onSecurePINVersionLoaded(
                resultHandler,
                this,
                operationList,
                securePIN,
                serviceId,
                operationId,
                securePINVersion
            )
        }
    }

    /**
     * Prepares and completes the secure PIN authentication of `serviceId.operationId`.
     *
     * @param operationList The full list of the available operations.
     * @param securePIN The securePIN provided by the user.
     * @param serviceId the services confining the operation to authorize.
     * @param operationId the operation which is requested to be performed.
     * @param resultHandler lambda receiving the result.
     */
    fun prepareSecurePINAuthentication(
        operationList: OperationList,
        securePIN: String,
        serviceId: ServiceId,
        operationId: OperationId,
        resultHandler: (result: Result<*, MBBError>) -> Unit
    ) {
        // This check applies only when useInvocationUrls is true. The operation list must then
        // contain both requestExtAuthV200 and completeExtAuthV200 under rolesAuthorizationV2. If
        // either is missing, the call fails. When useInvocationUrls is false, the list is not
        // checked here at all.
        if (useInvocationUrls
            && !(operationList.containsOperation(
                ServiceId.rolesAuthorizationV2,
                OperationId.requestExtAuthV200
            )
            && operationList.containsOperation(
                ServiceId.rolesAuthorizationV2,
                OperationId.completeExtAuthV200
            ))
        ) {
            // The error carries the requested serviceId and operationId, not the missing
            // roles-authorization operations.
            resultHandler(
                Failure<Any?, MBBError>(
                    MBBError.InsufficientPermissions(
                        ContextualizedErrorContext()
                            .withOperationId(operationId)
                            .withServiceId(serviceId)
                    )
                )
            )
            // Returning here ensures no prepare request is sent after the permission failure.
            return
        }

        // Asks the backend to prepare authentication of serviceId.operationId within the given
        // operation list.
        val request =
            PrepareSecurePINV2AuthenticationRequest(
                this,
                operationList,
                serviceId,
                operationId
            )

        // The prepare result decides whether the complete request is sent.
        sendRequest(request) { prepareResult: Result<*, MBBError> ->

            onSecurePINAuthInfoResult(
                this,
                operationList,
                securePIN,
                resultHandler,
                prepareResult
            )
        }
    }

    /**
     * Requests the transmission challenge ([SecurePINTransmissionChallengeResponseV2]) used by
     * [UpdateSecurePINV2Request] and [ValidateSecurePINV2Request].
     *
     * @param resultHandler lambda receiving the result.
     *
     * @see [PrepareTransmissionV2Request]
     * @see [SecurePINTransmissionChallengeResponseV2]
     * @see [UpdateSecurePINV2Request]
     * @see [ValidateSecurePINV2Request]
     */
    fun prepareTransmission(resultHandler: (result: Result<*, MBBError>) -> Unit) {
        // Its Success result is a SecurePINTransmissionChallengeResponseV2, which the on…Prepared
        // helpers cast.
        sendRequest(PrepareTransmissionV2Request(this), resultHandler)
    }

    /**
     * Manually request a new token for a specific scope and returns it if successful
     *
     * @param scope the scope for which you request the token
     * @param handler the [CompletionHandler] used to deliver the result.
     * @param resultHandler lambda containing the result of the requested token
     *
     * @see [CompletionHandler]
     */
    fun requestToken(
        scope: String,
        handler: CompletionHandler?,
        resultHandler: (Result<*, MBBError>) -> Unit
    ) {
        // The authentication outcome is mapped into the MBB result and error types before it
        // reaches the caller, on the given handler.
        authenticationManager.checkScopeAuthentication(scope, handler) { authenticationResult ->

            resultHandler(authenticationResult.asMBBResult())
        }
    }

    /**
     * Registers a push token with the backend.
     *
     * @param pushToken the token which is registered.
     * @param urlFormat the URL format used for the registration.
     * @param handler the [CompletionHandler] used to deliver the completion.
     * @param completion lambda receiving the result.
     *
     * @see [CompletionHandler]
     */
    fun registerPushToken(
        pushToken: PushNotificationDeviceToken,
        urlFormat: URLFormat,
        handler: CompletionHandler? = WorkerHandler,
        completion: (MBBError?) -> Unit
    ) {
        // Passes everything unchanged to the push notification manager.
        pushNotificationManager.registerPushToken(pushToken, urlFormat, handler, completion)
    }

    /**
     * The only call site shown passes this as connector.
     */
    private fun onSecurePINAuthInfoResult(
        connector: MBBConnector,
        operationList: OperationList,
        securePIN: String,
        resultHandler: (result: Result<*, MBBError>) -> Unit,
        prepareResult: Result<*, MBBError>
    ) {
        when (prepareResult) {
            is Success -> {
                // A successful prepare is expected to carry a SecurityPINAuthInfo, which is sent
                // together with the plain PIN and the operation list to finish authentication.
                connector.sendRequest(
                    CompleteSecurePINV2AuthenticationRequest(
                        connector,
                        operationList,
                        securePIN,
                        prepareResult.result as SecurityPINAuthInfo
                    ),
                    resultHandler
                )
            }

            is Failure -> {
                // The prepare failure is converted and reported, and the complete request is never
                // sent.
                resultHandler(
                    prepareResult.convert<Any?, MBBError>()
                )
            }
        }
    }

    /**
     * Chooses the next step from the user's PIN version. Only V2 leads to a network request.
     */
    private fun onSecurePINVersionLoaded(
        resultHandler: (Result<*, MBBError>) -> Unit,
        connector: MBBConnector,
        operationList: OperationList,
        securePIN: String,
        serviceId: ServiceId,
        operationId: OperationId,
        securePINVersion: SecurityPINVersion?
    ) {
        when (securePINVersion) {
            // No known PIN version means the user has no secure PIN, so the operation fails with
            // SecurePinError.Required.
            null -> {
                resultHandler(
                    Failure<Any?, MBBError>(
                        MBBError
                            .SecurePin(
                                SecurePinError.Required(ContextualizedErrorContext())
                            )
                    )
                )
            }

            // A V1 PIN is rejected outright with V1NoLongerSupported; no request is sent.
            SecurityPINVersion.V1 -> {
                resultHandler(
                    Failure<Any?, MBBError>(
                        MBBError
                            .SecurePin(
                                SecurePinError.V1NoLongerSupported(ContextualizedErrorContext())
                            )
                    )
                )
            }

            // Only V2 proceeds to the invocation-URL check and the prepare/complete requests.
            SecurityPINVersion.V2 -> {
                connector.prepareSecurePINAuthentication(
                    operationList,
                    securePIN,
                    serviceId,
                    operationId,
                    resultHandler
                )
            }
        }
    }

    /**
     * Turns a successful transmission preparation into the validate request; otherwise it forwards
     * the error.
     */
    private fun onValidateSecurePINPrepared(
        securePIN: String,
        handler: CompletionHandler?,
        completion: (Result<*, MBBError>) -> Unit,
        prepareTransmissionResult: Result<*, MBBError>
    ) {
        when (prepareTransmissionResult) {
            is Success -> {
                // The preparation's Success value is cast to the challenge that the validate
                // request needs.
                sendRequestWithHandler(
                    ValidateSecurePINV2Request(
                        this,
                        securePIN,
                        prepareTransmissionResult.result as SecurePINTransmissionChallengeResponseV2
                    ),
                    handler,
                    completion
                )
            }

            is Failure -> {
                // The preparation failure is handed to deliverFailure with the caller's handler, so
                // the caller's completion reports it and the validate request is never sent.
                deliverFailure<Any?, MBBError>(prepareTransmissionResult.error, handler, completion)
            }
        }
    }

    /**
     * Same pattern as validation, with the update request carrying both PINs.
     */
    private fun onChangeSecurePINPrepared(
        newSecurePIN: String,
        oldSecurePIN: String,
        handler: CompletionHandler?,
        completion: (Result<*, MBBError>) -> Unit,
        prepareTransmissionResult: Result<*, MBBError>
    ) {
        when (prepareTransmissionResult) {
            is Success -> {
                // The update request takes the new PIN before the old one, followed by the
                // challenge from the preparation step.
                sendRequestWithHandler(
                    UpdateSecurePINV2Request(
                        this,
                        newSecurePIN,
                        oldSecurePIN,
                        prepareTransmissionResult.result as SecurePINTransmissionChallengeResponseV2,
                    ),
                    handler,
                    completion
                )
            }

            is Failure -> {
                // The preparation failure goes through postFailure; no update request is sent.
                deliverFailure<Any?, MBBError>(prepareTransmissionResult.error, handler, completion)
            }
        }
    }

    /**
     * Handles the preparation result for creating a PIN.
     */
    private fun onCreateSecurePINPrepared(
        securePIN: String,
        handler: CompletionHandler?,
        completion: (Result<*, MBBError>) -> Unit,
        prepareTransmissionResult: Result<*, MBBError>
    ) {
        when (prepareTransmissionResult) {
            is Success -> {
                // The update request is built with only the new PIN; the old PIN and the challenge
                // arguments are both null.
                sendRequestWithHandler(
                    UpdateSecurePINV2Request(
                        this,
                        securePIN,
                        null,
                        null
                    ),
                    handler,
                    completion
                )
            }

            is Failure -> {
                // The preparation failure goes through postFailure, and nothing is created.
                deliverFailure<Any?, MBBError>(prepareTransmissionResult.error, handler, completion)
            }
        }
    }

    companion object {
        /**
         * Written by PersistableData.serialize and required by fromJSON. Changing it makes all
         * previously stored data fail to decode.
         */
        const val SerializationVersion = 1

        /**
         * Parses a push notification [Bundle] into an [MBBPushNotification], taking the
         * [blockedServices] into account.
         *
         * @param notificationBundle The [Bundle] holding notification data.
         *
         * @see MBBPushNotification
         */
        fun parsePushNotification(
            notificationBundle: Bundle,
            blockedServices: Set<ServiceId> = emptySet()
        ): MBBPushNotification<*>? {
            // Needs no connector instance. blockedServices is passed through to the push
            // notification manager's parser, which gives null for a bundle of no known service.
            return MBBPushNotificationManager.createPushNotification(
                notificationBundle,
                blockedServices
            )
        }
    }
}
