/*
 * Encodes and decodes a one-byte P2C message that carries one comfort-closing request flag.
 * toBytes writes the flag into a new buffer at COMFORT_CLOSING_REQUEST, and the companion's create
 * reads it back from that same BitPacket, so both directions share one layout.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import kotlin.UByteArray
import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CComfortCmdsMessagePPE(
    val isComfortClosingRequested: Boolean = false,
) : P2CMessage {

    /**
     * Points at the companion, so every instance reports the same ID, address, queuing and
     * priority values.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // The buffer starts all zero, so every bit outside the flag stays cleared.
        val bytes = UByteArray(BYTE_LENGTH)

        bytes.setValue(isComfortClosingRequested, COMFORT_CLOSING_REQUEST)

        return bytes.toBytes()
    }

    companion object :
        P2CMessageDefinition {

        private const val MESSAGE_ID: Byte = 0x23
        private const val ADDRESS = 0x5250410300000000L
        private const val REQUIRES_QUEUING = false
        private const val PRIORITY: Byte = 0x2
        private const val BYTE_LENGTH = 1

        private val COMFORT_CLOSING_REQUEST =
            BitPacket(0, 1)

        override val messageID = MESSAGE_ID
        override val address = ADDRESS
        override val requiresQueuing = REQUIRES_QUEUING
        override val priority = PRIORITY
        override val byteLength = BYTE_LENGTH

        fun create(payload: ByteArray): P2CComfortCmdsMessagePPE? {
            // Any payload that is not exactly BYTE_LENGTH bytes long yields null instead of a
            // message.
            if (payload.size != byteLength) return null

            return P2CComfortCmdsMessagePPE(
                isComfortClosingRequested = payload.toUBytes().getBool(COMFORT_CLOSING_REQUEST),
            )
        }
    }
}
