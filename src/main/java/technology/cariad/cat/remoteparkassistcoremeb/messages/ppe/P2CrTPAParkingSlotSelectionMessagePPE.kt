/*
 * Converts the PPE phone-to-car message that selects a trained parking slot (one byte): the slot's
 * id in seven bits and whether the slot was chosen automatically in the eighth.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * The id field is seven bits wide, so ids 0 to 127 fit. The default instance names slot 0 with
 * manual selection.
 */
data class P2CrTPAParkingSlotSelectionMessagePPE(
    val parkingSlotId: Int = 0,
    val isAutomatedParkingSlotSelection: Boolean = false
) : P2CMessage {

    override val definition: MessageDefinition = Companion

    /**
     * Writes the id into bits 0 to 6 and the flag into bit 7 of one zeroed byte. Together the two
     * ranges fill the byte exactly.
     */
    override fun toBytes(): ByteArray {
        val bytes = UByteArray(byteLength)
        bytes.setValue(parkingSlotId, PARKING_SLOT_ID)
        bytes.setValue(isAutomatedParkingSlotSelection, AUTOMATED_SELECTION)
        return bytes.toBytes()
    }

    companion object : P2CMessageDefinition {
        override val messageID: Byte = 0x24
        override val address: Long = 0x5250410400000000
        override val priority: Byte = 2
        /**
         * The only message in this document with requiresQueuing set. It travels phone to car, as
         * its P2C types show.
         */
        override val requiresQueuing: Boolean = true
        override val byteLength: Int = 1

        private val PARKING_SLOT_ID = BitPacket(0, 7)
        private val AUTOMATED_SELECTION = BitPacket(7, 1)

        /**
         * Only the length is checked: an empty or two-byte payload gives null. Every one-byte
         * value decodes, since both fields accept any bit pattern.
         */
        fun create(payload: ByteArray): P2CrTPAParkingSlotSelectionMessagePPE? {
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            return P2CrTPAParkingSlotSelectionMessagePPE(
                parkingSlotId = bytes.getInt(PARKING_SLOT_ID),
                isAutomatedParkingSlotSelection = bytes.getBool(AUTOMATED_SELECTION)
            )
        }
    }
}
