/*
 * Encodes and decodes a one-byte message holding two enum ordinals. toBytes writes each ordinal
 * into its bit field of a zeroed buffer. The companion's create reads them back from a payload.
 * Both sides use the same private BitPacket constants, so the layout must be changed in one place
 * for both.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/** DTO for a ppe normal prio message.
 */
data class P2CNormalPrioMessagePPE(

    val parkingManeuverDirectionSideStatus: ParkingManeuverDirectionSideStatusPPE = ParkingManeuverDirectionSideStatusPPE.INIT,
    val parkingManeuverType: ParkingManeuverTypePPE = ParkingManeuverTypePPE.INIT
) : P2CMessage {

    override val definition: MessageDefinition = Companion

    /**
     * The direction-side field is five bits wide, holding 0 to 31, and the scenario field is three
     * bits wide, holding 0 to 7. Each enum's ordinals must stay within those ranges.
     */
    override fun toBytes() = UByteArray(byteLength)
        .setValue(
            bitPacket = PARKING_DIRECTIONSIDEACTIVE,
            value = parkingManeuverDirectionSideStatus.ordinal
        )
        .setValue(
            bitPacket = PARKING_SCENARIO,
            value = parkingManeuverType.ordinal
        )
        .toBytes()

    companion object : P2CMessageDefinition {
        override val messageID = 0x22.toByte()
        override val address = 0x5250410200000000
        override val priority = 0x02.toByte()
        override val requiresQueuing = false
        override val byteLength = 0x01

        // The fields cover bits 0 to 4 and 5 to 7, filling exactly the eight bits of byteLength 1.
        private val PARKING_DIRECTIONSIDEACTIVE = BitPacket(0x00, 5)
        private val PARKING_SCENARIO = BitPacket(0x05, 3)


        /**
         * Creates a P2CNormalPrioMessagePPE based on a byte array, which contains all its properties.
         * @param payload The byte array of the P2CNormalPrioMessagePPE.
         * @return A P2CNormalPrioMessagePPE, or null if the payload has the wrong length.
         */
        fun create(payload: ByteArray): P2CNormalPrioMessagePPE? {
            // Any size other than one byte yields null.
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            // Each decoded value indexes its enum's entries directly. A value past the last entry
            // makes the indexing throw; for example, 20 read from the five-bit field throws when
            // that enum has fewer than 21 entries.
            return P2CNormalPrioMessagePPE(
                parkingManeuverDirectionSideStatus = ParkingManeuverDirectionSideStatusPPE.entries[bytes.getInt(
                    PARKING_DIRECTIONSIDEACTIVE
                )],
                parkingManeuverType = ParkingManeuverTypePPE.entries[bytes.getInt(PARKING_SCENARIO)]
            )
        }
    }
}
