/*
 * Converts the MLB car-to-phone trajectory message (35 bytes) to and from its raw fields: the
 * number of points, whether the last point is the target, the driving direction, the vehicle's
 * raw position and angle, and up to nine raw trajectory points. The raw values are turned into
 * metres and radians by MLBVehicleTrajectory. create refuses a payload of another length or an
 * enum value past the enum's last entry.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Every field holds the plain integer or enum read from the wire, with no scaling here. All
 * defaults are zero or an enum's first entry, whose ordinal is zero.
 */
data class C2PNormalPrioTrajectoryInfoMLB(
    val parkingTrajNumberPoints: Int = 0,
    val parkingTrajLatestMove: TrajectoryLastMoveMLB = TrajectoryLastMoveMLB.NOT_TARGET_POINT,
    val parkingTrajDrivingDirection: TrajectoryDirectionMLB = TrajectoryDirectionMLB.FORWARD,
    val parkingTrajVehiclePosX: Int = 0,
    val parkingTrajVehiclePosY: Int = 0,
    val parkingTrajVehicleAngle: Int = 0,
    val parkingTrajP1PosX: Int = 0,
    val parkingTrajP1PosY: Int = 0,
    val parkingTrajP2PosX: Int = 0,
    val parkingTrajP2PosY: Int = 0,
    val parkingTrajP3PosX: Int = 0,
    val parkingTrajP3PosY: Int = 0,
    val parkingTrajP4PosX: Int = 0,
    val parkingTrajP4PosY: Int = 0,
    val parkingTrajP5PosX: Int = 0,
    val parkingTrajP5PosY: Int = 0,
    val parkingTrajP6PosX: Int = 0,
    val parkingTrajP6PosY: Int = 0,
    val parkingTrajP7PosX: Int = 0,
    val parkingTrajP7PosY: Int = 0,
    val parkingTrajP8PosX: Int = 0,
    val parkingTrajP8PosY: Int = 0,
    val parkingTrajP9PosX: Int = 0,
    val parkingTrajP9PosY: Int = 0
) : C2PMessage {

    /**
     * Each instance points at the shared companion, so the message ID, address, priority, queuing
     * flag and length live in one place and are never stored per message.
     */
    override val definition: MessageDefinition = Companion

    /**
     * Starts from a zeroed array of byteLength bytes and writes each field into its own bit range.
     * The enums go in as their ordinals, matching how create reads them back through entries. No
     * two ranges overlap.
     */
    override fun toBytes(): ByteArray {
        val bytes = UByteArray(byteLength)
        bytes.setValue(parkingTrajNumberPoints, NUMBER_POINTS)
        bytes.setValue(parkingTrajLatestMove.ordinal, LATEST_MOVE)
        bytes.setValue(parkingTrajDrivingDirection.ordinal, DRIVING_DIRECTION)
        bytes.setValue(parkingTrajVehiclePosX, VEHICLE_POS_X)
        bytes.setValue(parkingTrajVehiclePosY, VEHICLE_POS_Y)
        bytes.setValue(parkingTrajVehicleAngle, VEHICLE_ANGLE)
        bytes.setValue(parkingTrajP1PosX, P1_POS_X)
        bytes.setValue(parkingTrajP1PosY, P1_POS_Y)
        bytes.setValue(parkingTrajP2PosX, P2_POS_X)
        bytes.setValue(parkingTrajP2PosY, P2_POS_Y)
        bytes.setValue(parkingTrajP3PosX, P3_POS_X)
        bytes.setValue(parkingTrajP3PosY, P3_POS_Y)
        bytes.setValue(parkingTrajP4PosX, P4_POS_X)
        bytes.setValue(parkingTrajP4PosY, P4_POS_Y)
        bytes.setValue(parkingTrajP5PosX, P5_POS_X)
        bytes.setValue(parkingTrajP5PosY, P5_POS_Y)
        bytes.setValue(parkingTrajP6PosX, P6_POS_X)
        bytes.setValue(parkingTrajP6PosY, P6_POS_Y)
        bytes.setValue(parkingTrajP7PosX, P7_POS_X)
        bytes.setValue(parkingTrajP7PosY, P7_POS_Y)
        bytes.setValue(parkingTrajP8PosX, P8_POS_X)
        bytes.setValue(parkingTrajP8PosY, P8_POS_Y)
        bytes.setValue(parkingTrajP9PosX, P9_POS_X)
        bytes.setValue(parkingTrajP9PosY, P9_POS_Y)
        return bytes.toBytes()
    }

    companion object : C2PMessageDefinition {
        /**
         * 0x24 is also the message ID of the PPE vehicle info and slot selection messages in this
         * document. The address is what tells them apart.
         */
        override val messageID: Byte = 0x24
        override val address: Long = 0x5250410301000000
        /**
         * Priority 2 here, against 3 for the PPE vehicle info message. The queuing flag is false,
         * unlike the phone-to-car slot selection.
         */
        override val priority: Byte = 2
        override val requiresQueuing: Boolean = false
        /**
         * 35 bytes give 280 bits, and the layout below ends at bit 276 (263 + 13), so the last
         * four bits stay zero.
         */
        override val byteLength: Int = 35

        /**
         * Each BitPacket gives a start bit and a width, and each field starts where the one before
         * ends: 0+4=4, 4+1=5, 5+1=6, 6+13=19 and so on. Changing one width means shifting every
         * later start. The count gets four bits, so it can hold 0 to 15.
         */
        private val NUMBER_POINTS = BitPacket(0, 4)
        private val LATEST_MOVE = BitPacket(4, 1)
        private val DRIVING_DIRECTION = BitPacket(5, 1)
        private val VEHICLE_POS_X = BitPacket(6, 13)
        private val VEHICLE_POS_Y = BitPacket(19, 13)
        /**
         * The angle takes ten bits, 32 to 41. Each point after it is an X and a Y of thirteen bits
         * each, so point n starts at 42 + 26·(n−1); for example P9 starts at 42 + 208 = 250.
         */
        private val VEHICLE_ANGLE = BitPacket(32, 10)
        private val P1_POS_X = BitPacket(42, 13)
        private val P1_POS_Y = BitPacket(55, 13)
        private val P2_POS_X = BitPacket(68, 13)
        private val P2_POS_Y = BitPacket(81, 13)
        private val P3_POS_X = BitPacket(94, 13)
        private val P3_POS_Y = BitPacket(107, 13)
        private val P4_POS_X = BitPacket(120, 13)
        private val P4_POS_Y = BitPacket(133, 13)
        private val P5_POS_X = BitPacket(146, 13)
        private val P5_POS_Y = BitPacket(159, 13)
        private val P6_POS_X = BitPacket(172, 13)
        private val P6_POS_Y = BitPacket(185, 13)
        private val P7_POS_X = BitPacket(198, 13)
        private val P7_POS_Y = BitPacket(211, 13)
        private val P8_POS_X = BitPacket(224, 13)
        private val P8_POS_Y = BitPacket(237, 13)
        private val P9_POS_X = BitPacket(250, 13)
        private val P9_POS_Y = BitPacket(263, 13)

        /**
         * Returns null for a payload of any length but 35, including an empty one. Inside a
         * constructor argument, ?: return null leaves create itself, so a bad enum value gives
         * null rather than a half-built instance. Both enums here have two entries and sit in
         * one-bit fields, so either readable value maps to an entry. The integer fields are taken
         * as read, with no range check.
         */
        fun create(payload: ByteArray): C2PNormalPrioTrajectoryInfoMLB? {
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            return C2PNormalPrioTrajectoryInfoMLB(
                parkingTrajNumberPoints = bytes.getInt(NUMBER_POINTS),
                parkingTrajLatestMove = TrajectoryLastMoveMLB.entries.getOrNull(bytes.getInt(LATEST_MOVE)) ?: return null,
                parkingTrajDrivingDirection = TrajectoryDirectionMLB.entries.getOrNull(bytes.getInt(DRIVING_DIRECTION)) ?: return null,
                parkingTrajVehiclePosX = bytes.getInt(VEHICLE_POS_X),
                parkingTrajVehiclePosY = bytes.getInt(VEHICLE_POS_Y),
                parkingTrajVehicleAngle = bytes.getInt(VEHICLE_ANGLE),
                parkingTrajP1PosX = bytes.getInt(P1_POS_X),
                parkingTrajP1PosY = bytes.getInt(P1_POS_Y),
                parkingTrajP2PosX = bytes.getInt(P2_POS_X),
                parkingTrajP2PosY = bytes.getInt(P2_POS_Y),
                parkingTrajP3PosX = bytes.getInt(P3_POS_X),
                parkingTrajP3PosY = bytes.getInt(P3_POS_Y),
                parkingTrajP4PosX = bytes.getInt(P4_POS_X),
                parkingTrajP4PosY = bytes.getInt(P4_POS_Y),
                parkingTrajP5PosX = bytes.getInt(P5_POS_X),
                parkingTrajP5PosY = bytes.getInt(P5_POS_Y),
                parkingTrajP6PosX = bytes.getInt(P6_POS_X),
                parkingTrajP6PosY = bytes.getInt(P6_POS_Y),
                parkingTrajP7PosX = bytes.getInt(P7_POS_X),
                parkingTrajP7PosY = bytes.getInt(P7_POS_Y),
                parkingTrajP8PosX = bytes.getInt(P8_POS_X),
                parkingTrajP8PosY = bytes.getInt(P8_POS_Y),
                parkingTrajP9PosX = bytes.getInt(P9_POS_X),
                parkingTrajP9PosY = bytes.getInt(P9_POS_Y)
            )
        }
    }
}
