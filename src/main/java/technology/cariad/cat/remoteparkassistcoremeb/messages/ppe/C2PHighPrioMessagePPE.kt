/*
 * Encodes and decodes a fixed-size high-priority PPE status message. toBytes writes each field
 * into a zeroed unsigned buffer at the bit range named by a companion BitPacket constant, then
 * converts the buffer to signed bytes. create reverses this with getInt and getBool and returns
 * null for bad input. Both directions read the same layout table, so moving a BitPacket changes
 * encoding and decoding together. Enums travel as their ordinal, so reordering enum entries
 * changes their wire codes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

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
 * High priority status message of the PPE, packed into a 6 byte payload.
 *
 * @property aliveCounter Alive counter of the sender (8 bits).
 * @property aliveAcknowledge Acknowledge of the received alive counter (8 bits).
 * @property functionStatus Current parking assist function status.
 * @property obstacleArea Presence of an obstacle in each of the 16 monitored fields.
 * @property isTouchDiagnosisRequest Whether a touch diagnosis is requested.
 * @property stoppingReasonStatus Reason for the vehicle to be or getting to stand still.
 */
public data class C2PHighPrioMessagePPE(
    val aliveCounter: Int = 0,
    val aliveAcknowledge: Int = 0,
    val functionStatus: FunctionStatusPPE = FunctionStatusPPE.INIT,
    val obstacleArea: ObstacleAreaPPE = ObstacleAreaPPE(),
    val isTouchDiagnosisRequest: Boolean = false,
    val stoppingReasonStatus: StoppingReasonStatusPPE = StoppingReasonStatusPPE.NO_REASON,
) : C2PMessage {

    /**
     * Every instance returns the shared companion, so message ID, address, priority and length are
     * read there, not per message.
     */
    override val definition: MessageDefinition = Companion

    /**
     * The buffer length comes from the companion's byteLength, and the buffer starts all zero. The
     * bit ranges do not overlap, so the order of the setValue calls does not affect the result.
     */
    override fun toBytes(): ByteArray {
        val bytes = UByteArray(byteLength)
        bytes.setValue(aliveCounter, ALIVE_COUNTER)
        bytes.setValue(aliveAcknowledge, ALIVE_ACKNOWLEDGE)
        // The ordinal goes into a 4-bit field, which can hold codes 0 to 15 only.
        bytes.setValue(functionStatus.ordinal, FUNCTION_STATUS)
        // The sixteen obstacle flags fill one bit each, from bit 20 through bit 35.
        bytes.setValue(obstacleArea.objectInArea1, OBSTACLE_AREA_Object_1)
        bytes.setValue(obstacleArea.objectInArea2, OBSTACLE_AREA_Object_2)
        bytes.setValue(obstacleArea.objectInArea3, OBSTACLE_AREA_Object_3)
        bytes.setValue(obstacleArea.objectInArea4, OBSTACLE_AREA_Object_4)
        bytes.setValue(obstacleArea.objectInArea5, OBSTACLE_AREA_Object_5)
        bytes.setValue(obstacleArea.objectInArea6, OBSTACLE_AREA_Object_6)
        bytes.setValue(obstacleArea.objectInArea7, OBSTACLE_AREA_Object_7)
        bytes.setValue(obstacleArea.objectInArea8, OBSTACLE_AREA_Object_8)
        bytes.setValue(obstacleArea.objectInArea9, OBSTACLE_AREA_Object_9)
        bytes.setValue(obstacleArea.objectInArea10, OBSTACLE_AREA_Object_10)
        bytes.setValue(obstacleArea.objectInArea11, OBSTACLE_AREA_Object_11)
        bytes.setValue(obstacleArea.objectInArea12, OBSTACLE_AREA_Object_12)
        bytes.setValue(obstacleArea.objectInArea13, OBSTACLE_AREA_Object_13)
        bytes.setValue(obstacleArea.objectInArea14, OBSTACLE_AREA_Object_14)
        bytes.setValue(obstacleArea.objectInArea15, OBSTACLE_AREA_Object_15)
        bytes.setValue(obstacleArea.objectInArea16, OBSTACLE_AREA_Object_16)
        bytes.setValue(isTouchDiagnosisRequest, TOUCH_DIAGNOSIS_REQUEST)
        // The ordinal goes into a 6-bit field, which can hold codes 0 to 63.
        bytes.setValue(stoppingReasonStatus.ordinal, STOPPING_REASON)
        // The unsigned working buffer is turned into the signed ByteArray that the interface
        // returns.
        return bytes.toBytes()
    }

    public companion object : C2PMessageDefinition {
        override val messageID: Byte = 33
        override val address: Long = 5931311082302865408
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = true
        /**
         * Six bytes give 48 bits. The layout below uses bits 0 to 42, since the stopping reason
         * starts at 37 and is 6 bits wide. Bits 43 to 47 therefore stay zero when encoding.
         */
        override val byteLength: Int = 6

        // Bit layout of the payload.
        private val ALIVE_COUNTER: BitPacket = BitPacket(0, 8)
        /**
         * Each BitPacket gives a start bit and a width. The acknowledge field starts right where
         * the 8-bit alive counter ends.
         */
        private val ALIVE_ACKNOWLEDGE: BitPacket = BitPacket(8, 8)
        private val FUNCTION_STATUS: BitPacket = BitPacket(16, 4)
        /**
         * Obstacle flag N sits at bit 19 + N. For example, object 1 is at bit 20 and object 16 is
         * at bit 35.
         */
        private val OBSTACLE_AREA_Object_1: BitPacket = BitPacket(20, 1)
        private val OBSTACLE_AREA_Object_2: BitPacket = BitPacket(21, 1)
        private val OBSTACLE_AREA_Object_3: BitPacket = BitPacket(22, 1)
        private val OBSTACLE_AREA_Object_4: BitPacket = BitPacket(23, 1)
        private val OBSTACLE_AREA_Object_5: BitPacket = BitPacket(24, 1)
        private val OBSTACLE_AREA_Object_6: BitPacket = BitPacket(25, 1)
        private val OBSTACLE_AREA_Object_7: BitPacket = BitPacket(26, 1)
        private val OBSTACLE_AREA_Object_8: BitPacket = BitPacket(27, 1)
        private val OBSTACLE_AREA_Object_9: BitPacket = BitPacket(28, 1)
        private val OBSTACLE_AREA_Object_10: BitPacket = BitPacket(29, 1)
        private val OBSTACLE_AREA_Object_11: BitPacket = BitPacket(30, 1)
        private val OBSTACLE_AREA_Object_12: BitPacket = BitPacket(31, 1)
        private val OBSTACLE_AREA_Object_13: BitPacket = BitPacket(32, 1)
        private val OBSTACLE_AREA_Object_14: BitPacket = BitPacket(33, 1)
        private val OBSTACLE_AREA_Object_15: BitPacket = BitPacket(34, 1)
        private val OBSTACLE_AREA_Object_16: BitPacket = BitPacket(35, 1)
        /**
         * The touch diagnosis flag takes the single bit right after the last obstacle flag.
         */
        private val TOUCH_DIAGNOSIS_REQUEST: BitPacket = BitPacket(36, 1)
        private val STOPPING_REASON: BitPacket = BitPacket(37, 6)

        /**
         * Returns null when the payload length differs from byteLength, so a 5-byte or 7-byte
         * array is rejected before any field is read. The two 8-bit counters and the flags are
         * accepted as they are.
         */
        public fun create(payload: ByteArray): C2PHighPrioMessagePPE? {
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()
            // The code is looked up as an ordinal, which mirrors toBytes. A code past the last
            // enum entry makes getOrNull return null, so the whole message is rejected.
            val functionStatus = FunctionStatusPPE.entries.getOrNull(bytes.getInt(FUNCTION_STATUS)) ?: return null
            val stoppingReasonStatus =
                StoppingReasonStatusPPE.entries.getOrNull(bytes.getInt(STOPPING_REASON)) ?: return null
            // The arguments are positional, so their order must match the constructor parameters
            // exactly. Swapping the two alive fields would still compile but would decode them
            // into the wrong properties.
            return C2PHighPrioMessagePPE(
                bytes.getInt(ALIVE_COUNTER),
                bytes.getInt(ALIVE_ACKNOWLEDGE),
                functionStatus,
                ObstacleAreaPPE(
                    bytes.getBool(OBSTACLE_AREA_Object_1),
                    bytes.getBool(OBSTACLE_AREA_Object_2),
                    bytes.getBool(OBSTACLE_AREA_Object_3),
                    bytes.getBool(OBSTACLE_AREA_Object_4),
                    bytes.getBool(OBSTACLE_AREA_Object_5),
                    bytes.getBool(OBSTACLE_AREA_Object_6),
                    bytes.getBool(OBSTACLE_AREA_Object_7),
                    bytes.getBool(OBSTACLE_AREA_Object_8),
                    bytes.getBool(OBSTACLE_AREA_Object_9),
                    bytes.getBool(OBSTACLE_AREA_Object_10),
                    bytes.getBool(OBSTACLE_AREA_Object_11),
                    bytes.getBool(OBSTACLE_AREA_Object_12),
                    bytes.getBool(OBSTACLE_AREA_Object_13),
                    bytes.getBool(OBSTACLE_AREA_Object_14),
                    bytes.getBool(OBSTACLE_AREA_Object_15),
                    bytes.getBool(OBSTACLE_AREA_Object_16),
                ),
                bytes.getBool(TOUCH_DIAGNOSIS_REQUEST),
                stoppingReasonStatus,
            )
        }
    }
}
