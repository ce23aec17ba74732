/*
 * Converts a vehicle's parking status to and from a two-byte payload: the active scenario, side,
 * direction and maneuver, plus a window-close flag. toBytes writes each enum's ordinal and the
 * flag into bit fields of a zeroed array, and create reads the same fields back. Both directions
 * share the BitPacket layout held in the companion. The companion also serves as the message
 * definition, giving the address, priority, ID, queuing flag and length.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class P2CNormalPrioMessageMEB(
    val parkingScenarioActiveStatus: ParkingScenarioActiveStatusMEB = ParkingScenarioActiveStatusMEB.INIT,
    val parkingSideActiveStatus: ParkingSideActiveStatusMEB = ParkingSideActiveStatusMEB.INIT,
    val parkingDirectionActiveStatus: ParkingDirectionActiveStatusMEB = ParkingDirectionActiveStatusMEB.INIT,
    val parkingManeuverActiveStatus: ParkingManeuverActiveStatusMEB = ParkingManeuverActiveStatusMEB.INIT,
    val isWindowCommandCloseActive: Boolean = false,
) : P2CMessage {

    override fun toBytes(): ByteArray {
        val message = UByteArray(byteLength)
        // Ordinals are the values sent, so the order in which each enum declares its constants is
        // the encoding; reordering constants changes what both sides read.
        message.setValue(parkingManeuverActiveStatus.ordinal, PARKING_MANEUVER)
        message.setValue(parkingDirectionActiveStatus.ordinal, PARKING_DIRECTION)
        message.setValue(parkingScenarioActiveStatus.ordinal, PARKING_SCENARIO)
        message.setValue(parkingSideActiveStatus.ordinal, PARKING_SIDE)
        message.setValue(isWindowCommandCloseActive, PARKING_CONVENIENCE_CLOSING)
        return message.toBytes()
    }

    companion object : P2CMessageDefinition {

        override val address = 0x5250410200000000
        override val priority = 3.toByte()
        override val messageID = 0x22.toByte()
        override val requiresQueuing = false
        override val byteLength = 2

        /**
         * The fields sit back to back: each start equals the previous start plus its width, so
         * scenario takes bits 0 to 2, side 3 to 4, direction 5 to 6, maneuver 7 to 8, and closing
         * bit 9, leaving six of the sixteen bits unused.
         */
        private val PARKING_SCENARIO = BitPacket(0, 3)
        private val PARKING_SIDE = BitPacket(3, 2)
        private val PARKING_DIRECTION = BitPacket(5, 2)
        private val PARKING_MANEUVER = BitPacket(7, 2)
        private val PARKING_CONVENIENCE_CLOSING = BitPacket(9, 1)

        fun create(payload: ByteArray): P2CNormalPrioMessageMEB? {
            // Any payload that is not exactly two bytes gives null instead of a message.
            if (payload.size != byteLength) return null
            val message = payload.toUBytes()
            // Each decoded integer indexes the enum's entries directly; a field value of 3 for a
            // two-bit field needs at least four constants, otherwise the lookup throws rather than
            // returning null.
            return P2CNormalPrioMessageMEB(
                parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.entries[message.getInt(
                    PARKING_SCENARIO
                )],
                parkingSideActiveStatus = ParkingSideActiveStatusMEB.entries[message.getInt(
                    PARKING_SIDE
                )],
                parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.entries[message.getInt(
                    PARKING_DIRECTION
                )],
                parkingManeuverActiveStatus = ParkingManeuverActiveStatusMEB.entries[message.getInt(
                    PARKING_MANEUVER
                )],
                isWindowCommandCloseActive = message.getBool(PARKING_CONVENIENCE_CLOSING),
            )
        }
    }

    /**
     * Points at the companion, so code holding only an instance can reach its address, priority,
     * ID and length.
     */
    override val definition: MessageDefinition = P2CNormalPrioMessageMEB
}
