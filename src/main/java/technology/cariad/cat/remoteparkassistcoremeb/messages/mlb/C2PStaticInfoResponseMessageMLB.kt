/*
 * Models the vehicle's four-byte static info response: three version bytes and a function response
 * status. toBytes writes these fields into a zeroed buffer, and Companion.create reads them back
 * through the same BitPacket constants, so the two directions only stay in step while they share
 * that layout.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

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
 * Representation of a static information response sent by the vehicle
 */

data class C2PStaticInfoResponseMessageMLB(
    val majorVersion: UByte = 0u,
    val minorVersion: UByte = 0u,
    val patchVersion: UByte = 0u,
    val functionResponseStatus: FunctionResponseStatusMLB = FunctionResponseStatusMLB.STOPPED
) : C2PMessage {
    /**
     * Points at the companion, so message ID, address, priority, queuing flag and length are
     * shared by every instance rather than held per object.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // The buffer starts zeroed at byteLength (4) bytes, and the four 8-bit fields below fill
        // all four bytes.
        val bytes = UByteArray(byteLength)
        bytes.setValue(majorVersion, VERSION_MAJOR)
        bytes.setValue(minorVersion, VERSION_MINOR)
        bytes.setValue(patchVersion, VERSION_PATCH)
        // The enum ordinal is the wire value, so reordering FunctionResponseStatusMLB entries
        // changes both what is sent and how create decodes it.
        bytes.setValue(functionResponseStatus.ordinal, FUNCTION_RESPONSE)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {
        override val messageID: Byte = 0x20
        override val address: Long = 0x52_50_41_00_01_00_00_00
        override val priority: Byte = 0x02
        override val requiresQueuing: Boolean = false
        override val byteLength: Int = 4

        // Payload
        private val VERSION_MAJOR = BitPacket(0, 8)
        /**
         * The fields sit back to back: major at bit 0, minor at bit 8 and patch at bit 16, each 8
         * bits wide, covering bytes 0 to 2.
         */
        private val VERSION_MINOR = BitPacket(8, 8)
        private val VERSION_PATCH = BitPacket(16, 8)

        /**
         * The status takes the last byte and is read as an int index into the enum entries.
         */
        private val FUNCTION_RESPONSE = BitPacket(24, 8)

        fun create(payload: ByteArray): C2PStaticInfoResponseMessageMLB? {
            // Any payload that is not exactly 4 bytes, including an empty one, yields null rather
            // than a partial message.
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            // A status byte beyond the last enum index makes getOrNull return null, so the whole
            // decode fails; for example, 255 is rejected unless the enum has more than 255
            // entries.
            val functionResponseStatus = FunctionResponseStatusMLB.entries
                .getOrNull(bytes.getInt(FUNCTION_RESPONSE)) ?: return null

            return C2PStaticInfoResponseMessageMLB(
                majorVersion = bytes.getUByte(VERSION_MAJOR),
                minorVersion = bytes.getUByte(VERSION_MINOR),
                patchVersion = bytes.getUByte(VERSION_PATCH),
                functionResponseStatus = functionResponseStatus
            )
        }
    }

}
