/*
 * Implements the phone side of the BL3 service over a vehicle antenna transport. Incoming messages
 * enter through handleMessage and are dispatched by raw address; outgoing messages are built as
 * high-priority Message objects and passed to the sendMessageDispatched callback, whose error is
 * only logged. The handshake runs in order: sendStaticInformationRequest asks the vehicle for its
 * protocol version, and the staticInformationResponse is compared with the companion's version.
 * Only on a match is the shared atomic flag set and a link parameter request and a beacon get
 * request sent. Link parameter and beacon responses reach the constructor callbacks only while
 * that flag is true, and a vehicle smartphone information request is answered at any time from a
 * supplier lambda.
 */
package technology.cariad.cat.genx.services.bl3

import java.util.concurrent.atomic.AtomicBoolean
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.AddressDirection
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.InternalC2PMessageHandler
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.protocol.Priority
import technology.cariad.cat.genx.protocol.toHexString
import technology.cariad.cat.genx.protocol.data.BeaconInformation
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.protocol.data.ProtocolVersion
import technology.cariad.cat.genx.protocol.data.SmartphoneInformationResponse
import technology.cariad.cat.genx.protocol.data.toBeaconInformation
import technology.cariad.cat.genx.protocol.data.toByteArray
import technology.cariad.cat.genx.protocol.data.toLinkParametersResponseValues
import technology.cariad.cat.genx.protocol.data.toProtocolVersion
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Stateful per-transport handler whose only state is the version flag; everything else is
 * delegated to constructor lambdas that supply outgoing payloads, send messages and receive
 * decoded results.
 */
