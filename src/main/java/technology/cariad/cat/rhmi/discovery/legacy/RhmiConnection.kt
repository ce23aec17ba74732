/*
 * Builds the JSON connection request that announces this device's TCP listening endpoint, identity
 * and enabled capabilities, and the connection to the head unit over TCP.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import android.content.Context
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.GeneralSecurityException
import java.util.Timer
import java.util.UUID
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.timer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.httpserver.RhmiWebServer
import technology.cariad.cat.rhmi.util.jsonEquals
import technology.cariad.cat.rhmi.util.putOrLog
import technology.cariad.cat.rhmi.util.toMap

/**
 * Creates a JSON object to make a request on the TCP socket.
 * @param context           The Application context.
 * @param incomingSocketTCP The socket.
 * @param localAddress      The address for the socket.
 * @return                  The JSON payload.
 */
fun createConnectionRequest(
    context: Context,
    incomingSocketTCP: ServerSocket,
    localAddress: InetAddress
): JSONObject {
    // Lists RHMI and HMISDK as far as RhmiManager reports them enabled; with neither enabled, the
    // array is sent empty.
    val capabilities = JSONArray().apply {
        if (RhmiManager.isFirstFlagSet()) {
            put("RHMI")
        }
        if (RhmiManager.isSecondFlagSet()) {
            put("HMISDK")
        }
    }

    // Get device id from shared preferences.
    val sharedPreferences = context.getSharedPreferences("RHMIService", Context.MODE_PRIVATE)
    var deviceID = sharedPreferences.getString("deviceID", null)
    // The first call creates a random UUID and stores it, so later requests reuse the same id;
    // apply writes asynchronously, but the local value is used right away.
    if (deviceID == null) {
        val newDeviceID = UUID.randomUUID().toString()
        with (sharedPreferences.edit()) {
            putString("deviceID", newDeviceID)
            apply()
        }
        deviceID = newDeviceID
    }

    return JSONObject()
        .putOrLog("requestConnection", "type")
        .putOrLog(localAddress.hostAddress, "IP")
        .putOrLog(incomingSocketTCP.localPort, "port")
        .putOrLog(RhmiManager.carModel, "deviceName")
        .putOrLog(deviceID, "uuid")
        .putOrLog(RhmiManager.oem.code, "oem")
        .putOrLog(capabilities, "capabilities")
}

/**
 * Remote HMI connection to the vehicle over a TCP socket.
 */
