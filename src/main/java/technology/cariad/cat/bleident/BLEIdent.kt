/*
 * Keeps a user's BLE access data in sync with a backend: whether the user has agreed, and
 * per-vehicle BLE information built from DDA data. Two proxies hold these as loadables, seeded
 * from earlier persisted data and reloaded through checkAgreement and loadBLEInformation. Every
 * new result on either loadable makes the connector build a fresh PersistableData snapshot and
 * pass it to the persistence delegate. Agreement and key requests go through the authentication
 * manager's HTTP client. A generated client key pair is stored in the keychain together with the
 * clientID and userID it was created for. PersistableData turns both results into version-1 JSON
 * and reads them back.
 */
package technology.cariad.cat.bleident

import android.content.Context
import android.net.Uri
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.performEmptyResultRequest
import technology.cariad.cat.httpclient.performRequest
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.MBBAuthProvider
import technology.cariad.cat.observing.CancellableError
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.cancelLoadable
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.result
import technology.cariad.cat.observing.value
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.observing.toLoadingResult
import technology.cariad.cat.observing.decodeLoadableResult
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.*
import technology.cariad.cat.utility.extensions.*
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.persistence.PersistenceDelegate
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpError

/**
 * Serves as the namespace for the connector, its error types, the persisted state and the key pair
 * contracts.
 */
