/*
 * Packs and unpacks a seven-byte message of trajectory metadata. The message holds a transaction
 * id, the current and latest move, the point count, the X and Y position of the vehicle, its
 * driving direction and its angle, each as an integer bit field. toBytes writes every constructor
 * value into a zeroed unsigned buffer with setValue at its BitPacket. create reads the same
 * BitPackets back with getInt, so the companion's layout table serves both directions. The
 * companion is also the message definition, giving the ID, address, priority, queuing flag and
 * length.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

data class C2PNormalPrioTrajectoryMetadataMEB(
    val parkingTrajTransId: Int,
    val parkingTrajCurrentMove: Int,
    val parkingTrajNumberPoints: Int,
    val parkingTrajLatestMove: Int,
    val parkingTrajVehiclePosX: Int,
    val parkingTrajVehiclePosY: Int,
    val parkingTrajDrivingDirection: Int,
    val parkingTrajVehicleAngle: Int
) : C2PMessage {

    /**
     * Points to the companion, so code that holds only a C2PMessage can still reach byteLength and
     * the routing values.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // The buffer starts all zero, so bits not covered by any field stay zero in the output.
        val payload = UByteArray(byteLength)

        // Each call writes its own bit range. The ranges do not overlap, so the order of these
        // calls does not change the bytes.
        payload.setValue(parkingTrajTransId, PARKING_TRAJ_TRANS_ID)
        payload.setValue(parkingTrajCurrentMove, PARKING_TRAJ_CURRENT_MOVE)
        payload.setValue(parkingTrajNumberPoints, PARKING_TRAJ_NUMBER_POINTS)
        payload.setValue(parkingTrajLatestMove, PARKING_TRAJ_LATEST_MOVE)
        payload.setValue(parkingTrajVehiclePosX, PARKING_TRAJ_VEHICLE_POS_X)
        payload.setValue(parkingTrajVehiclePosY, PARKING_TRAJ_VEHICLE_POS_Y)
        payload.setValue(parkingTrajDrivingDirection, PARKING_TRAJ_DRIVING_DIRECTION)
        payload.setValue(parkingTrajVehicleAngle, PARKING_TRAJ_VEHICLE_ANGLE)

        // Converts the buffer back to the signed ByteArray that C2PMessage.toBytes returns.
        return payload.toBytes()
    }

    companion object : C2PMessageDefinition {

        /**
         * The start values chain as start plus width: POS_X starts at 13 = 12 + 1 after
         * LATEST_MOVE, and POS_Y starts at 26 = 13 + 13. Widening one field means shifting every
         * later start and checking that the layout still fits byteLength.
         */
        private val PARKING_TRAJ_TRANS_ID = BitPacket(0, 4)
        private val PARKING_TRAJ_CURRENT_MOVE = BitPacket(4, 4)
        private val PARKING_TRAJ_NUMBER_POINTS = BitPacket(8, 4)
        private val PARKING_TRAJ_LATEST_MOVE = BitPacket(12, 1)
        private val PARKING_TRAJ_VEHICLE_POS_X = BitPacket(13, 13)
        private val PARKING_TRAJ_VEHICLE_POS_Y = BitPacket(26, 13)
        private val PARKING_TRAJ_DRIVING_DIRECTION = BitPacket(39, 1)
        private val PARKING_TRAJ_VEHICLE_ANGLE = BitPacket(40, 10)

        override val requiresQueuing: Boolean = false
        override val messageID: Byte = 37
        override val address: Long = 0x5250410501000000
        override val priority: Byte = 2
        /**
         * Seven bytes give 56 bits, which covers the layout that ends at 40 + 10 = 50.
         */
        override val byteLength: Int = 7

        fun create(payload: ByteArray): C2PNormalPrioTrajectoryMetadataMEB? {
            // Any other length, such as a 6-byte or 8-byte array, gives null rather than a partial
            // read.
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            // Arguments follow constructor order. Every property is an Int, so two swapped getInt
            // lines would still compile but would fill the wrong properties.
            return C2PNormalPrioTrajectoryMetadataMEB(
                bytes.getInt(PARKING_TRAJ_TRANS_ID),
                bytes.getInt(PARKING_TRAJ_CURRENT_MOVE),
                bytes.getInt(PARKING_TRAJ_NUMBER_POINTS),
                bytes.getInt(PARKING_TRAJ_LATEST_MOVE),
                bytes.getInt(PARKING_TRAJ_VEHICLE_POS_X),
                bytes.getInt(PARKING_TRAJ_VEHICLE_POS_Y),
                bytes.getInt(PARKING_TRAJ_DRIVING_DIRECTION),
                bytes.getInt(PARKING_TRAJ_VEHICLE_ANGLE)
            )
        }
    }
}
