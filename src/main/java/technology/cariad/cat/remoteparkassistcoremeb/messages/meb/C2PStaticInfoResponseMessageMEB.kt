/*
 * Packs and unpacks a five-byte static-info response: a major, minor and patch version plus two
 * status enums. toBytes writes the versions as UBytes and the enums as their ordinals into 8-bit
 * fields. create reads those fields back and turns the ordinals into enum entries. Both directions
 * share the companion's BitPackets, and the companion also acts as the message definition.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * With the defaults, the version is 0.0.0, the response is STOPPED and availability is
 * NOT_AVAILABLE, so the constructor can be called without arguments.
 */
data class C2PStaticInfoResponseMessageMEB(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte = 0u,
    val functionResponseStatus: FunctionResponseStatusMEB = FunctionResponseStatusMEB.STOPPED,
    val functionAvailabilityStatus: FunctionAvailabilityStatusMEB = FunctionAvailabilityStatusMEB.NOT_AVAILABLE
) : C2PMessage {

    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        val payload = UByteArray(byteLength)

        // The versions fill whole 8-bit fields, so any UByte value fits.
        payload.setValue(majorVersion, VERSION_MAJOR)
        payload.setValue(minorVersion, VERSION_MINOR)
        payload.setValue(patchVersion, VERSION_PATCH)
        // Enums are sent as their ordinal, so reordering or inserting entries in either enum
        // changes the encoded bytes.
        payload.setValue(functionResponseStatus.ordinal, FUNCTION_RESPONSE)
        payload.setValue(functionAvailabilityStatus.ordinal, AVAILABILITY)

        return payload.toBytes()
    }

    companion object : C2PMessageDefinition {

        /**
         * Five byte-aligned fields start at 0, 8, 16, 24 and 32 and fill exactly the 40 bits of
         * the 5-byte payload.
         */
        private val VERSION_MAJOR = BitPacket(0, 8)
        private val VERSION_MINOR = BitPacket(8, 8)
        private val VERSION_PATCH = BitPacket(16, 8)
        private val FUNCTION_RESPONSE = BitPacket(24, 8)
        private val AVAILABILITY = BitPacket(32, 8)

        override val requiresQueuing: Boolean = false
        override val messageID: Byte = 32
        override val address: Long = 0x5250410001000000
        override val priority: Byte = 2
        override val byteLength: Int = 5

        fun create(payload: ByteArray): C2PStaticInfoResponseMessageMEB? {
            // A payload of any other length gives null.
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            // If a byte value lies past the last entry's ordinal, getOrNull returns null and the
            // whole message is rejected instead of falling back to a default.
            val functionResponseStatus =
                FunctionResponseStatusMEB.entries.getOrNull(bytes.getInt(FUNCTION_RESPONSE)) ?: return null
            val functionAvailabilityStatus =
                FunctionAvailabilityStatusMEB.entries.getOrNull(bytes.getInt(AVAILABILITY)) ?: return null

            // Both enums are resolved before this point, so an invalid status returns early and no
            // object is built.
            return C2PStaticInfoResponseMessageMEB(
                bytes.getUByte(VERSION_MAJOR),
                bytes.getUByte(VERSION_MINOR),
                bytes.getUByte(VERSION_PATCH),
                functionResponseStatus,
                functionAvailabilityStatus
            )
        }
    }
}