open class BLEIdent {
    /**
     * Only the parameters are stored here; persistableData is used solely to seed the two proxies
     * and is not kept as a field.
     */
    class Connector(
        private val keychain: Keychain,
        val authenticationManager: AuthenticationManager,
        val baseUrl: Uri,
        private val keyPairProvider: KeyPairProvider,
        val keychainKey: String,
        private val persistenceDelegate: PersistenceDelegate<PersistableData>?,
        persistableData: PersistableData?,
    ) : CoroutineScope {
        /**
         * All connector work, including the two result collectors started in init, runs in this
         * shared worker scope, and coroutineContext hands it out to callers using the connector as
         * a CoroutineScope.
         */
        private val scope = WorkerScope

        /**
         * Starts from the persisted agreement result if there is one; the loader lambda turns
         * checkAgreement's Result into a loading result for the context the proxy supplies.
         */
        private val agreementProxy = createBiProxy<Boolean, Error>(
            result = persistableData?.agreement
        ) { context -> checkAgreement().toLoadingResult(context) }

        /**
         * Same pattern as agreementProxy, but its loader is loadBLEInformation, which also reads
         * this proxy's current value to fall back on.
         */
        private val bleInformationProxy = createBiProxy<Map<String, BLEInformationState>, Error>(
            result = persistableData?.bleInformation
        ) { context -> loadBLEInformation().toLoadingResult(context) }

        /**
         * Ignores the emitted result and rebuilds the whole snapshot from both loadables, so the
         * delegate always receives agreement and bleInformation together.
         */
        private val onChange = { _: LoadableResult<*>? -> notifyPersistableDataChanged() }

        /**
         * Must stay below the proxy declarations: the agreement and bleInformation getters read
         * the proxies, which would still be null if init ran before their initializers. Each
         * collector keeps running in the worker scope for as long as its flow emits.
         */
        init {
            scope.launch {
                agreement.resultFlow.collect(onChange)
            }

            scope.launch {
                bleInformation.resultFlow.collect(onChange)
            }
        }

        /**
         * Convenience constructor that derives the keychain from an Android Context and passes
         * everything else through unchanged.
         */
        constructor(
            context: Context,
            authenticationManager: AuthenticationManager,
            baseUrl: Uri,
            keyPairProvider: KeyPairProvider,
            keychainKey: String,
            persistenceDelegate: PersistenceDelegate<PersistableData>?,
            persistableData: PersistableData?
        ) : this(
            keychain = Keychain.createKeychain(context),
            authenticationManager = authenticationManager,
            baseUrl = baseUrl,
            keyPairProvider = keyPairProvider,
            keychainKey = keychainKey,
            persistenceDelegate = persistenceDelegate,
            persistableData = persistableData
        )

        /**
         * Created on first access and then reused for the lifetime of the connector.
         */
        val authProvider: MBBAuthProvider by lazy { MBBAuthProvider(authenticationManager = authenticationManager) }

        override val coroutineContext: CoroutineContext
            get() = scope.coroutineContext

        val agreement: Loadable<Boolean, Error>
            get() = agreementProxy.loadable

        val bleInformation: Loadable<Map<String, BLEInformationState>, Error>
            get() = bleInformationProxy.loadable

        /**
         * Throws IllegalStateException after logging if no user is logged in, so callers such as
         * generateAndUploadKey fail rather than sending a null ID.
         */
        val clientId: String
            get() {
                return authenticationManager.getClientId() ?: run {
                    L.logError(moduleName) {
                        "clientID: BLEIdent service is used before any user was logged into MBB!"
                    }
                    throw IllegalStateException("BLEIdent service is used before any user was logged into MBB!")
                }
            }

        /**
         * Same contract as clientId: a logged error followed by IllegalStateException when the
         * authentication manager has no userId.
         */
        val userId: String
            get() {
                return authenticationManager.userId ?: run {
                    L.logError(moduleName) {
                        "userID: BLEIdent service is used before any user was logged into MBB!"
                    }
                    throw IllegalStateException("BLEIdent service is used before any user was logged into MBB!")
                }
            }

        /**
         * Unlike clientId and userId, this returns null instead of throwing when no one is logged
         * in or nothing is stored. Reading it has a side effect: if the stored pair was written
         * for another clientID or userID, say "a" while the current one is "b", the pair is
         * deleted from the keychain and null is returned.
         */
        val validKeyPair: KeyPair?
            get() {
                val clientId = authenticationManager.getClientId() ?: run {
                    return null
                }

                val userId = authenticationManager.userId ?: run {
                    return null
                }

                val storedKeyPair = ClientKeyPair.readFromKeychain(
                    keychain = keychain,
                    keyPairProvider = keyPairProvider,
                    key = keychainKey,
                ) ?: run {
                    return null
                }

                val clientIdChanged = storedKeyPair.clientID != clientId
                val userIdChanged = storedKeyPair.userID != userId

                if (clientIdChanged || userIdChanged) {
                    L.logInfo(moduleName) {
                        "keyPair: Either clientID ($clientIdChanged) or userID ($userIdChanged) has changed. -> Deleting stored keyPair"
                    }

                    ClientKeyPair.deleteFromKeychain(keychain, keychainKey)

                    return null
                }

                return storedKeyPair.keyPair
            }

        /**
         * Built anew on every read from the loadables' current results, so it reflects whatever
         * state the proxies hold at that moment.
         */
        val persistableData: PersistableData
            get() {
                return PersistableData(
                    agreement = agreement.result(),
                    bleInformation = bleInformation.result(),
                )
            }

        /**
         * Does nothing when no persistence delegate was supplied.
         */
        fun notifyPersistableDataChanged() {
            persistenceDelegate?.invoke(persistableData)
        }

        /**
         * For calls that return no body; the outcome is either null or an Error.
         */
        private suspend fun sendRequest(request: Request<*>): Error? =
            authenticationManager.httpClient.performEmptyResultRequest(request)

        /**
         * Returns the request's parsed result as Any?, so each caller casts it to the Result type
         * its request produces.
         */
        private suspend fun sendAuthorizedRequest(request: Request<*>): Any? =
            authenticationManager.httpClient.performRequest(request)

        /**
         * Both proxies are cancelled with the same LoadingCancelled error wrapped in
         * CancellableError.
         */
        suspend fun reset() {
            val cancelationError = CancellableError<Error>(Error.LoadingCancelled())

            agreementProxy.cancelLoadable(cancelationError)
            bleInformationProxy.cancelLoadable(cancelationError)
        }

        /**
         * On a request error the agreement proxy is left unchanged. On success it writes false and
         * then suspends until bleInformation has a result, so the method returns only once that
         * loadable has settled.
         */
        suspend fun revokeAgreement(): Error? {
            val request = RevokeAgreementRequest(connector = this)
            val error = sendRequest(request)

            error?.let { return it }

            agreementProxy.write(false)

            bleInformation.suspendForResult()

            return null
        }

        /**
         * Steps run in order: provide the pair, upload its public key, then store it. The pair is
         * written to the keychain only after the upload succeeds, so a failed upload leaves any
         * earlier stored pair in place.
         */
        suspend fun generateAndUploadKey(): Error? {
            val keyPair = when (val result = keyPairProvider.provideKeyPair()) {
                is Success -> result.result
                is Failure -> return Error.Other(result.error)
            }

            val request = PublicKeyUploadRequest(connector = this, publicKeyData = keyPair.publicKey)
            val requestError = sendRequest(request)

            requestError?.let {
                return it
            }

            // Store the clientID & userID together with the key pair, so that validKeyPair
            // can check whether the stored key still belongs to the logged-in user
            val writeError = ClientKeyPair(
                clientID = clientId,
                userID = userId,
                keyPair = keyPair,
            ).writeToKeychain(
                keychain = keychain,
                key = keychainKey,
            )

            // Keychain write failures are wrapped as Error.Other, the same way a key provider
            // failure is.
            if (writeError != null) {
                return Error.Other(writeError)
            }

            return null
        }

        /**
         * The agreement is set to true only when the request succeeds; on error the error is
         * returned and the proxy keeps its previous value.
         */
        suspend fun giveAgreement(): Error? {
            val request = GiveAgreementRequest(connector = this)
            val error = sendRequest(request)

            if (error == null) {
                agreementProxy.write(true)
            }

            return error
        }

        /**
         * Used as the agreement proxy's loader; the cast relies on CheckAgreementRequest producing
         * a Result<Boolean, Error>.
         */
        private suspend fun checkAgreement(): Result<Boolean, Error> {
            val request = CheckAgreementRequest(connector = this)
            return sendAuthorizedRequest(request) as Result<Boolean, Error>
        }

        /**
         * Loads the DDA data for a single VIN; loadBLEInformation calls it once per entry from
         * fetchDDAInfo.
         */
        private suspend fun loadDDAData(vin: String): Result<DDA.Data, Error> {
            val request = LoadDDADataRequest(connector = this, vin = vin)
            return sendAuthorizedRequest(request) as Result<DDA.Data, Error>
        }

        /**
         * Returns null when removal succeeds, or the keychain failure wrapped as Error.Other.
         */
        suspend fun clearKeychain(): Error? {
            // Reset to get rid of all ongoing requests & information
            reset()

            // Delete the key in the keychain off the calling thread
            return withContext(Dispatchers.Default) {
                when (val result = keychain.remove(keychainKey)) {
                    is Success -> null
                    is Failure -> return@withContext Error.Other(result.error)
                }
            }
        }

        /**
         * Returns the list of DDA infos, one per vehicle, that loadBLEInformation iterates over.
         */
        private suspend fun fetchDDAInfo(): Result<List<DDA.Info>, Error> {
            val request = FetchDDAInfoRequest(connector = this)
            return sendAuthorizedRequest(request) as Result<List<DDA.Info>, Error>
        }

        /**
         * If the DDA info list cannot be fetched, the whole load fails with that error converted,
         * and no per-VIN fallback is applied.
         */
        private suspend fun loadBLEInformation(): Result<Map<String, BLEInformationState>, Error> {
            val ddaInfoResult = fetchDDAInfo()

            val ddaInfo = when (ddaInfoResult) {
                is Success -> ddaInfoResult.result
                is Failure -> return ddaInfoResult.convert()
            }

            // Existing states are keyed by VIN; before the first successful load this is an empty
            // map, so every failed VIN becomes NotAvailable.
            val existingBleInfos = bleInformation.value() ?: emptyMap()

            // Each DDA data load runs in its own scope; a failed load falls back to the previously known information
            val loadedData = ddaInfo.map { info ->
                coroutineScope {
                    // coroutineScope returns only after its single async child completes, so each
                    // VIN's load finishes before the next one starts, and the later await calls
                    // return at once.
                    async(Dispatchers.Default) {
                        val oldBleInfo = existingBleInfos[info.vin]?.bleInformation
                        when (val ddaDataResult = loadDDAData(vin = info.vin)) {
                            is Success -> info.vin to BLEInformationState.Available(
                                BLEInformation(
                                    vin = info.vin,
                                    publicKey = ddaDataResult.result.publicKey,
                                    symmetricTransceiverSecret = ddaDataResult.result.symmetricTransceiverSecret,
                                    symmetricTransceiverSecretInfotainment = ddaDataResult.result.symmetricTransceiverSecretInfotainment,
                                    infotainmentPublicKey = ddaDataResult.result.infotainmentPublicKey,
                                    conModMobileDeviceSTS = ddaDataResult.result.conModMobileDeviceSTS,
                                    infotainmentMobileDeviceSTS = ddaDataResult.result.infotainmentMobileDeviceSTS,
                                    beaconInformation = ddaDataResult.result.beaconInformation,
                                    revision = info.ddaDataRevisionNr,
                                )
                            )

                            is Failure -> {
                                L.errorFailureWithModule(moduleName, ddaDataResult) {
                                    "loadBLEInformation(): Failed to load DDA data for ${info.vin}"
                                }

                                // Example: a VIN that was Available with information X and now
                                // fails becomes Outdated(X); a VIN with no earlier information
                                // becomes NotAvailable. A failed VIN never makes the overall
                                // result a Failure.
                                info.vin to (oldBleInfo?.let { BLEInformationState.Outdated(bleInformation = it) } ?: BLEInformationState.NotAvailable)
                            }
                        }
                    }
                }
            }

            // Built with toMap, so if the info list repeats a VIN, the entry listed last wins.
            return Success(result = loadedData.map { it.await() }.toMap().toMutableMap())
        }
    }

