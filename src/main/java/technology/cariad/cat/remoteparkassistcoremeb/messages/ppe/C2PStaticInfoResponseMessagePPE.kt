/*
 * Encodes and decodes a 4-byte static info response that carries a three-part version and a
 * function response status. Each field fills exactly one byte. The companion's BitPacket constants
 * are shared by toBytes and create, so the two stay mirror images, and the companion also supplies
 * the routing constants through definition.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class C2PStaticInfoResponseMessagePPE(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte = 0u,
    val functionResponseStatus: FunctionResponseStatusPPE = FunctionResponseStatusPPE.STOPPED
) : C2PMessage {

    override val definition: MessageDefinition = C2PStaticInfoResponseMessagePPE

    override fun toBytes(): ByteArray {
        // The buffer starts zeroed, and the four fields then write all 32 of its bits.
        val bytes = UByteArray(byteLength)
        bytes.setValue(majorVersion, VERSION_MAJOR)
        bytes.setValue(minorVersion, VERSION_MINOR)
        bytes.setValue(patchVersion, VERSION_PATCH)
        // The status goes out as its enum ordinal, so the order of the FunctionResponseStatusPPE
        // entries defines the wire values.
        bytes.setValue(functionResponseStatus.ordinal, FUNCTION_RESPONSE)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {

        override val messageID: Byte = 0x20.toByte()
        override val address: Long = 5931311078007898112L
        override val priority: Byte = 2.toByte()
        override val requiresQueuing = false
        override val byteLength: Int = 4

        /**
         * Offsets 0, 8, 16 and 24 put major, minor, patch and status into bytes 0 to 3, in that
         * order.
         */
        private val VERSION_MAJOR = BitPacket(0, 8)
        private val VERSION_MINOR = BitPacket(8, 8)
        private val VERSION_PATCH = BitPacket(16, 8)
        private val FUNCTION_RESPONSE = BitPacket(24, 8)

        fun create(payload: ByteArray): C2PStaticInfoResponseMessagePPE? {
            // Only an exact 4-byte payload is accepted, and any other size returns null.
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            // A status byte beyond the last enum ordinal rejects the whole message with null
            // instead of falling back to the STOPPED default.
            val functionResponseStatus = FunctionResponseStatusPPE.entries
                .getOrNull(bytes.getInt(FUNCTION_RESPONSE)) ?: return null

            return C2PStaticInfoResponseMessagePPE(
                majorVersion = bytes.getUByte(VERSION_MAJOR),
                minorVersion = bytes.getUByte(VERSION_MINOR),
                patchVersion = bytes.getUByte(VERSION_PATCH),
                functionResponseStatus = functionResponseStatus,
            )
        }
    }
}