@OptIn(ExperimentalStdlibApi::class)
class BL3MessageHandler(
    val smartphoneInformationResponse: () -> SmartphoneInformationResponse,
    val onSmartphoneInformationResponseSent: () -> Unit,
    val vehicleAntennaTransportIdentifier: VehicleAntennaTransport.Identifier,
    val sendMessageDispatched: (Message) -> GenXError?,
    val linkParametersRequest: () -> LinkParameters.RequestValues,
    val onLinkParametersReceived: (LinkParameters.ResponseValues) -> Unit,
    val onBeaconReceived: (BeaconInformation) -> Unit,
    val onInvalidProtocolVersionDetected: (ProtocolVersion) -> Unit
) : InternalC2PMessageHandler() {

    /**
     * Lists all nine BL3 addresses, both directions, that this handler claims. The companion's
     * smartphoneInformationResponse address must be qualified with the class name, because inside
     * the class the constructor property of the same name, a lambda, would be resolved instead.
     */
    override val addresses: List<Address> = listOf(
        staticInformationRequest,
        linkParameterResponse,
        BL3MessageHandler.smartphoneInformationResponse,
        beaconGetRequest,
        beaconUpdateRequest,
        staticInformationResponse,
        linkParameterRequest,
        smartphoneInformationRequest,
        beaconResponse
    )

    /**
     * Ties this handler to the BL3 service ID defined in the companion, shared by every address
     * below.
     */
    override val globalServiceID: GlobalServiceID = globalServiceId

    /**
     * Starts false, so link parameter and beacon responses are dropped until a matching static
     * information response arrives. A later mismatch resets it to false, while an undecodable
     * version leaves it unchanged. It is atomic because it is written while handling one message
     * and read while handling others.
     */
    private var versionsAreExchangedAndValid = AtomicBoolean(false)

    /**
     * Returns true for every address of this service and false for any other raw address. Only the
     * four vehicle-to-phone addresses trigger work; each is logged and then delegated to a private
     * helper.
     */
    override fun handleMessage(
        rawAddress: Long,
        rawPriority: Byte,
        requiresQueuing: Boolean,
        data: ByteArray
    ): Boolean {
        when (rawAddress) {
            // These addresses are ones this side sends itself. Receiving one is only warned about,
            // yet still reported as handled with true, so it is not treated as unknown.
            linkParameterRequest.rawValue,
            staticInformationRequest.rawValue,
            BL3MessageHandler.smartphoneInformationResponse.rawValue,
            beaconGetRequest.rawValue,
            beaconUpdateRequest.rawValue -> {
                logWarn("GenX", null) { "handleMessage(): Message should not be handled by the client, address = ${rawAddress.toHexString()} - $vehicleAntennaTransportIdentifier" }
                return true
            }

            // The vehicle may ask for smartphone information regardless of the version flag, so
            // the reply is sent without checking it.
            smartphoneInformationRequest.rawValue -> {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "handleMessage(): Received 'smartphoneInformationRequest' - $vehicleAntennaTransportIdentifier" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                sendSmartphoneInformationResponse()

                return true
            }

            // Drives the rest of the handshake: a matching version here is what enables the link
            // parameter and beacon responses handled below.
            staticInformationResponse.rawValue -> {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "handleMessage(): Received 'staticInformationResponse' - $vehicleAntennaTransportIdentifier" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Parse and validate received protocol versions.
                handleStaticInformationResponse(data)

                return true
            }

            // Decoding and delivery happen only if the version flag is already true; otherwise the
            // payload is discarded with a warning.
            linkParameterResponse.rawValue -> {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "handleMessage(): Received 'linkParameterResponse' - $vehicleAntennaTransportIdentifier" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Update link parameters.
                handleLinkParameterResponse(data)

                return true
            }

            // Gated by the version flag in the same way as the link parameter response.
            beaconResponse.rawValue -> {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        { "handleMessage(): Received 'beaconResponse' - $vehicleAntennaTransportIdentifier" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Decode and forward the received beacon configuration.
                handleBeaconResponse(data)

                return true
            }
        }

        // Reached only when the address belongs to none of the branches above, telling the caller
        // this handler did not consume the message.
        return false
    }

    /**
     * Serializes the given request values and sends them on the phone-to-vehicle link parameter
     * address. It does not check the version flag, so a direct caller can send before the
     * handshake. A send failure is logged and not reported back, and the reply arrives later as a
     * linkParameterResponse through handleMessage.
     */
    fun sendLinkParameterRequest(
        linkParametersRequestValues: LinkParameters.RequestValues
    ) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "sendLinkParameterRequest(): Sending LinkParameterRequest = $linkParametersRequestValues - $vehicleAntennaTransportIdentifier" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Create the payload for the LinkParameterRequest.
        val payload = linkParametersRequestValues.toByteArray()

        // Generate the LinkParameterRequest message.
        val linkParameterRequestMessage = Message(
            linkParameterRequest,
            Priority.HIGH,
            true,
            payload
        )

        // Send the message.
        val sendError = sendMessageDispatched.invoke(linkParameterRequestMessage)

        // Handle errors that occurred during the sending of the LinkParameterRequest.
        if (sendError != null) {
            // The error returned by sendMessageDispatched is attached to the log entry as its
            // cause.
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "sendLinkParameterRequest(): Failed to send SmartphoneInfo response - $vehicleAntennaTransportIdentifier" },
                    sendError,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            return
        }
    }

    /**
     * Starts the handshake; the vehicle's answer arrives as staticInformationResponse and decides
     * whether the following requests are sent. The payload is the fixed single byte 0x1.
     */
    fun sendStaticInformationRequest() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "sendStaticInformationRequest() - $vehicleAntennaTransportIdentifier" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Create the payload for the staticInformationRequest.
        val payload = byteArrayOf(0x1)

        // Generate the staticInformationRequest message.
        val staticInformationRequestMessage = Message(
            staticInformationRequest,
            Priority.HIGH,
            true,
            payload
        )

        // Send the message.
        val sendError = sendMessageDispatched.invoke(staticInformationRequestMessage)

        // Handle errors that occurred during the sending of the staticInformationRequest.
        if (sendError != null) {
            // Only logged: no retry is made, so the handshake stalls until this method is called
            // again.
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "sendStaticInformationRequest(): Failed to send message - $vehicleAntennaTransportIdentifier" },
                    sendError,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    /**
     * Requests the current beacon configuration with the fixed one-byte payload 0x1. The answer
     * comes back as beaconResponse and is forwarded only while the version flag is true.
     */
    fun sendGetBeacon() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "sendGetBeacon() - $vehicleAntennaTransportIdentifier" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Create the payload of the beaconGetRequest.
        val payload = byteArrayOf(0x1)

        // Generate the beaconGetRequest message.
        val beaconGetRequestMessage = Message(
            beaconGetRequest,
            Priority.HIGH,
            true,
            payload
        )

        // Send the message.
        val sendError = sendMessageDispatched.invoke(beaconGetRequestMessage)

        // Handle errors that occurred during the sending of the beaconGetRequest.
        if (sendError != null) {
            // Failures are logged and not propagated, matching the other send methods.
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "sendGetBeacon(): Failed to send message - $vehicleAntennaTransportIdentifier" },
                    sendError,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    /**
     * Pushes a beacon configuration to the vehicle using beaconInformation.toByteArray as the
     * payload. Like the other public senders, it does not consult the version flag.
     */
    fun sendUpdateBeacon(beaconInformation: BeaconInformation) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "sendUpdateBeacon(): send $beaconInformation - $vehicleAntennaTransportIdentifier" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Create the payload of the beaconUpdateRequest.
        val payload = beaconInformation.toByteArray()

        // Create the beaconUpdateRequest message.
        val beaconUpdateRequestMessage = Message(
            beaconUpdateRequest,
            Priority.HIGH,
            true,
            payload
        )

        // Send the message.
        val sendError = sendMessageDispatched.invoke(beaconUpdateRequestMessage)

        // Handle errors that occurred during the sending of the beaconUpdate message.
        if (sendError != null) {
            // The send error is logged as the cause; the caller gets no return value indicating
            // failure.
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "sendUpdateBeacon(): Failed to send message - $vehicleAntennaTransportIdentifier" },
                    sendError,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            return
        }
    }

    /**
     * Builds the payload by invoking the supplier lambda at send time, so each request gets the
     * values current at that moment. The success callback fires only after sendMessageDispatched
     * returns null.
     */
    private fun sendSmartphoneInformationResponse() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                { "sendSmartphoneInformationResponse(): Sending SmartphoneInfo response - $vehicleAntennaTransportIdentifier" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Create the payload for the 'response to smartphone information request'.
        val payload = smartphoneInformationResponse.invoke().toByteArray()

        // Generate the smartphone info response message.
        val smartPhoneInfoResponseMessage = Message(
            BL3MessageHandler.smartphoneInformationResponse,
            Priority.HIGH,
            true,
            payload
        )

        // Send the SmartphoneInfoResponse message.
        val sendError = sendMessageDispatched.invoke(smartPhoneInfoResponseMessage)

        // Handle errors that occurred during the sending of the smartphone info.
        if (sendError != null) {
            // On failure the early return below skips onSmartphoneInformationResponseSent, so
            // listeners are told only about responses that were handed off without error.
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "sendSmartphoneInformationResponse(): Failed to send SmartphoneInfo response - $vehicleAntennaTransportIdentifier" },
                    sendError,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            // Returning here keeps the success notification from running after a failed send.
            return
        }

        // Notify that the SmartphoneInfoResponse message has been sent successfully.
        onSmartphoneInformationResponseSent.invoke()
    }


    /**
     * Decodes the protocol version from the payload. If decoding yields null it warns and returns
     * without touching the flag or sending anything.
     */
    private fun handleStaticInformationResponse(data: ByteArray) {
        val receivedProtocolVersion = data.toProtocolVersion() ?: run {
            logWarn("GenX", null) { "handleStaticInformationResponse(): Version could not be extracted from received bytearray - $vehicleAntennaTransportIdentifier" }
            return
        }

        // Equality with the companion's version decides the branch: a received 2.0.0 sets the flag
        // and sends both requests, while 1.0.0 clears the flag and passes 1.0.0 to
        // onInvalidProtocolVersionDetected. The flag is set before sending so that replies handled
        // on another thread already see true.
        if (receivedProtocolVersion == version) {
            // Set version state to valid.
            versionsAreExchangedAndValid.set(true)

            // Send linkParameterRequest to the vehicle.
            sendLinkParameterRequest(linkParametersRequest.invoke())

            // Send a getBeacon request to the vehicle.
            sendGetBeacon()
        } else {
            // Mismatch path: the warning logs both versions before the flag is cleared and the
            // listener is called.
            logWarn("GenX", null) {
                "handleStaticInformationResponse(): Version did not match, expected = $version, received = $receivedProtocolVersion - " +
                        "$vehicleAntennaTransportIdentifier"
            }

            // Set version state to invalid.
            versionsAreExchangedAndValid.set(false)

            // Indicate that the vehicle has answered with an unexpected version.
            onInvalidProtocolVersionDetected.invoke(receivedProtocolVersion)
        }
    }

    /**
     * Reads the flag once. If it is true, decodes the payload and either warns with the hex dump
     * when decoding yields null or logs and forwards the decoded values.
     */
    private fun handleLinkParameterResponse(data: ByteArray) {
        if (versionsAreExchangedAndValid.get()) {
            val linkParameters = data.toLinkParametersResponseValues()

            if (linkParameters == null) {
                logWarn("GenX", null) { "handleLinkParameterResponse(): Cannot decode data to 'LinkParameters', data = ${data.toHexString()} - $vehicleAntennaTransportIdentifier" }
            } else {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Info,
                        { "handleLinkParameterResponse(): Received link parameters = $linkParameters - $vehicleAntennaTransportIdentifier" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                // The only point where link parameters leave this handler; it runs only after a
                // matching version and a successful decode.
                onLinkParametersReceived.invoke(linkParameters)
            }
        } else {
            // Responses that arrive before a matching version, or after a mismatch, are dropped
            // here without decoding.
            logWarn("GenX", null) { "handleLinkParameterResponse(): Previous protocol versions did not match -> Ignore 'linkParameterResponse' - $vehicleAntennaTransportIdentifier" }
        }
    }

    /**
     * Same gating as the link parameter response: a decoded BeaconInformation goes to
     * onBeaconReceived, while a null decode is only warned about with the raw bytes.
     */
    private fun handleBeaconResponse(data: ByteArray) {
        if (versionsAreExchangedAndValid.get()) {
            val beaconInformation = data.toBeaconInformation()

            if (beaconInformation != null) {
                onBeaconReceived.invoke(beaconInformation)
            } else {
                logWarn("GenX", null) {
                    "handleBeaconResponse(): Received 'BeaconConfiguration', but data could not be decoded: ${data.toHexString()} - $vehicleAntennaTransportIdentifier"
                }
            }
        } else {
            // Dropped without decoding while the version flag is false.
            logWarn("GenX", null) { "handleBeaconResponse(): Previous protocol versions did not match -> Ignore 'beaconConfigurationResponse' - $vehicleAntennaTransportIdentifier" }
        }
    }

    /**
     * Each address pairs the service ID with a numeric ID and a direction. IDs 0 to 3 appear in
     * both directions, for example ID 1 is the outgoing link parameter request and the incoming
     * response, so the direction is what separates a request from its reply. ID 4 exists only
     * phone-to-vehicle.
     */
    companion object {
        val globalServiceId = GlobalServiceID(
            0x42u,
            0x4cu,
            0x33u
        ) // ASCII: BL3.

        /**
         * The only protocol version accepted in handleStaticInformationResponse; any other decoded
         * value takes the mismatch path.
         */
        val version = ProtocolVersion(
            2u,
            0u,
            0u
        )

        val beaconResponse = Address(
            globalServiceId,
            3u,
            AddressDirection.VehicleToPhone
        )

        val linkParameterResponse = Address(
            globalServiceId,
            1u,
            AddressDirection.VehicleToPhone
        )

        val smartphoneInformationRequest = Address(
            globalServiceId,
            2u,
            AddressDirection.VehicleToPhone
        )

        val staticInformationResponse = Address(
            globalServiceId,
            0u,
            AddressDirection.VehicleToPhone
        )

        val beaconGetRequest = Address(
            globalServiceId,
            3u,
            AddressDirection.PhoneToVehicle
        )

        val linkParameterRequest = Address(
            globalServiceId,
            1u,
            AddressDirection.PhoneToVehicle
        )

        val beaconUpdateRequest = Address(
            globalServiceId,
            4u,
            AddressDirection.PhoneToVehicle
        )

        val smartphoneInformationResponse = Address(
            globalServiceId,
            2u,
            AddressDirection.PhoneToVehicle
        )

        val staticInformationRequest = Address(
            globalServiceId,
            0u,
            AddressDirection.PhoneToVehicle
        )

        /**
         * The same nine addresses as the instance's addresses list, exposed as a set so they can
         * be used without constructing a handler.
         */
        val ADDRESSES: Set<Address> = setOf(
            staticInformationRequest,
            linkParameterRequest,
            smartphoneInformationResponse,
            beaconGetRequest,
            beaconUpdateRequest,
            staticInformationResponse,
            linkParameterResponse,
            smartphoneInformationRequest,
            beaconResponse
        )
    }
}
