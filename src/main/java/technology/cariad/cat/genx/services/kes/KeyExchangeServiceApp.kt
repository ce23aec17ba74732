/*
 * Runs a key exchange with a vehicle over the BLE transport of its inner antenna, to get the keys
 * that pair the vehicle's outer antenna. connectKES starts a job that waits, connects (retrying
 * once), then sends a static-information request. The vehicle's replies arrive through
 * onConnectionReceived and handleMessage, which may answer with a vehicle-key-info request and a
 * QPM1, and a final status message from the vehicle sets the outcome. Every outcome is published
 * through the result state flow, and any non-null value there counts as completion. The connection
 * pair, connectionJob, isClosed and keyExchangeInformation are shared between coroutines launched
 * on the supplied scope and the transport's delegate callbacks.
 */
package technology.cariad.cat.genx.services.kes

import technology.cariad.cat.genx.toByte
import java.io.Closeable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.InternalVehicle
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.keyexchange.InternalKeyExchangeInformation
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.AddressDirection
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.protocol.Priority
import technology.cariad.cat.genx.protocol.toHexString
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logError
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn

/**
 * The KeyExchangeServiceApp handles the pairing of a new [technology.cariad.cat.genx.VehicleAntenna.Identifier]
 */
internal class KeyExchangeServiceApp(
    public val vehicle: InternalVehicle,
    public val genXDispatcher: GenXDispatcher,
    coroutineScope: CoroutineScope
) : VehicleAntennaTransport.Connection.Delegate, Closeable, CoroutineScope by coroutineScope {

    /**
     * Request and response addresses reuse the sub-ids 0x00 to 0x02 under the same service id and
     * are told apart only by their AddressDirection.
     */
    public companion object {
        /**
         * Identifies the Key Exchange Service
         */
        val GLOBAL_SERVICE_ID: GlobalServiceID =
            GlobalServiceID('K'.code.toUByte(), 'E'.code.toUByte(), 'S'.code.toUByte())

        /**
         * Address to request the static information of the vehicle.
         * Child of [GLOBAL_SERVICE_ID]
         */
        val STATIC_INFO_REQUEST =
            Address(GLOBAL_SERVICE_ID, 0x00.toUByte(), AddressDirection.PhoneToVehicle)

        /**
         * Address to request key exchange with outer antenna.
         * Child of [GLOBAL_SERVICE_ID]
         */
        val OUTER_ANTENNA_VEHICLE_KEYS_INFO_REQUEST =
            Address(GLOBAL_SERVICE_ID, 0x01.toUByte(), AddressDirection.PhoneToVehicle)

        /**
         * Address to send key exchange status.
         * Child of [GLOBAL_SERVICE_ID]
         */
        val OUTER_ANTENNA_KEY_EXCHANGE_STATUS_SEND =
            Address(GLOBAL_SERVICE_ID, 0x02.toUByte(), AddressDirection.PhoneToVehicle)

        /**
         * Address to send the QPM1.
         * Child of [GLOBAL_SERVICE_ID]
         */
        val OUTER_ANTENNA_KEY_EXCHANGE_QPM1 =
            Address(GLOBAL_SERVICE_ID, 0x03.toUByte(), AddressDirection.PhoneToVehicle)

        /**
         * Address containing static information of the vehicle.
         * Child of [GLOBAL_SERVICE_ID]
         */
        val STATIC_INFO_RESPONSE =
            Address(GLOBAL_SERVICE_ID, 0x00.toUByte(), AddressDirection.VehicleToPhone)

        /**
         * Address to receive vehicle keys and other static information (keys etc.) necessary to establish the outer connection.
         * Child of [GlobalServiceID]
         */
        val OUTER_ANTENNA_VEHICLE_KEYS_INFO_RESPONSE =
            Address(GLOBAL_SERVICE_ID, 0x01.toUByte(), AddressDirection.VehicleToPhone)

        /**
         * Address to receive QRCodePairingStatus.
         * Child of [GlobalServiceID]
         */
        val OUTER_ANTENNA_KEY_EXCHANGE_STATUS_RECEIVED =
            Address(GLOBAL_SERVICE_ID, 0x02.toUByte(), AddressDirection.VehicleToPhone)

        /**
         * Passed to transport.connect in connect(), so the connection covers every address of this
         * service in both directions.
         */
        val ADDRESSES = setOf(
            STATIC_INFO_REQUEST,
            OUTER_ANTENNA_VEHICLE_KEYS_INFO_REQUEST,
            OUTER_ANTENNA_KEY_EXCHANGE_STATUS_SEND,
            OUTER_ANTENNA_KEY_EXCHANGE_QPM1,
            STATIC_INFO_RESPONSE,
            OUTER_ANTENNA_VEHICLE_KEYS_INFO_RESPONSE,
            OUTER_ANTENNA_KEY_EXCHANGE_STATUS_RECEIVED,
        )
    }

    /**
     * These are the end states written to _result. Once any of them is set, kesCompleted is true
     * and connectKES refuses to start again, because this class never writes null back.
     */
    public sealed class Result {
        public data object KeyExchangeCanceled : Result()
        public data class KeyExchangeFailed(val genXError: GenXError) : Result()
        public data class KeyExchangeSucceeded(val keyExchangeInformationForOuterAntenna: KeyExchangeInformation) : Result()
        public data object NoOuterPairingRequired : Result()
        public data object OuterPairingRequiredButExistsAlready : Result()
    }

    /**
     * Set only after a successful connect inside the setup job, and cleared by close, by a
     * matching drop or by the cancel path. While it is null, sendMessage fails with
     * InvalidConnection and isConnected is false.
     */
    private var connection: Pair<VehicleAntennaTransport, VehicleAntennaTransport.Connection>? =
        null
    /**
     * Holds the running setup job. connectKES starts no second job while this one is active, and
     * close cancels it, which also cancels the deferred that connect() creates as its child.
     */
    private var connectionJob: Job? = null
    /**
     * Set by close and never reset. onKESConnected checks it so that a connection finishing after
     * close sends a cancel status and closes instead of starting the exchange.
     */
    private var isClosed = false
    /**
     * Built from the vehicle-key-info response and held until the vehicle's status arrives.
     * SUCCEEDED moves it into the result and clears it. FAILED and CANCELED just clear it.
     */
    var keyExchangeInformation: KeyExchangeInformation? = null
    private val vin: String = vehicle.vin
    /**
     * Serializes setup jobs so that only one delay-and-connect sequence runs at a time, and the
     * connection check at its start sees the outcome of any earlier job.
     */
    private val isConnectingMutex = Mutex()

    /**
     * Starts as null, meaning "still running". close and onConnectionDropped write only while it
     * is still null, while the send-failure and message handlers overwrite whatever is there.
     */
    internal val _result = MutableStateFlow<Result?>(null)
    val result: Flow<Result?> = _result.asStateFlow()

    /**
     * Key Exchange completion status
     */
    private val kesCompleted: Boolean get() = _result.value != null

    /**
     * Return true if a key exchange service is currently running
     */
    val isConnected: Boolean get() = connection != null

    /**
     * Routes an incoming message by its raw address. Phone-to-vehicle addresses are only logged,
     * because the vehicle is not expected to send them. Returns false only for addresses outside
     * this service, and true for everything else, even when parsing then fails.
     */
    private fun handleMessage(
        rawAddress: Long,
        data: ByteArray,
    ): Boolean {
        when (rawAddress) {
            STATIC_INFO_REQUEST.rawValue,
            OUTER_ANTENNA_VEHICLE_KEYS_INFO_REQUEST.rawValue,
            OUTER_ANTENNA_KEY_EXCHANGE_QPM1.rawValue,
            OUTER_ANTENNA_KEY_EXCHANGE_STATUS_SEND.rawValue,
            -> {
                logWarn("GenX", null) {
                    "handleMessage(): Message should not be handled by the client, " +
                        "address = ${rawAddress.toHexString()} - $vin"
                }
            }
            // The vehicle's answer to the static-information request, which decides whether outer
            // keys are requested at all.
            STATIC_INFO_RESPONSE.rawValue -> {
                logDebug("GenX", null) { "handleMessage(): Received 'staticInfoResponse' - $vin" }
                handleStaticInfoResponse(data, vin)

            }
            // The outer antenna's keys, which may also ask for a QPM1.
            OUTER_ANTENNA_VEHICLE_KEYS_INFO_RESPONSE.rawValue -> {
                logDebug("GenX", null) { "handleMessage(): Received 'outerAntennaVehicleKeysInfoResponse' - $vin" }
                handleOuterAntennaKeyExchangeResponse(data, vin)
            }
            // The vehicle's final verdict, which ends the exchange.
            OUTER_ANTENNA_KEY_EXCHANGE_STATUS_RECEIVED.rawValue -> {
                logDebug("GenX", null) { "handleMessage(): Received 'outerAntennaVehicleKeysInfoResponse' - $vin" }
                handleOuterAntennaKeyExchangeStatus(data, vin)
            }
            else -> return false
        }

        return true
    }

    /**
     * Turns the vehicle's key reply into pending KeyExchangeInformation. It is published only when
     * a SUCCEEDED status arrives later.
     */
    private fun handleOuterAntennaKeyExchangeResponse(
        data: ByteArray,
        vin: String,
    ) {
        val response = VehicleKeyInfoResponse.fromBytes(data)
        // A reply that fails to parse is only logged. The result stays null, so the exchange keeps
        // waiting for another message, a drop or close.
        if (response == null) {
            logError("GenX", null) { "handleOuterAntennaKeyExchangeResponse(): Failed to parse 'VehicleKeyInfoResponse' - $vin" }
            return
        }

        logVerbose("GenX", null) { "handleOuterAntennaKeyExchangeResponse(): Received response - $vin" }

        val innerAntenna = vehicle.innerAntenna
        // Reuses the inner antenna's signing key pair when one is available. Otherwise a fresh key
        // pair is generated, and only the outer antenna's information holds it.
        val localKeyPair = innerAntenna?.information?.localKeyPair ?: EdDSASigning.KeyPair().also {
            logVerbose("GenX", null) {
                "Created new EdDSASigningKeyPair for the outer antenna of $vin, " +
                    "because EdDSASigningKeyPair of inner antenna was not found"
            }
        } ?: return

        // The identifier is always the OUTER antenna of this vin, whatever antenna the connection
        // runs over.
        val identifier = VehicleAntenna.Identifier(vin, Antenna.OUTER)
        keyExchangeInformation = InternalKeyExchangeInformation(
            localKeyPair,
            vin,
            identifier,
            response.outerAntennaPublicKey,
            response.outerAntennaLAMSecret,
            response.outerAntennaAdvertisementSecret,
            response.beaconMajor,
            response.beaconMinor
        )

        // The QPM1 is computed and sent in a new coroutine on the scope, so this delegate callback
        // returns without waiting for it.
        if (response.isQPM1Expected) {
            launch {
                logDebug("GenX", null) {
                    "handleOuterAntennaKeyExchangeResponse(): " +
                        "'outerAntennaVehicleKeysInfoResponse': QPM1 required, creating QPM1 " +
                        "with TransceiverSecret - $vin"
                }

                // The inner antenna is read again here. If it is gone by now, or calculateQPM1
                // yields null, the exchange fails with KeyExchangeClosedUnexpectedly.
                val qpm1 = vehicle.innerAntenna?.calculateQPM1(
                    response.outerAntennaLAMSecret
                )

                if (qpm1 != null) {
                    sendQPM1(qpm1)
                } else {
                    logWarn("GenX", null) {
                        "handleOuterAntennaKeyExchangeResponse(): Cannot calculate QPM1 " +
                            "therefore fail KES"
                    }
                    _result.value = Result.KeyExchangeFailed(GenXError.KeyExchangeClosedUnexpectedly)
                }
            }
        }
    }

    /**
     * Maps the vehicle's status onto a Result. An unparsable status is logged and ignored, leaving
     * the exchange open.
     */
    private fun handleOuterAntennaKeyExchangeStatus(
        data: ByteArray,
        vin: String
    ) {
        val status = OuterAntennaKeyExchangeStatus.fromBytes(data)
        logVerbose("GenX", null) { "handleOuterAntennaKeyExchangeStatus(): Received response = $status - $vin" }

        if (status == null) {
            logError("GenX", null) { "handleOuterAntennaKeyExchangeStatus(): Failed to parse 'QRCodePairingStatus' - $vin" }
            return
        }

        when (status) {
            OuterAntennaKeyExchangeStatus.FAILED -> {
                keyExchangeInformation = null
                _result.value = Result.KeyExchangeFailed(GenXError.KeyExchangeCanceledByVehicle)
            }
            OuterAntennaKeyExchangeStatus.SUCCEEDED -> {
                // A local copy lets the null check smart-cast, because the property is a mutable
                // var that other coroutines can change.
                val keyExchangeInformation = keyExchangeInformation
                if (keyExchangeInformation != null) {
                    logVerbose("GenX", null) {
                        "handleOuterAntennaKeyExchangeStatus(): Set KeyExchangeResult to " +
                            "${Result.KeyExchangeSucceeded(keyExchangeInformation)}"
                    }
                    // The pending information is cleared before publishing, so it is handed out
                    // only once, inside the KeyExchangeSucceeded result.
                    this@KeyExchangeServiceApp.keyExchangeInformation = null
                    _result.value = Result.KeyExchangeSucceeded(keyExchangeInformation)
                } else {
                    // A SUCCEEDED status with no key reply received before it cannot produce keys,
                    // so it is reported as a failure.
                    logWarn("GenX", null) { "handleOuterAntennaKeyExchangeStatus(): No KeyExchangeInformation for outer antenna present" }
                    _result.value = Result.KeyExchangeFailed(GenXError.KeyExchangeClosedUnexpectedly)
                }
            }
            OuterAntennaKeyExchangeStatus.CANCELED -> {
                keyExchangeInformation = null
                _result.value = Result.KeyExchangeCanceled
            }
        }
    }

    /**
     * Decides from the vehicle's static information whether to request outer keys.
     */
    private fun handleStaticInfoResponse(
        data: ByteArray,
        vin: String
    ) {
        val response = StaticInformationResponse.fromBytes(data)

        if (response == null) {
            logError("GenX", null) { "handleStaticInfoResponse(): Failed to parse 'StaticInformationResponse' - $vin" }
            return
        }

        logVerbose("GenX", null) { "handleStaticInfoResponse(): Received response = $response - $vin" }

        // When keys are not required, the exchange ends here with NoOuterPairingRequired and no
        // further messages are sent.
        if (!response.areOuterAntennaKeysRequired) {
            logInfo("GenX", null) { "handleStaticInfoResponse(): Outer antenna pairing is not not requested -> Do not send 'VehicleKeyInfoRequest'" }
            _result.value = Result.NoOuterPairingRequired
        } else if (response.areOuterAntennaKeysRequired && vehicle.outerAntenna != null) {
            logWarn("GenX", null) {
                "handleStaticInfoResponse(): Outer antenna pairing is requested but outer antenna already " +
                    "paired with ${vehicle.outerAntenna?.information} -> Send 'VehicleKeyInfoRequest'"
            }
            sendVehicleKeyInfoRequest()
        } else {
            logInfo("GenX", null) { "handleStaticInfoResponse(): Outer antenna pairing is required but does not exist -> Send 'VehicleKeyInfoRequest'" }
            sendVehicleKeyInfoRequest()
        }
    }

    /**
     *  Send static information request to the car
     */
    private fun onKESConnected(
        transport: VehicleAntennaTransport,
        connection: VehicleAntennaTransport.Connection
    ) {
        // Called from the setup job right after connection is stored, so sends made from here
        // already find a connection.
        logVerbose("GenX", null) { "onKESConnected(): transportIdentifier = ${transport.identifier}" }

        // close may have run while connect was still pending. In that case the vehicle is told the
        // exchange is canceled and the new connection is closed, instead of starting the exchange.
        if (isClosed) {
            logWarn("GenX", null) { "onKESConnected(): KeyExchangeServiceApp was closed, but connection was not closed for vehicle $vin" }
            launch {
                sendKESCanceledMessageToVehicleAndCloseConnection()
            }
        } else {
            launch {
                sendStaticInformationRequest()
            }
        }
    }

    /**
     * Sends CANCELED over the current connection, then closes that connection. If there is no
     * connection, the send fails with InvalidConnection and sendStatus records that failure as the
     * result.
     */
    public suspend fun sendKESCanceledMessageToVehicleAndCloseConnection() {
        logDebug("GenX", null) { "sendKESCanceledMessageToVehicleAndCloseConnection()" }
        sendStatus(OuterAntennaKeyExchangeStatus.CANCELED)
        connection?.second?.close()
        connection = null
    }

    /**
     * The connection is read once, and the return inside let leaves sendMessage itself with the
     * transport's send result. Without a connection it returns a failure instead of throwing.
     */
    internal suspend inline fun sendMessage(message: Message): kotlin.Result<Unit> {
        connection?.second?.let {
            return it.send(message)
        }

        return kotlin.Result.failure(GenXError.InvalidConnection)
    }

    /**
     * Launches its own coroutine, even when called from the coroutine started in
     * handleOuterAntennaKeyExchangeResponse. A failed send turns the result into KeyExchangeFailed
     * with the send error.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun sendQPM1(
        qpm1: ByteArray
    ) {
        logDebug("GenX", null) { "sendQPM1(): qpm1 = ${qpm1.toHexString()} - $vin" }
        launch {
            val message = Message(OUTER_ANTENNA_KEY_EXCHANGE_QPM1, Priority.HIGH, true, qpm1)
            sendMessage(message = message).onFailure { e ->
                logError("GenX", e) { "sendVehicleKeyInfoRequest(): Failed to send message - $vin" }
                _result.value = Result.KeyExchangeFailed(e as GenXError)
            }
        }
    }

    /**
     * Initiate the Key Exchange Service by requesting the static information of the vehicle
     */
    internal fun sendStaticInformationRequest() {
        logDebug("GenX", null) { "sendStaticInformationRequest() - $vin" }

        // The one-byte payload is derived from whether an outer antenna is already known for this
        // vehicle, as read at send time.
        val hasOuterVehicleKeys = vehicle.outerAntenna != null
        logVerbose("GenX", null) { "sendStaticInformationRequest(): Is outer antenna already paired = $hasOuterVehicleKeys" }

        launch {
            val message = Message(
                STATIC_INFO_REQUEST,
                Priority.HIGH,
                true,
                byteArrayOf(hasOuterVehicleKeys.toByte())
            )
            // A failed send ends the exchange with the transport's error, because no reply can
            // arrive to move it forward.
            sendMessage(message = message).onFailure { e ->
                logError("GenX", e) { "sendStaticInformationRequest(): Failed to send message - $vin" }
                _result.value = Result.KeyExchangeFailed(e as GenXError)
            }
        }
    }

    /**
     *  Send a status update to the car.
     */
    private suspend fun sendStatus(
        outerAntennaKeyExchangeStatus: OuterAntennaKeyExchangeStatus
    ) {
        // Suspends until the send completes, so callers such as the cancel path close the
        // connection only after the status has gone out or failed.
        logVerbose("GenX", null) { "sendStatus(): Send OuterAntennaKeyExchangeStatus = $outerAntennaKeyExchangeStatus" }
        val message = Message(
            OUTER_ANTENNA_KEY_EXCHANGE_STATUS_SEND,
            Priority.HIGH,
            true,
            outerAntennaKeyExchangeStatus.byteArray
        )
        sendMessage(message = message).onFailure { e ->
            logError("GenX", e) { "sendStatus(): Failed to send Status $outerAntennaKeyExchangeStatus - $vin" }
            _result.value = Result.KeyExchangeFailed(e as GenXError)
        }
    }

    /**
     * Requests the outer antenna keys with the fixed VehicleKeyInfoRequest payload. The reply
     * arrives at OUTER_ANTENNA_VEHICLE_KEYS_INFO_RESPONSE.
     */
    private fun sendVehicleKeyInfoRequest() {
        logDebug("GenX", null) { "sendVehicleKeyInfoRequest() - $vin" }

        launch {
            val message = Message(
                OUTER_ANTENNA_VEHICLE_KEYS_INFO_REQUEST,
                Priority.HIGH,
                true,
                VehicleKeyInfoRequest.byteArray
            )
            sendMessage(message = message).onFailure { e ->
                logError("GenX", e) { "sendVehicleKeyInfoRequest(): Failed to send message - $vin" }
                _result.value = Result.KeyExchangeFailed(e as GenXError)
            }
        }
    }

    /**
     * Setup connection to the vehicle with a retry mechanism.
     * The KES will try to Connect 2 times to setup a KES connection.
     */
    private fun setupConnectionJobWithRetry(): Job = launch {
        // Timeline: the first attempt starts after 6000 ms. If it fails with a GenXError, a second
        // and last attempt follows 6000 ms later. So at least 12 s pass before a final failure,
        // plus any time connect() spends waiting for pairing mode to end.
        val timeToWaitUntilStartOfKes = 6000L
        val timeToWaitForRetryKesOnUnexpectedCancel = 6000L

        this@KeyExchangeServiceApp.logVerbose("GenX", null) { "setupConnectionJobWithRetry()" }

        // The existing-connection check runs before the delay, so a connection set up by another
        // job during the delay is not seen here.
        isConnectingMutex.withLock {
            if (connection != null) {
                this@KeyExchangeServiceApp.logWarn("GenX", null) { "setupConnectionJobWithRetry(): Connection already established" }
                return@withLock
            }

            delay(timeToWaitUntilStartOfKes)
            // connect() completes its deferred before returning, so await resumes at once. The
            // suspension happens inside connect() while it waits on the transport flows.
            connect().await().onSuccess {
                this@KeyExchangeServiceApp.logInfo("GenX", null) { "setupConnectionJobWithRetry(): Connected to '${vehicle.vin}' -> Request 'StaticInformation'" }
                connection = it
                onKESConnected(it.first, it.second)
            }.onFailure { error ->
                if (error is GenXError) {
                    this@KeyExchangeServiceApp.logVerbose("GenX", null) { "setupConnectionJobWithRetry(): Failed to connect to '${vehicle.vin}' -> Retry Key Exchange" }
                    delay(timeToWaitForRetryKesOnUnexpectedCancel)
                    // Second and last attempt
                    connect().await().onSuccess {
                        this@KeyExchangeServiceApp.logInfo("GenX", null) { "setupConnectionJobWithRetry(): Connected to '${vehicle.vin}' -> Request 'StaticInformation'" }
                        connection = it
                        onKESConnected(it.first, it.second)
                    }.onFailure { retryError ->
                        if (retryError is GenXError) {
                            connection = null
                            this@KeyExchangeServiceApp.logWarn(
                                "GenX",
                                retryError,
                            ) { "setupConnectionJobWithRetry(): Failed to retry connect to '${vehicle.vin}' -> Abort key exchange" }
                            // The second GenXError is reported as it is, so the caller sees the
                            // real reason for the final failure.
                            _result.value = Result.KeyExchangeFailed(retryError)
                        } else {
                            this@KeyExchangeServiceApp.logError("GenX", retryError) { "setupConnectionJobWithRetry(): Result of connect must be a GenXError" }
                            _result.value =
                                Result.KeyExchangeFailed(GenXError.KeyExchangeClosedUnexpectedly)
                            connectionJob = null
                            // cancel() here cancels this setup coroutine, the receiver of launch,
                            // and not the scope supplied to the constructor.
                            cancel()
                        }
                    }
                } else {
                    this@KeyExchangeServiceApp.logError("GenX", error) { "setupConnectionJobWithRetry(): Result of connect must be a GenXError" }
                    _result.value =
                        Result.KeyExchangeFailed(GenXError.KeyExchangeClosedUnexpectedly)
                    connectionJob = null
                    cancel()
                }
            }

            // When the attempts are over, the job drops its own reference and cancels itself, so a
            // later connectKES is not blocked by the isActive check. The mutex is still released
            // as withLock unwinds.
            this@KeyExchangeServiceApp.logDebug("GenX", null) { "setupConnectionJobWithRetry(): Cleanup ConnectionJob" }
            connectionJob = null
            cancel()
        }
    }

    /**
     * close marks the instance closed first, so a connect still in flight is canceled in
     * onKESConnected. It records a failure only if no result exists yet, then cancels the setup
     * job and closes the connection. It sends no status to the vehicle, which
     * sendKESCanceledMessageToVehicleAndCloseConnection does.
     */
    public override fun close() {
        logWarn("GenX", null) { "close(): $vin" }
        isClosed = true

        if (!kesCompleted) {
            logWarn("GenX", null) { "close(): Key exchange service was not completed yet" }
            _result.value = Result.KeyExchangeFailed(GenXError.KeyExchangeClosedUnexpectedly)
        }

        connectionJob?.cancel("close()")
        connectionJob = null

        connection?.second?.close()
        connection = null
    }

    /**
     * Always returns an already completed deferred. It fails at once when there is no inner
     * antenna or no BLE transport. Otherwise it suspends until the transport's car2PhoneMode
     * leaves pairingActive, then connects with this instance as delegate over ADDRESSES. The
     * deferred is a child of connectionJob, so cancelling that job cancels it.
     */
    public suspend fun connect(): Deferred<kotlin.Result<Pair<VehicleAntennaTransport, VehicleAntennaTransport.Connection>>> {
        val deferredResult = CompletableDeferred<kotlin.Result<Pair<VehicleAntennaTransport, VehicleAntennaTransport.Connection>>>(connectionJob)

        logVerbose("GenX", null) {
            "connect(): Waiting for vehicle ${vehicle.innerAntenna} to not longer be in mode " +
                "${Car2PhoneMode.pairingActive} and to be reachable via ${TransportType.BLE}"
        }

        val innerAntenna = vehicle.innerAntenna
        if (innerAntenna == null) {
            deferredResult.complete(kotlin.Result.failure(GenXError.InvalidConnection))
            return deferredResult
        }

        // A failure to get the BLE transport is handed back unchanged, so the setup job's
        // GenXError check decides whether it may retry.
        val transport = innerAntenna.bleTransport().getOrElse {
            logWarn("GenX", it) { "connect(): Failed to retrieve BLE-Transport from $innerAntenna" }
            deferredResult.complete(kotlin.Result.failure(it))
            return deferredResult
        }

        logVerbose("GenX", null) {
            "connect(): ${TransportType.BLE} is now available on " +
                "${vehicle.innerAntenna}, observe transportState and car2Phone of $transport"
        }

        // Wait until the vehicle has left the pairing mode
        combine(transport.reachability, transport.car2PhoneMode) { reachability, mode ->
            logDebug("GenX", null) { "connect(): Observed reachability = $reachability, mode = $mode" }
            // Reachability is combined only so that each change is logged. The condition below
            // checks the mode alone. Because of the 200 ms debounce, a mode value has to hold for
            // 200 ms before it is tested, and a brief switch out of pairingActive is ignored.
            reachability to mode
        }.debounce(200).first { (_, currentCar2PhoneMode) ->
            currentCar2PhoneMode != Car2PhoneMode.pairingActive
        }

        logVerbose("GenX", null) {
            "connect(): transport is ready, " +
                "connect $this on $transport"
        }

        // The returned connection is paired with its transport, and the setup job stores that pair
        // as connection.
        transport.connect(this, ADDRESSES).onSuccess {
            logVerbose("GenX", null) { "connect(): Attempt succeeded: $it" }
            deferredResult.complete(kotlin.Result.success(transport to it))
        }.onFailure {
            logVerbose("GenX", it) { "connect(): Attempt failed" }
            deferredResult.complete(kotlin.Result.failure(it))
        }

        return deferredResult
    }

    /**
     * Start to connect to the Key Exchange Service
     */
    public fun connectKES() {
        logVerbose("GenX", null) { "connectKES()" }

        // The guards let connectKES be called repeatedly without effect: while a job runs, while
        // connected, or after any result. After close, kesCompleted is always true, because close
        // writes a failure when no result exists, so no new job can start on a closed instance.
        if (connectionJob?.isActive == true) {
            logWarn("GenX", null) {
                "connectKES(): Connection establishment already in progress"
            }
            return
        }

        if (connection != null) {
            logWarn("GenX", null) {
                "connectKES(): Connection already existing"
            }
            return
        }

        if (kesCompleted) {
            logWarn("GenX", null) {
                "connectKES(): KES already completed"
            }
            return
        }

        // Only the job is created here. The actual connect begins after the 6000 ms delay inside
        // it.
        connectionJob = setupConnectionJobWithRetry()
    }

    /**
     * Called when a connection has been dropped.
     *
     * @param connection The connection that has been closed.
     * @param error The reason for the connection's closure.
     */
    public override fun onConnectionDropped(
        connection: VehicleAntennaTransport.Connection,
        error: GenXError
    ) {
        logWarn("GenX", error) { "onConnectionDropped(): ${connection.identifier}" }

        // A drop before completion becomes the final failure, carrying the transport's error. A
        // drop after completion leaves the recorded result unchanged.
        if (!kesCompleted) {
            _result.value = Result.KeyExchangeFailed(error)
        }

        // Only the connection this instance holds is cleared, so a drop reported for some other
        // connection leaves the current one open.
        if (connection == this.connection?.second) {
            this.connection?.second?.close()
            this.connection = null
        }
    }

    /**
     * Called when a message is received
     *
     * @param connection  The connection that has been received a message.
     * @param message The message that was received
     */
    public override fun onConnectionReceived(
        connection: VehicleAntennaTransport.Connection,
        message: Message
    ) {
        // Messages are dispatched whatever connection delivered them, and the Boolean from
        // handleMessage is discarded.
        handleMessage(message.address.rawValue, message.data)
    }

    /**
     * Only the vin is shown, so logs stay short and do not print key material.
     */
    override fun toString(): String {
        return "KeyExchangeServiceApp(vin=$vin)"
    }
}