    /**
     * Each subtype builds its ContextualizedErrorContext from its source: a cancellation reason,
     * an HTTP error, or another SDK error.
     */
    sealed class Error(override val context: ContextualizedErrorContext) : ContextualizedError, ConnectorError {
        data class LoadingCancelled(
            override val reason: String? = null
        ) : Error(
            context = ContextualizedErrorContext.ofReason(reason)
        )

        /**
         * Keeps the original HttpError available to callers and uses its context as the underlying
         * context.
         */
        class Http(
            val httpError: HttpError,
        ) : Error(
            context = httpError.asUnderlyingContext(),
        )

        /**
         * Wraps failures from the key pair provider and the keychain, as used in
         * generateAndUploadKey and clearKeychain.
         */
        class Other(error: SDKError) : Error(
            context = ContextualizedErrorContext.ofError(error),
        )
    }

    /**
     * Either result may be null, meaning that loadable had no result when the snapshot was taken.
     */
    class PersistableData(
        val agreement: LoadableResult<Boolean>?,
        val bleInformation: LoadableResult<Map<String, BLEInformationState>>?,
    ) : JSONSerializable {
        /**
         * Writes serializedVersion 1 and omits an absent result entirely. Each result becomes an
         * object holding loadedAt and a nested "value" object, which contains a boolean under
         * "value" for the agreement or a map under "values" for the BLE information.
         */
        override fun serialize() = JSONObject()
            .putInteger(1, "serializedVersion")
            .putObjectOmitNull(agreement?.let { agreement ->
                JSONObject()
                    .putObjectOmitNull(
                        (agreement.value as Boolean?)?.let { JSONObject().putBoolean(it, "value") },
                        "value"
                    )
                    .putInstant(agreement.loadedAt, "loadedAt")
            }, "agreement")
            .putObjectOmitNull(bleInformation?.let { bleInformation ->
                JSONObject()
                    .putObjectOmitNull(
                        (bleInformation.value as Map<String, BLEInformationState>?)?.let { JSONObject().putMap(it, "values") },
                        "value"
                    )
                    .putInstant(bleInformation.loadedAt, "loadedAt")
            }, "bleInformation")

        /**
         * Two snapshots are equal exactly when both their agreement results and their BLE
         * information results are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PersistableData) return false

            if (agreement != other.agreement) return false
            if (bleInformation != other.bleInformation) return false

            return true
        }

        /**
         * Combines the same two fields equals compares, with null counting as 0, so equal
         * snapshots always hash alike.
         */
        override fun hashCode(): Int {
            var result = agreement?.hashCode() ?: 0
            result = 31 * result + (bleInformation?.hashCode() ?: 0)
            return result
        }

        companion object : JSONInstantiator<PersistableData> {
            /**
             * Any serializedVersion other than 1 throws JSONException rather than yielding partial
             * data. Map entries whose value decodes to null are dropped by filterNotNullValues, so
             * the restored map can hold fewer VINs than were written.
             */
            override fun fromJson(jsonObject: JSONObject): PersistableData {
                val serializedVersion = jsonObject.getIntPath("serializedVersion")

                return if (serializedVersion != 1) {
                    throw JSONException(
                        "Invalid version of PersistableData has been tried to decode. Expected 1, found = $serializedVersion."
                    )
                } else {
                    PersistableData(
                        agreement = jsonObject.decodeLoadableResult("agreement") { json ->
                            json.getBooleanPath("value")
                        },
                        bleInformation = jsonObject.decodeLoadableResult("bleInformation") { json ->
                            json.decodeInstantiatedMap(BLEInformationState.Companion, "values").filterNotNullValues() as Map<String, BLEInformationState>
                        },
                    )
                }
            }
        }

        override fun toString(): String {
            return "PersistableData(agreement=$agreement, bleInformation=$bleInformation)"
        }
    }

    /**
     * provideKeyPair supplies the pair that generateAndUploadKey uploads and stores; a Failure is
     * returned to the caller as Error.Other.
     */
    interface KeyPairProvider {
        suspend fun provideKeyPair(): Result<KeyPair, SDKError>
        fun decodeKeyPair(json: JSONObject): KeyPair
    }

    /**
     * Only publicKey is sent to the backend by the connector; the full pair, serialized through
     * JSONSerializable, goes into the keychain.
     */
    interface KeyPair : JSONSerializable {
        val publicKey: ByteArray
        val privateKey: ByteArray
    }
}
