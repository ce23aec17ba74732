/*
 * Converts the MEB car-to-phone maneuver info message (two bytes) to and from its typed fields:
 * the active parking scenario, side, direction and maneuver, and whether the maneuver can be
 * undone. The field layout follows the phone-to-car normal-priority message, which echoes the same
 * four statuses; enums travel as their ordinals, and create refuses a payload of another length or
 * with a value past an enum's last entry.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Each instance is one decoded maneuver info message: toBytes packs its five fields into a
 * two-byte buffer, and the companion's create reads the same packets back. The companion also
 * serves as the definition of every instance, so ID, address, priority, queuing and length never
 * vary per message. Decoding fails as a whole, so one out-of-range field yields null rather than a
 * partly filled message.
 */
data class C2PNormalPrioManeuverInfoMessageMEB(
    val parkingScenarioActiveStatus: ParkingScenarioActiveStatusMEB = ParkingScenarioActiveStatusMEB.INIT,
    val parkingSideActiveStatus: ParkingSideActiveStatusMEB = ParkingSideActiveStatusMEB.INIT,
    val parkingDirectionActiveStatus: ParkingDirectionActiveStatusMEB = ParkingDirectionActiveStatusMEB.INIT,
    val parkingManeuverActiveStatus: ParkingManeuverActiveStatusMEB = ParkingManeuverActiveStatusMEB.INIT,
    val isParkingReversible: Boolean = false
) : C2PMessage {

    /**
     * Points at the companion object, which implements C2PMessageDefinition, so an instance
     * carries no ID or address of its own.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // The unsigned buffer starts all zero, so bits no packet covers stay zero in the payload.
        val bytes = UByteArray(byteLength)
        bytes.setValue(parkingScenarioActiveStatus.ordinal, PARKING_SCENARIO)
        bytes.setValue(parkingSideActiveStatus.ordinal, PARKING_SIDE)
        bytes.setValue(parkingDirectionActiveStatus.ordinal, PARKING_DIRECTION)
        bytes.setValue(parkingManeuverActiveStatus.ordinal, PARKING_MANEUVER)
        bytes.setValue(isParkingReversible, PARKING_REVERSIBLE)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {
        override val messageID: Byte = 0x22
        override val address: Long = 0x5250410201000000
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = false
        override val byteLength: Int = 2

        /**
         * Each packet starts where the previous one ends (0+3=3, 3+2=5, 5+2=7, 7+2=9), so the five
         * fields fill the first ten of the sixteen bits.
         */
        private val PARKING_SCENARIO = BitPacket(0, 3)
        private val PARKING_SIDE = BitPacket(3, 2)
        private val PARKING_DIRECTION = BitPacket(5, 2)
        private val PARKING_MANEUVER = BitPacket(7, 2)
        private val PARKING_REVERSIBLE = BitPacket(9, 1)

        fun create(payload: ByteArray): C2PNormalPrioManeuverInfoMessageMEB? {
            // Any payload length other than two is rejected before reading, so the bit reads never
            // run past the array.
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            // Each "?: return null" returns from create itself. A three-bit scenario value of 7,
            // for example, makes getOrNull give null if it is past the last
            // ParkingScenarioActiveStatusMEB entry, and the whole message is then null. The
            // one-bit reversible flag needs no such check.
            return C2PNormalPrioManeuverInfoMessageMEB(
                parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.entries.getOrNull(bytes.getInt(PARKING_SCENARIO)) ?: return null,
                parkingSideActiveStatus = ParkingSideActiveStatusMEB.entries.getOrNull(bytes.getInt(PARKING_SIDE)) ?: return null,
                parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.entries.getOrNull(bytes.getInt(PARKING_DIRECTION)) ?: return null,
                parkingManeuverActiveStatus = ParkingManeuverActiveStatusMEB.entries.getOrNull(bytes.getInt(PARKING_MANEUVER)) ?: return null,
                isParkingReversible = bytes.getBool(PARKING_REVERSIBLE)
            )
        }
    }
}
