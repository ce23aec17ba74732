/*
 * Converts one 3-byte message to and from its typed fields. The companion holds the message's
 * fixed identity (ID, address, priority, queuing flag and length) and one table of bit packets.
 * create reads each packet from a payload and maps it to an enum entry by ordinal. toBytes writes
 * each field's ordinal back into the same packets, so any change to the table affects parsing and
 * encoding alike. The declaration order of each enum is therefore its wire encoding.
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

data class C2PHighPrioMessageMEB(
    val functionStatus: FunctionStatusMEB = FunctionStatusMEB.INIT,
    val keyStatus: KeyStatusMEB = KeyStatusMEB.INIT,
    val isTouchDiagnosisRequest: Boolean = false,
    val stoppingReasonStatus: StoppingReasonStatusMEB = StoppingReasonStatusMEB.NO_ERROR,
    val obstacleStatus: ObstacleStatusMEB = ObstacleStatusMEB.NON_DETECTED,
    val ddaStatus: DDAStatusMEB = DDAStatusMEB.INIT,
    val gearStatus: GearStatusMEB = GearStatusMEB.INIT
    ) : C2PMessage {

    companion object : C2PMessageDefinition {
        override val messageID: Byte = 0x21
        override val address: Long = 5931312181814493184L
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = true
        override val byteLength = 3

        /**
         * Returns null instead of throwing in two cases. The first is a payload that is not
         * exactly byteLength (3) bytes long. The second is any enum packet holding a number past
         * the end of that enum's entries. For example, a 6-bit stopping-reason value of 40 fails
         * unless StoppingReasonStatusMEB declares at least 41 entries.
         */
        fun create(payload: ByteArray): C2PHighPrioMessageMEB? {
            if (payload.size != byteLength) {
                return null
            }
            val bytes = payload.toUBytes()

            val functionStatus = FunctionStatusMEB.entries.getOrNull(bytes.getInt(FUNCTION_STATE)) ?: return null
            val keyStatus = KeyStatusMEB.entries.getOrNull(bytes.getInt(FFB_KEY_STATUS)) ?: return null
            val stoppingReasonStatus =
                StoppingReasonStatusMEB.entries.getOrNull(bytes.getInt(STOPPING_REASON)) ?: return null
            val obstacleStatus = ObstacleStatusMEB.entries.getOrNull(bytes.getInt(OBSTACLE_DETECTED)) ?: return null
            val ddaStatus = DDAStatusMEB.entries.getOrNull(bytes.getInt(DDA_STATE)) ?: return null
            val gearStatus = GearStatusMEB.entries.getOrNull(bytes.getInt(CURRENT_GEAR)) ?: return null

            // The touch diagnosis bit is read as a Boolean with no range check, so it can never
            // make create fail.
            return C2PHighPrioMessageMEB(
                functionStatus = functionStatus,
                keyStatus = keyStatus,
                isTouchDiagnosisRequest = bytes.getBool(TOUCH_DIAGNOSIS_REQUEST),
                stoppingReasonStatus = stoppingReasonStatus,
                obstacleStatus = obstacleStatus,
                ddaStatus = ddaStatus,
                gearStatus = gearStatus
            )
        }

        // Bit packet definitions
        private val FUNCTION_STATE = BitPacket(startBit = 0, length = 4)
        /**
         * With FUNCTION_STATE, the packets cover bits 0 to 22 with no gaps and no overlap. Byte 0
         * holds 4+3+1 bits, byte 1 holds 6+2 bits, and byte 2 holds 3+4 bits. These 23 bits fit
         * within byteLength of 3 bytes.
         */
        private val FFB_KEY_STATUS = BitPacket(startBit = 4, length = 3)
        private val TOUCH_DIAGNOSIS_REQUEST = BitPacket(startBit = 7, length = 1)
        private val STOPPING_REASON = BitPacket(startBit = 8, length = 6)
        private val OBSTACLE_DETECTED = BitPacket(startBit = 14, length = 2)
        private val DDA_STATE = BitPacket(startBit = 16, length = 3)
        private val CURRENT_GEAR = BitPacket(startBit = 19, length = 4)
    }

    /**
     * Points to the companion, so code holding only an instance can still read its ID, address,
     * priority and length.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {

        val bytes = UByteArray(byteLength)

        // The array starts zero-filled. The fields are written out of layout order, but each goes
        // into its own non-overlapping packet, and bit 23 is never assigned.
        bytes.setValue(functionStatus.ordinal, FUNCTION_STATE)
        bytes.setValue(obstacleStatus.ordinal, OBSTACLE_DETECTED)
        bytes.setValue(keyStatus.ordinal, FFB_KEY_STATUS)
        bytes.setValue(isTouchDiagnosisRequest, TOUCH_DIAGNOSIS_REQUEST)
        bytes.setValue(stoppingReasonStatus.ordinal, STOPPING_REASON)
        bytes.setValue(ddaStatus.ordinal, DDA_STATE)
        bytes.setValue(gearStatus.ordinal, CURRENT_GEAR)

        return bytes.toBytes()
    }

}
