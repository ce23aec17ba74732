/*
 * Converts the two-byte MLB normal-priority park-to-car status message between its wire payload
 * and a data class. The class holds four enum statuses and one window-close flag. The companion
 * carries the fixed definition values and the bit layout that both directions share: create reads
 * each field out of a payload, and toBytes writes the same fields into a fresh buffer. Enums
 * travel as their ordinals, so the declaration order of each enum is the encoding.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CNormalPrioMessageMLB(
    val parkingSideStatus: ParkingSideStatusMLB = ParkingSideStatusMLB.INIT,
    val parkingScenarioStatus: ParkingScenarioStatusMLB = ParkingScenarioStatusMLB.INIT,
    val parkingDirectionStatus: ParkingDirectionStatusMLB = ParkingDirectionStatusMLB.INIT,
    val parkingManeuverStatus: ParkingManeuverStatusMLB = ParkingManeuverStatusMLB.INIT,
    val isWindowCommandCloseActive: Boolean = false,
) : P2CMessage {

    companion object : P2CMessageDefinition {
        override val requiresQueuing: Boolean = false
        override val messageID: Byte = 0x22
        override val address: Long = 5931312186092683264L
        override val priority: Byte = 3
        override val byteLength: Int = 2

        /**
         * Each packet is used here as start bit and width: scenario takes 3 bits from 0, side 2
         * from 3, direction 2 from 5, maneuver 2 from 7 and closing 1 at 9. That makes ten bits
         * that fit in the two bytes without overlap.
         */
        private val PARKING_SCENARIO = BitPacket(0, 3)
        private val PARKING_SIDE = BitPacket(3, 2)
        private val PARKING_DIRECTION = BitPacket(5, 2)
        private val PARKING_MANEUVER = BitPacket(7, 2)
        private val PARKING_CONVENIENCE_CLOSING = BitPacket(9, 1)

        /**
         * Returns null for any payload whose length is not exactly byteLength. Otherwise each
         * decoded number indexes the matching enum's entries directly, so a value of 2 in the side
         * bits selects the third declared side status.
         */
        fun create(payload: ByteArray): P2CNormalPrioMessageMLB? = when {
            payload.size != byteLength -> null
            else -> {
                val intArray = payload.toUBytes()

                P2CNormalPrioMessageMLB(
                    parkingScenarioStatus = ParkingScenarioStatusMLB.entries[intArray.getInt(PARKING_SCENARIO)],
                    parkingSideStatus = ParkingSideStatusMLB.entries[intArray.getInt(PARKING_SIDE)],
                    parkingDirectionStatus = ParkingDirectionStatusMLB.entries[intArray.getInt(PARKING_DIRECTION)],
                    parkingManeuverStatus = ParkingManeuverStatusMLB.entries[intArray.getInt(PARKING_MANEUVER)],
                    isWindowCommandCloseActive = intArray.getBool(PARKING_CONVENIENCE_CLOSING)
                )
            }
        }
    }

    override val definition: MessageDefinition = P2CNormalPrioMessageMLB

    /**
     * Starts from a zeroed buffer and writes the same ordinals that create reads, so
     * create(message.toBytes()) gives back an equal message when every ordinal fits its packet
     * width.
     */
    override fun toBytes(): ByteArray {
        val intArray: UByteArray = UByteArray(byteLength)

        intArray.setValue(
            value = parkingScenarioStatus.ordinal,
            bitPacket = PARKING_SCENARIO
        )
        intArray.setValue(
            value = parkingSideStatus.ordinal,
            bitPacket = PARKING_SIDE
        )
        intArray.setValue(
            value = parkingDirectionStatus.ordinal,
            bitPacket = PARKING_DIRECTION
        )
        intArray.setValue(
            value = parkingManeuverStatus.ordinal,
            bitPacket = PARKING_MANEUVER
        )
        intArray.setValue(
            value = isWindowCommandCloseActive,
            bitPacket = PARKING_CONVENIENCE_CLOSING
        )

        return intArray.toBytes()
    }
}
