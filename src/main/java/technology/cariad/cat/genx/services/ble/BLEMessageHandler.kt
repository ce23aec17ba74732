/*
 * Runs the link-parameter and smartphone-information exchange for one vehicle antenna transport
 * over a single global service ID. Incoming messages reach handleMessage, which matches the raw
 * address against four companion addresses. A decoded link-parameter response is handed to
 * onLinkParametersReceived. A smartphone-information request is answered with a response built
 * from the supplier at send time. All outgoing messages go through sendMessageDispatched, which
 * returns a GenXError or null, and onSmartphoneInformationResponseSent fires only on null.
 */
package technology.cariad.cat.genx.services.ble

import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.AddressDirection
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.InternalC2PMessageHandler
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.protocol.Priority
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.protocol.data.SmartphoneInformationResponse
import technology.cariad.cat.genx.protocol.data.toByteArray
import technology.cariad.cat.genx.protocol.data.toLinkParametersResponseValues
import technology.cariad.cat.genx.protocol.toHexString
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * The smartphoneInformationResponse supplier is invoked once per outgoing response, so each reply
 * carries whatever it returns at that moment. The identifier is used only to tag log lines.
 * sendMessageDispatched reports failure by returning a non-null GenXError rather than throwing.
 */
class BLEMessageHandler(
    val smartphoneInformationResponse: () -> SmartphoneInformationResponse,
    val onSmartphoneInformationResponseSent: () -> Unit,
    val vehicleAntennaTransportIdentifier: VehicleAntennaTransport.Identifier,
    val sendMessageDispatched: (Message) -> GenXError?,
    val onLinkParametersReceived: (LinkParameters.ResponseValues) -> Unit
) : InternalC2PMessageHandler() {

    /**
     * Inside the class, the bare name smartphoneInformationResponse resolves to the constructor's
     * supplier property, so the Companion qualifier is needed to reach the Address of the same
     * name.
     */
    override val addresses: List<Address> = listOf(
        linkParameterRequest,
        linkParameterResponse,
        smartphoneInformationRequest,
        Companion.smartphoneInformationResponse,
    )
    /**
     * This is the same GlobalServiceID that every address in the list is built from, so the
     * handler's service and its addresses always agree.
     */
    override val globalServiceID: GlobalServiceID = globalServiceId

    @OptIn(ExperimentalStdlibApi::class)
    override fun handleMessage(
        rawAddress: Long,
        rawPriority: Byte,
        requiresQueuing: Boolean,
        data: ByteArray
    ): Boolean {
        // Each branch compares against an Address's rawValue, so an incoming Long matches only if
        // it equals the raw form of one of the four companion addresses.
        when (rawAddress) {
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

                // The decoder yields null when the bytes cannot be read as response values. In
                // that case the callback is skipped and the payload is logged as hex instead.
                val linkParameters = data.toLinkParametersResponseValues()
                if (linkParameters != null) {
                    LCCLog.log(
                        LogMessage(
                            "GenX",
                            LogLevel.Info,
                            {
                                "handleMessage(): Received link parameters = $linkParameters " +
                                        "- $vehicleAntennaTransportIdentifier"
                            },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name
                        )
                    )

                    onLinkParametersReceived(linkParameters)
                } else {
                    logWarn("GenX", null) {
                        "handleMessage(): Cannot decode data to " +
                                "'LinkParameters', data = ${data.toHexString()} - " +
                                "$vehicleAntennaTransportIdentifier"
                    }
                }

                // The message counts as handled even when decoding failed, so a malformed response
                // is consumed here rather than reported as unhandled.
                return true
            }

            smartphoneInformationRequest.rawValue -> {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Debug,
                        {
                            "handleMessage(): Received 'smartphoneInformationRequest' - " +
                                    vehicleAntennaTransportIdentifier
                        },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // The reply is sent synchronously within handleMessage, before true is returned to
                // the caller.
                sendSmartphoneInformationResponse()
                return true
            }

            // Both addresses use the PhoneToVehicle direction, so they are ones this side sends,
            // not ones it expects to receive. Arriving copies are logged with their hex address
            // and claimed as handled.
            linkParameterRequest.rawValue,
            Companion.smartphoneInformationResponse.rawValue -> {
                logWarn("GenX", null) {
                    "handleMessage(): Message should not be handled " +
                            "by the client, address = ${rawAddress.toHexString()} - " +
                            vehicleAntennaTransportIdentifier
                }

                return true
            }
        }

        // False is returned for any address outside the four, meaning this handler did not take
        // the message.
        return false
    }

    /**
     * Invoked on the arrival of a smartphoneInformationRequest message.
     * A smartphoneInformationResponse must be sent in reply.
     */
    private fun sendSmartphoneInformationResponse() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                {
                    "sendSmartphoneInformationResponse(): Sending SmartphoneInfo response - " +
                            vehicleAntennaTransportIdentifier
                },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The response payload is serialized from a fresh call to the supplier and addressed to
        // the companion's smartphoneInformationResponse. It is sent with LOW priority.
        sendMessageDispatched(
            Message(
                Companion.smartphoneInformationResponse,
                Priority.LOW,
                true,
                smartphoneInformationResponse().toByteArray()
            )
        ).let { error ->
            if (error != null) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        {
                            "sendSmartphoneInformationResponse(): Failed to send SmartphoneInfo response - " +
                                    vehicleAntennaTransportIdentifier
                        },
                        error,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Returning here means onSmartphoneInformationResponseSent is never called after a
                // failed dispatch. The error is only logged and is not passed back to
                // handleMessage.
                return
            }

            // This is reached only when sendMessageDispatched returned null.
            onSmartphoneInformationResponseSent()
        }
    }

    /**
     * Provide the client-side with a way of asking the vehicle what BLE parameters are desired.
     *
     * @param linkParametersRequestValues LinkParametersRequestValues
     */
    fun sendLinkParameterRequest(linkParametersRequestValues: LinkParameters.RequestValues) {
        // The caller gets no result: success is silent, and a failure is visible only as an
        // Error-level log entry carrying the returned GenXError.
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Debug,
                {
                    "sendLinkParameterRequest(): Sending LinkParameterRequest = " +
                            "$linkParametersRequestValues " +
                            "- $vehicleAntennaTransportIdentifier"
                },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The request goes to linkParameterRequest at LOW priority, and there is no success
        // callback for it. Any answer arrives later through handleMessage as a
        // linkParameterResponse.
        sendMessageDispatched(
            Message(
                linkParameterRequest,
                Priority.LOW,
                true,
                linkParametersRequestValues.toByteArray()
            )
        )?.let { error ->
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Error,
                    {
                        "sendLinkParameterRequest(): Failed to send SmartphoneInfo response - " +
                                vehicleAntennaTransportIdentifier
                    },
                    error,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
        }
    }

    companion object {
        /**
         * All four addresses below share this service ID and differ only in instance and
         * direction.
         */
        val globalServiceId = GlobalServiceID(
            first = 0x42u,
            second = 0x4Cu,
            third = 0x45u,
        )
        /**
         * Instance 0 is the link-parameter pair. Here the request travels phone-to-vehicle, and
         * its response comes back vehicle-to-phone.
         */
        internal val linkParameterRequest = Address(
            globalServiceID = globalServiceId,
            globalMessageID = 0x00u,
            addressDirection = AddressDirection.PhoneToVehicle,
        )
        internal val linkParameterResponse = Address(
            globalServiceID = globalServiceId,
            globalMessageID = 0x00u,
            addressDirection = AddressDirection.VehicleToPhone,
        )
        /**
         * Instance 1 is the smartphone-information pair, with the directions reversed. The vehicle
         * sends the request, and the phone answers on the PhoneToVehicle address below.
         */
        internal val smartphoneInformationRequest = Address(
            globalServiceID = globalServiceId,
            globalMessageID = 0x01u,
            addressDirection = AddressDirection.VehicleToPhone,
        )
        internal val smartphoneInformationResponse = Address(
            globalServiceID = globalServiceId,
            globalMessageID = 0x01u,
            addressDirection = AddressDirection.PhoneToVehicle,
        )
    }
}
