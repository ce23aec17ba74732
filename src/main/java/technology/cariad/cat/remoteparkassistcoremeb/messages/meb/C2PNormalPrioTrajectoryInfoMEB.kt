/*
 * Converts one 8-byte message to and from six plain integer fields. The companion fixes the
 * message identity and a bit-packet table. create reads every packet from a payload, and toBytes
 * writes every field back into the same packets, so the two stay symmetric while both use that
 * table. No field is range-checked on the way in.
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

data class C2PNormalPrioTrajectoryInfoMEB(
    val parkingSm03Mux: Int,
    val parkingSm03TrajTransId: Int,
    val parkingTrajValue1: Int,
    val parkingTrajValue2: Int,
    val parkingTrajValue3: Int,
    val parkingTrajValue4: Int
) : C2PMessage {

    companion object : C2PMessageDefinition {
        override val messageID: Byte = 0x24
        override val address: Long = 5931312190404427776L
        override val priority: Byte = 2
        override val byteLength: Int = 8
        override val requiresQueuing: Boolean = false

        /**
         * Returns null only when the payload size differs from byteLength (8). Any other payload
         * yields an instance, because each packet is taken as a raw integer with no lookup that
         * could fail.
         */
        fun create(payload: ByteArray): C2PNormalPrioTrajectoryInfoMEB? {
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            return C2PNormalPrioTrajectoryInfoMEB(
                parkingSm03Mux = bytes.getInt(PARKING_SM_03_MUX),
                parkingSm03TrajTransId = bytes.getInt(PARKING_SM_03_TRAJ_TRANS_ID),
                parkingTrajValue1 = bytes.getInt(PARKING_TRAJ_VALUE_1),
                parkingTrajValue2 = bytes.getInt(PARKING_TRAJ_VALUE_2),
                parkingTrajValue3 = bytes.getInt(PARKING_TRAJ_VALUE_3),
                parkingTrajValue4 = bytes.getInt(PARKING_TRAJ_VALUE_4)
            )
        }

        // Bit packet definitions
        private val PARKING_SM_03_MUX = BitPacket(startBit = 0, length = 4)
        private val PARKING_SM_03_TRAJ_TRANS_ID = BitPacket(startBit = 4, length = 4)
        /**
         * The trajectory values are 13, 13, 10 and 13 bits wide and start at bits 8, 21, 34 and
         * 44, so most of them straddle byte boundaries. The layout ends at bit 56, leaving bits 57
         * to 63 unassigned.
         */
        private val PARKING_TRAJ_VALUE_1 = BitPacket(startBit = 8, length = 13)
        private val PARKING_TRAJ_VALUE_2 = BitPacket(startBit = 21, length = 13)
        private val PARKING_TRAJ_VALUE_3 = BitPacket(startBit = 34, length = 10)
        private val PARKING_TRAJ_VALUE_4 = BitPacket(startBit = 44, length = 13)
    }

    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {

        // Each field goes into its own packet of a zero-filled 8-byte array, written in layout
        // order.
        val bytes = UByteArray(byteLength)

        bytes.setValue(parkingSm03Mux, PARKING_SM_03_MUX)
        bytes.setValue(parkingSm03TrajTransId, PARKING_SM_03_TRAJ_TRANS_ID)
        bytes.setValue(parkingTrajValue1, PARKING_TRAJ_VALUE_1)
        bytes.setValue(parkingTrajValue2, PARKING_TRAJ_VALUE_2)
        bytes.setValue(parkingTrajValue3, PARKING_TRAJ_VALUE_3)
        bytes.setValue(parkingTrajValue4, PARKING_TRAJ_VALUE_4)

        return bytes.toBytes()
    }
}
