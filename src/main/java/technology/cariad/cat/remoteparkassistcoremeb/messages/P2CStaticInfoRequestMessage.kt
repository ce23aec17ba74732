/*
 * Encodes and decodes a one-byte static info request carrying a request flag and a function
 * request status. Bit 0 holds the flag, and bits 1 to 7 hold the status as its enum ordinal.
 * create rejects payloads of any other length and ordinals that have no FunctionRequestStatus
 * entry. toBytes packs both values into a zeroed byte.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CStaticInfoRequestMessage(
    val infoRequested: Boolean = false,
    val functionRequestStatus: FunctionRequestStatus = FunctionRequestStatus.NO_REQUEST
) : P2CMessage {

    override val definition: MessageDefinition = Companion

    companion object : P2CMessageDefinition {
        // Properties
        override val messageID: Byte = 0x20
        override val address: Long = 5931312177502748672L
        override val priority: Byte = 2
        override val byteLength: Int = 1
        override val requiresQueuing = false
        private val INFO_REQUEST = BitPacket(0, 1)
        private val FUNCTION_REQUEST = BitPacket(1, 7)

        fun create(payload: ByteArray): P2CStaticInfoRequestMessage? {
            // Exact length is required, so even one extra byte makes create return null.
            if (payload.size != byteLength) return null
            val data = payload.toUBytes()
            // A field value at or beyond the number of entries makes getOrNull return null, so the
            // whole message is rejected.
            val functionRequestStatus = FunctionRequestStatus.entries.getOrNull(data.getInt(FUNCTION_REQUEST)) ?: return null
            val infoRequested = data.getBool(INFO_REQUEST)
            return P2CStaticInfoRequestMessage(infoRequested, functionRequestStatus)
        }
    }

    override fun toBytes(): ByteArray {
        val data = UByteArray(byteLength)
        data.setValue(infoRequested, INFO_REQUEST)
        // Stored as the ordinal, so reordering the FunctionRequestStatus entries changes both the
        // encoded value and what create decodes.
        data.setValue(functionRequestStatus.ordinal, FUNCTION_REQUEST)
        return data.toBytes()
    }
}
