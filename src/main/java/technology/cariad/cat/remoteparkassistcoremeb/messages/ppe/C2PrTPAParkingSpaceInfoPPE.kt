/*
 * Encodes and decodes a parking space info message sent as a byte payload: a four byte header of
 * bit-packed fields, then a name of variable length. The companion object holds the message
 * metadata and the bit positions. create uses these positions to parse bytes into an instance, and
 * toBytes uses the same positions to write an instance back. create returns null when the payload
 * size is outside 4 to byteLength, when the name would run past the payload, or when an enum
 * ordinal has no matching entry.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getString
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Parking space info message: a fixed 4 byte header followed by a name of [nameLength] bytes.
 *
 * Priority = 2
 */
data class C2PrTPAParkingSpaceInfoPPE(
    val numberOfAvailableParkingSlots: Int = 0,
    val parkingSlotId: Int = 0,
    val parkingSlotIconId: Int = 0,
    val availableScenario: AvailableScenarioPPE = AvailableScenarioPPE.NO_SCENARIO,
    val tpaStatus: TPAStatusPPE = TPAStatusPPE.NOT_POSSIBLE,
    val isCurrentSelectedParkingSlot: Boolean = false,
    val nameLength: Int = 0,
    val name: String? = ""
): C2PMessage {
    companion object: C2PMessageDefinition {
        override val messageID: Byte = 0x26.toByte()
        override val address: Long = 5931311103777701888L
        override val priority: Byte = 2.toByte()
        override val requiresQueuing: Boolean = true
        /**
         * create accepts payloads up to this size, but toBytes writes only 4 + nameLength bytes.
         */
        override val byteLength: Int = 124

        /**
         * Size of the fixed header; the name starts right after it, at bit 32.
         */
        const val MINIMAL_BYTE_LENGTH = 4

        /**
         * Byte 0 holds the slot count in bits 0 to 3 and the slot id in bits 4 to 7, so each fits
         * values 0 to 15.
         */
        private val NUMBER_OF_AVAILABLE_PARKING_SLOTS_BIT_PACKET = BitPacket(0, 4)
        private val PARKING_SLOT_ID_BIT_PACKET = BitPacket(4, 4)
        private val PARKING_SLOT_ICON_ID_BIT_PACKET = BitPacket(8, 8)
        /**
         * Byte 2 holds the scenario in bits 16 to 19, the status in bits 20 to 22 and the selected
         * flag in bit 23; byte 3 holds the name length.
         */
        private val AVAILABLE_SCENARIO_BIT_PACKET = BitPacket(16, 4)
        private val TPA_STATUS_BIT_PACKET = BitPacket(20, 3)
        private val IS_CURRENT_SELECTED_PARKING_SLOT_BIT_PACKET = BitPacket(23, 1)
        private val NAME_LENGTH_BIT_PACKET = BitPacket(24, 8)
        /**
         * The packet grows with the name: for nameLength 5 it covers bits 32 to 71, which are
         * bytes 4 to 8.
         */
        private fun getNameBitPacket(nameLength: Int): BitPacket {
            return BitPacket(32, 8 * nameLength)
        }

        fun create(payload: ByteArray): C2PrTPAParkingSpaceInfoPPE? {
            val payloadSize = payload.size
            if (payloadSize >= MINIMAL_BYTE_LENGTH && payloadSize <= byteLength) {
                val bytes = payload.toUBytes()

                // The length is read before anything else because it decides whether the payload
                // is long enough to hold the name.
                val nameLength = bytes.getInt(NAME_LENGTH_BIT_PACKET)
                // Example: a 10 byte payload allows a nameLength of at most 6; a header that
                // claims 7 would read past the end, so null is returned.
                if (nameLength < 0 || MINIMAL_BYTE_LENGTH + nameLength > payloadSize) {
                    return null
                }
                val name = bytes.getString(getNameBitPacket(nameLength))

                val numberOfAvailableParkingSlots = bytes.getInt(NUMBER_OF_AVAILABLE_PARKING_SLOTS_BIT_PACKET)
                val parkingSlotId = bytes.getInt(PARKING_SLOT_ID_BIT_PACKET)
                val parkingSlotIconId = bytes.getInt(PARKING_SLOT_ICON_ID_BIT_PACKET)
                // Enums are decoded by ordinal; a packed value beyond the last entry makes the
                // whole message fail with null.
                val availableScenario = AvailableScenarioPPE.entries.getOrNull(bytes.getInt(AVAILABLE_SCENARIO_BIT_PACKET))
                    ?: return null
                val tpaStatus = TPAStatusPPE.entries.getOrNull(bytes.getInt(TPA_STATUS_BIT_PACKET))
                    ?: return null
                val isCurrentSelectedParkingSlot = bytes.getBool(IS_CURRENT_SELECTED_PARKING_SLOT_BIT_PACKET)

                // An empty decoded name is stored as null, so a nameLength of 0 yields a null name
                // rather than the empty default.
                return C2PrTPAParkingSpaceInfoPPE(
                    numberOfAvailableParkingSlots = numberOfAvailableParkingSlots,
                    parkingSlotId = parkingSlotId,
                    parkingSlotIconId = parkingSlotIconId,
                    availableScenario = availableScenario,
                    tpaStatus = tpaStatus,
                    isCurrentSelectedParkingSlot = isCurrentSelectedParkingSlot,
                    nameLength = nameLength,
                    name = if (name.isEmpty()) null else name
                )
            }

            return null
        }
    }

    /**
     * Points at the companion, so any instance exposes the shared message metadata.
     */
    override val definition: MessageDefinition = C2PrTPAParkingSpaceInfoPPE

    override fun toBytes(): ByteArray {
        // The buffer size comes from nameLength, not from the name itself; bytes that are not
        // written stay zero.
        val payload = UByteArray(4 + nameLength)

        payload.setValue(numberOfAvailableParkingSlots, NUMBER_OF_AVAILABLE_PARKING_SLOTS_BIT_PACKET)
        payload.setValue(parkingSlotId, PARKING_SLOT_ID_BIT_PACKET)
        payload.setValue(parkingSlotIconId, PARKING_SLOT_ICON_ID_BIT_PACKET)
        // Writing ordinals mirrors the lookup in create, so reordering enum entries changes the
        // values on the wire.
        payload.setValue(availableScenario.ordinal, AVAILABLE_SCENARIO_BIT_PACKET)
        payload.setValue(tpaStatus.ordinal, TPA_STATUS_BIT_PACKET)
        payload.setValue(isCurrentSelectedParkingSlot, IS_CURRENT_SELECTED_PARKING_SLOT_BIT_PACKET)

        payload.setValue(nameLength, NAME_LENGTH_BIT_PACKET)
        // A null name leaves the name region zero-filled while nameLength still declares its size.
        if (name != null)
            payload.setValue(name, getNameBitPacket(nameLength))

        return payload.toBytes()
    }
}
