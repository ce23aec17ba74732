/*
 * Converts a one-byte request flag to and from its payload. The flag is stored in bit 0 and the
 * other seven bits stay zero. The companion supplies the message metadata and the decoder. create
 * only builds a message when the payload is exactly one byte long.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CVehicleDataRequestMessageMEB(
    val dataRequested: Boolean = false
) : P2CMessage {

    override fun toBytes(): ByteArray {
        val message = UByteArray(byteLength)
        message.setValue(dataRequested, DATA_REQUEST)
        return message.toBytes()
    }

    companion object : P2CMessageDefinition {

        override val address = 0x5645480000000000
        override val priority = 2.toByte()
        override val messageID = 0x10.toByte()
        override val requiresQueuing = false
        override val byteLength = 1

        /**
         * Only bit 0 is read on decode, so set bits elsewhere in the byte are ignored.
         */
        private val DATA_REQUEST = BitPacket(0, 1)

        /**
         * Returns null on a length mismatch; an empty or two-byte payload both fail.
         */
        fun create(payload: ByteArray): P2CVehicleDataRequestMessageMEB? {
            if (payload.size != byteLength) return null
            val message = payload.toUBytes()
            return P2CVehicleDataRequestMessageMEB(message.getBool(DATA_REQUEST))
        }
    }

    override val definition: MessageDefinition = P2CVehicleDataRequestMessageMEB
}
