/*
 * Converts the one-byte MLB vehicle data request between its payload and a data class that holds a
 * single flag. The companion holds the fixed definition values and the one-bit layout used by both
 * create and toBytes, which keeps the two directions symmetric.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CVehicleDataRequestMessageMLB(
    val dataRequested: Boolean = false,
) : P2CMessage {

    companion object : P2CMessageDefinition {
        override val requiresQueuing: Boolean = false
        override val messageID: Byte = 0x10
        override val address: Long = 6216454025492037632L
        override val priority: Byte = 2
        override val byteLength: Int = 1

        private val DATA_REQUEST = BitPacket(0, 1)

        /**
         * Returns null unless the payload is exactly one byte long. Otherwise it reads only the
         * flag from bit 0, and the other seven bits do not affect the result.
         */
        fun create(payload: ByteArray): P2CVehicleDataRequestMessageMLB? = when {
            payload.size != byteLength -> null
            else -> {
                val intArray = payload.toUBytes()

                P2CVehicleDataRequestMessageMLB(
                    dataRequested = intArray.getBool(DATA_REQUEST)
                )
            }
        }
    }

    override val definition: MessageDefinition = P2CVehicleDataRequestMessageMLB

    /**
     * Writes the flag into a freshly zeroed single-byte buffer, so a false flag encodes to a byte
     * whose bits all start at zero.
     */
    override fun toBytes(): ByteArray {
        val intArray: UByteArray = UByteArray(byteLength)

        intArray.setValue(
            value = dataRequested,
            bitPacket = DATA_REQUEST
        )

        return intArray.toBytes()
    }
}