internal class RhmiConnection(
    delegate: Delegate,
    private val socket: Socket
) :
    TCPReceiverThread.Delegate {

    /**
     * Flag that keeps the receiver thread running.
     */
    private val receiverAlive = AtomicBoolean(true)

    internal val isOpen: Boolean
        get() = open.get()

    private val open = AtomicBoolean(true)
    private val infoReceived = AtomicBoolean(false)
    internal val isInfoReceived: Boolean
        get() = infoReceived.get()

    private val secured = AtomicBoolean(false)
    internal val isSecured: Boolean
        get() = secured.get()

    internal var infoPayload: JSONObject? = null
        private set

    private var cryptMessage: CryptMessage? = null

    private val delegate: WeakReference<Delegate> = WeakReference(delegate)

    private var senderThread: TCPSenderThread? = null
    private var receiverThread: TCPReceiverThread? = null

    private var subscribeTimer: Timer? = null

    /** Starts the sender and receiver threads to handle the connection and the subscribe timer. */
    init {
        log({ senderStartMessage() })
        senderThread = TCPSenderThread(this, socket).also {
            it.start()
        }

        log({ receiverStartMessage() })
        receiverThread = TCPReceiverThread(this, socket).also {
            it.start()
        }
        startSubscribeTimer()
    }

    /** Starts the data subscription timer. */
    private fun startSubscribeTimer() {
        val t = TimeUnit.SECONDS.toMillis(10)

        log({ startSubscribingMessage() }, logLevel = LogLevel.Debug)
        subscribeTimer = timer("SendSubscribingTimer", false, t, t) {
            sendSubscribeMessage()
        }
    }

    /** Handles the connection being lost. */
    override fun signalTCPConnectionFailed() {
        if (!isOpen) {
            return
        }
        try {
            log({ connectionLostMessage() }, logLevel = LogLevel.Debug)
            dropConnection()
        } catch (ignored: RejectedExecutionException) {
            // Do nothing...
        }
    }

    /** Handles a packet read from the connection.
     * @param packet the packet that was read
     * @param encrypted true if the packet was encrypted, else false
     */
    override fun handlePacket(packet: String, encrypted: Boolean) {
        if (!isOpen) {
            return
        }
        try {
            val json = JSONObject(packet)
            val wrapper = json.getJSONObject("REMOTEHMI")
            val packetType = wrapper.getString("type")
            log({ handlingPacketMessage(packetType, encrypted) }, logLevel = LogLevel.Verbose)

            if (packetType == "keyAgreement") {
                handleKeyAgreementPacket(wrapper)
            } else if (packetType == "info") {
                handleInfoPacket(wrapper, encrypted)
            } else {
                delegate.get()?.let {
                    val packet =
                        wrapper.toMap().filterValues { it != null }.mapValues { it.value!! }
                    it.onPacketReceived(packet)
                }
            }
        } catch (e: Exception) {
            log({ schedulingFailedMessage(packet, encrypted) }, e, LogLevel.Error)
            dropConnection()
        }
    }

    /** Handles a key agreement packet.
     * @param packet the packet to be handled
     */
    @Throws(JSONException::class)
    private fun handleKeyAgreementPacket(packet: JSONObject) {
        log({ keyAgreementPacketMessage(packet) }, logLevel = LogLevel.Debug)
        val root = packet.getString("root")
        val encryptionMode = packet.getString("encryptMode")
        val dhKey = packet.getString("dhKey")
        val prime = packet.getString("prime")
        val keyLength = if (encryptionMode.contains("AES128")) 16 else 32
        cryptMessage = CryptMessage(prime, root, keyLength, dhKey)

        val publicKey = cryptMessage!!.publicValue
        val agreementResponse =
            JSONObject().also {
                it.putOrLog(key = "dhKey", value = publicKey.toString())
                it.putOrLog(key = "type", value = "keyAgreement")
            }
        send(agreementResponse, encrypted = false)
    }

    /** Handles an info packet.
     * @param payload the packet to be handled
     * @param encrypted true if the packet was encrypted, else false
     */
    private fun handleInfoPacket(payload: JSONObject, encrypted: Boolean) {
        if (infoPayload == null) {
            log({ firstInfoMessage(payload) }, logLevel = LogLevel.Debug)
            infoPayload = payload
            infoReceived.set(true)
            val delegate = delegate.get()
            delegate?.onInfoReceived(this)
        } else if (encrypted) {
            if (payload.jsonEquals(infoPayload!!)) {
                log({ secureEstablishedMessage() }, logLevel = LogLevel.Debug)
                secured.set(true)
                delegate.get()?.onSecured(this)
            } else {
                // If the decrypted info is not the same as the unencrypted info then decryption must have failed
                log({ infoMismatchMessage() }, logLevel = LogLevel.Error)
                dropConnection()
            }
        }
    }


    /** Adds the appropriate wrapping to the data to provide the packet to send.
     * @param data the packet to be wrapped
     * @param encrypted true if the packet should be wrapped for encryption, else false
     */
    @Throws(GeneralSecurityException::class)
    private fun buildPacket(data: JSONObject, encrypted: Boolean): String {
        val wrappedPacket = data.wrapRemoteHmi()
        val content = if (encrypted) encrypt(wrappedPacket.toString()) else wrappedPacket.toString()
        val contentLength = content.toByteArray().size
        return "Content-Length:$contentLength\nencrypted:$encrypted\n\n$content"
    }

    /** Run periodically by the subscribe timer to send the subscribe message to the vehicle. */
    internal fun sendSubscribeMessage() {
        val message = buildSubscribeMessage()
        if (message != null) {
            log({ subscribeSendingMessage() }, logLevel = LogLevel.Info)
            sendUnencrypted(message)
        } else {
            log({ subscribeGenerationFailedMessage() }, logLevel = LogLevel.Error)
        }
    }

    /** Creates a subscribe message with all the required information.
     * @return a subscribe message if all the required information is available, otherwise null
     */
    private fun buildSubscribeMessage(): JSONObject? {
        val delegate = delegate.get()
            ?: run {
                log({ noLocalIpMessage() }, logLevel = LogLevel.Error)
                return null
            }
        val ip = delegate.getLocalAddress()
            ?: run {
                log({ noLocalIpMessage() }, logLevel = LogLevel.Error)
                return null
            }
        val webServer =
            delegate.getWebServer() ?: run {
                log({ noWebServerMessage() }, logLevel = LogLevel.Error)
                return null
            }
        val port =
            webServer.localPort.takeIf { it > 0 } ?: run {
                log({ noWebServerPortMessage() }, logLevel = LogLevel.Error)
                return null
            }
        val appList = RhmiManager.appList ?: run {
            log({ noAppListMessage() }, logLevel = LogLevel.Error)
            return null
        }

        val result = JSONObject()
            .putOrLog(key = "type", value = "subscribe")
            .putOrLog(key = "url", value = "http://${ip.hostAddress}:${port}${appList.fileName}")
            .putOrLog(key = "checksum", value = appList.content.checksum)
        log({ subscribePacketMessage(result) }, logLevel = LogLevel.Debug)
        return result
            ?: run {
                log({ noAppListMessage() }, logLevel = LogLevel.Error)
                null
            }
    }

    /** Sends a packet to the remote connection. */
    fun send(message: JSONObject, encrypted: Boolean): Boolean =
        if (encrypted && isSecured) {
            sendEncrypted(message)
        } else if (!encrypted) {
            sendUnencrypted(message)
        } else {
            log({ encryptedNotSecuredMessage(message) }, logLevel = LogLevel.Error)
            false
        }

    /** Sends an encrypted packet to the remote connection.
     * @param message the packet to be sent
     */
    private fun sendEncrypted(message: JSONObject) =
        try {
            val wrappedPacket = buildPacket(message, true)
            senderThread?.let { sender ->
                log({ sendingEncryptedMessage(wrappedPacket) }, logLevel = LogLevel.Verbose)
                sender.sendPacket(wrappedPacket)
                true
            }
                ?: run {
                    this.logWarn("RHMIService", null) { encryptedSkipMessage(wrappedPacket) }
                    false
                }
        } catch (e: GeneralSecurityException) {
            log({ encryptFailedMessage(message) }, e, LogLevel.Error)
            false
        }

    /** Sends an unencrypted packet to the remote connection.
     * @param message the packet to be sent
     */
    private fun sendUnencrypted(message: JSONObject): Boolean =
        try {
            val wrappedPacket = buildPacket(message, false)
            senderThread?.let { sender ->
                log({ sendingPlainMessage(wrappedPacket) }, logLevel = LogLevel.Verbose)
                sender.sendPacket(wrappedPacket)
                true
            }
                ?: run {
                    this.logWarn("RHMIService", null) { unencryptedSkipMessage(wrappedPacket) }
                    false
                }
        } catch (e: GeneralSecurityException) {
            log({ unencryptedFailureMessage(message) }, e, LogLevel.Error)
            false
        }

    /** Encrypts a message. */
    @Throws(GeneralSecurityException::class)
    private fun encrypt(message: String): String {
        cryptMessage?.encrypt(message)?.let {
            return it
        }

        throw GeneralSecurityException("No crypt message available to encrypt a message.")
    }

    /** Decrypts a message. */
    @Throws(GeneralSecurityException::class)
    override fun decrypt(encryptedPacket: String): String {
        cryptMessage?.decrypt(encryptedPacket)?.let {
            return it
        }

        throw GeneralSecurityException("No crypt message available to encrypt a message.")
    }

    /** Requests data from the remote connection.
     * @param keysToPoll the data to be requested
     */
    fun requestData(keysToPoll: Set<String>): Boolean =
        if (isSecured && keysToPoll.isNotEmpty()) {
            log({ requestDataMessage(keysToPoll) }, logLevel = LogLevel.Debug)
            val request = JSONObject()
                .putOrLog(key = "type", value = "requestData")
                .putOrLog(key = "params", value = keysToPoll)
            send(request, encrypted = true)
        } else {
            log({ requestDataRejectedMessage(this, keysToPoll) }, logLevel = LogLevel.Error)
            false
        }

    /** Subscribes to data of the remote connection.
     * @param keysToSubscribe the data to be subscribed to
     * @param timeInterval time interval in seconds
     */
    fun subscribe(keysToSubscribe: Set<String>, timeInterval: Int): Boolean =
        if (isSecured && keysToSubscribe.isNotEmpty() && timeInterval > 0) {
            log({ subscribeMessage(keysToSubscribe, timeInterval) }, logLevel = LogLevel.Debug)
            val request = JSONObject()
                .putOrLog(key = "type", value = "subscribeData")
                .putOrLog(key = "params", value = keysToSubscribe.associateWith { timeInterval })
            send(request, encrypted = true)
        } else {
            log(
                { subscribeRejectedMessage(this, keysToSubscribe, timeInterval) },
                logLevel = LogLevel.Error
            )
            false
        }

    fun requestAvailableValues(): Boolean {
        val request = JSONObject()
            .putOrLog(key = "type", value = "requestAvailableValues")
        return send(request, encrypted = true)
    }

    /** Closes the connection and stops the sending and receiving threads. */
    internal fun dropConnection() {
        synchronized(this) {
            if (isOpen) {
                open.set(false)
                infoReceived.set(false)
                receiverAlive.set(false)
                subscribeTimer?.cancel()
                subscribeTimer = null

                try {
                    senderThread?.interrupt()
                    receiverThread?.interrupt()
                } catch (e: SecurityException) {
                    this.logWarn("RHMIService", e) { interruptFailedMessage() }
                }
                senderThread = null
                receiverThread = null
                if (!socket.isClosed) {
                    log({ closingSocketMessage() }, logLevel = LogLevel.Debug)
                    try {
                        socket.close()
                    } catch (e: Exception) {
                        log(
                            { socketCloseFailedMessage() },
                            e,
                            LogLevel.Verbose
                        )
                    }
                }
                if (delegate.get() != null) {
                    delegate.get()?.onClosed(this)
                    log({ connectionClosedMessage() }, logLevel = LogLevel.Debug)
                }
                delegate.clear()
            }
        }
    }

    /** Returns the flag that keeps the receiver thread running. */
    override fun runningFlag(): AtomicBoolean =
        receiverAlive

    /** Returns the textual representation of the connection. */
    override fun toString(): String =
        "RhmiConnection ${socket.inetAddress}:${socket.localPort}"

    /** Writes a message with the RHMI service tag to the log. */
    private fun log(
        message: () -> String,
        cause: Throwable? = null,
        logLevel: LogLevel = LogLevel.Info
    ) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                logLevel,
                message,
                cause,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
    }

    /** Handler for events relating to the remote connections. */
    internal interface Delegate {
        /** Called when the first info packet is received. */
        fun onInfoReceived(rhmiConnection: RhmiConnection)

        /** Called when a packet is received. */
        fun onPacketReceived(payload: Map<String, Any>)

        /** Called when the connection is secured. */
        fun onSecured(rhmiConnection: RhmiConnection)

        /** Called when the connection is closed. */
        fun onClosed(rhmiConnection: RhmiConnection)

        /** Returns the local address. */
        fun getLocalAddress(): InetAddress?

        /** Returns the web server instance. */
        fun getWebServer(): RhmiWebServer?
    }

    private companion object {
        fun senderStartMessage() =
            "init(): Start TCP sender thread"

        fun receiverStartMessage() =
            "init(): Start TCP receiver thread"

        fun startSubscribingMessage() =
            "startSubscribing()."

        fun connectionLostMessage() =
            "signalTCPConnectionFailed(): TCP connection lost. -> Drop connection."

        fun handlingPacketMessage(packetType: String, wasEncrypted: Boolean) =
            "handlePacket(): Handling incoming $packetType packet. It was encrypted $wasEncrypted"

        fun schedulingFailedMessage(packet: String, wasEncrypted: Boolean) =
            "handlePacket(): Unable to schedule handling packet of packet = $packet, encrypted = $wasEncrypted. -> Drop connection."

        fun keyAgreementPacketMessage(packet: JSONObject) =
            "handleKeyAgreementPacket(): Packet = $packet"

        fun firstInfoMessage(packet: JSONObject) =
            "handleInfoPacket(): Received first info packet. -> Connection is setup. (Payload = $packet)."

        fun secureEstablishedMessage() =
            "handleInfoPacket(): Received valid encrypted info packet. -> Established secure connection."

        fun infoMismatchMessage() =
            "handleInfoPacket(): Decrypted info packet mismatch with stored one. -> Can't communicate with vehicle. -> Drop connection."

        fun subscribeSendingMessage() =
            "sendSubscribeMessage(): Sending subscribe message."

        fun subscribeGenerationFailedMessage() =
            "sendSubscribeMessage(): Subscribe message could not be generated. -> Skip"

        fun noLocalIpMessage() =
            "buildSubscribeMessage(): No local ip address available for building subscribe message"

        fun noWebServerMessage() =
            "buildSubscribeMessage(): No web server available for building subscribe message"

        fun noWebServerPortMessage() =
            "buildSubscribeMessage(): No web server port available for building subscribe message"

        fun noAppListMessage() =
            "buildSubscribeMessage(): No app list available for building subscribe message."

        fun subscribePacketMessage(result: JSONObject?) =
            "buildSubscribeMessage(): Message json: $result"

        fun encryptedNotSecuredMessage(packet: JSONObject) =
            "send(): Connection not secured yet. -> Unable to send encrypted message $packet."

        fun sendingEncryptedMessage(wrappedPacket: String) =
            "sendEncrypted(): Sending message (ENCRYPTED) = \n$wrappedPacket"

        fun encryptedSkipMessage(wrappedPacket: String) =
            "sendEncrypted(): No TCP sender thread available. -> Skipping message (ENCRYPTED) = $wrappedPacket"

        fun encryptFailedMessage(packet: JSONObject) =
            "sendEncrypted(): Failed to encrypt message = $packet"

        fun sendingPlainMessage(wrappedPacket: String) =
            "sendUnencrypted(): Sending message (PLAIN) = \n$wrappedPacket"

        fun unencryptedSkipMessage(wrappedPacket: String) =
            "sendUnencrypted(): No TCP sender thread available. -> Skipping message (PLAIN) = $wrappedPacket"

        fun unencryptedFailureMessage(packet: JSONObject) =
            "sendUnencrypted(): Failed to create unencrypted message for $packet"

        fun requestDataMessage(data: Set<String>) =
            "requestData(): Requesting vehicle data for keys = $data."

        fun requestDataRejectedMessage(connection: RhmiConnection, data: Set<String>) =
            "requestData(): Connection is not secured (${!connection.isSecured}) or no keys specified (${data.isEmpty()}). -> Ignore requesting data."

        fun subscribeMessage(data: Set<String>, timeInterval: Int) =
            "subscribe(): Subscribing for vehicle data with keys = $data at interval $timeInterval s."

        fun subscribeRejectedMessage(connection: RhmiConnection, data: Set<String>, timeInterval: Int) =
            "subscribe(): Connection is not secured (${!connection.isSecured}), no keys specified (${data.isEmpty()}) or time interval <= 0 ${timeInterval <= 0}. -> Ignore subscribing."

        fun closingSocketMessage() =
            "dropConnection(): Closing socket."

        fun socketCloseFailedMessage() =
            "dropConnection(): Exception while closing the socket"

        fun interruptFailedMessage() =
            "dropConnection(): Failed to interrupt TCP threads."

        fun connectionClosedMessage() =
            "dropConnection(): Notify connection closed."
    }
}

/** Wraps the packet into the REMOTEHMI envelope. */
fun JSONObject.wrapRemoteHmi(): JSONObject =
    JSONObject().put("REMOTEHMI", this)
