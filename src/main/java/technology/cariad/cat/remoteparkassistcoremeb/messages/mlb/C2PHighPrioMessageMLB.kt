/*
 * Packs nine status fields into a fixed four-byte payload and parses such payloads back into the
 * same fields. toBytes writes each enum's ordinal, or the boolean, into a bit range held by a
 * BitPacket in the companion, and create reads back the same ranges, so both directions share one
 * layout table. The companion also acts as the message definition, supplying the ID, address,
 * priority, queuing flag and length.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

import technology.cariad.cat.remoteparkassistcoremeb.messages.BitPacket
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.MessageDefinition
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getBool
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getInt
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.setValue
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toBytes
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

internal data class C2PHighPrioMessageMLB(
    val functionStatus: FunctionStatusMLB = FunctionStatusMLB.INIT,
    val obstacleStatus: ObstacleStatusMLB = ObstacleStatusMLB.NOT_DETECTED,
    val keyStatus: KeyStatusMLB = KeyStatusMLB.INIT,
    val isTouchDiagnosisRequest: Boolean = false,
    val stoppingReasonStatus: StoppingReasonStatusMLB = StoppingReasonStatusMLB.NO_REASON,
    val handbrakeStatus: HandbrakeStatusMLB = HandbrakeStatusMLB.INIT,
    val engineStatus: EngineStatusMLB = EngineStatusMLB.NOT_RUNNING,
    val gearStatus: GearStatusMLB = GearStatusMLB.INIT,
    val ddaStatus: DDAStatusMLB = DDAStatusMLB.INIT
) : C2PMessage {
    /**
     * Every instance points at the companion, so all messages of this class report the same
     * metadata.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // A new UByteArray starts zeroed, so any bits that no field covers stay zero in the
        // output.
        val bytes = UByteArray(byteLength)
        // Ordinals are the wire values, so reordering an enum's entries changes what gets encoded
        // and decoded.
        bytes.setValue(functionStatus.ordinal, FUNCTION_STATE)
        bytes.setValue(obstacleStatus.ordinal, OBSTACLE_DETECTED)
        bytes.setValue(keyStatus.ordinal, FFB_KEY_STATUS)
        bytes.setValue(isTouchDiagnosisRequest, TOUCH_DIAGNOSIS_REQUEST)
        bytes.setValue(stoppingReasonStatus.ordinal, STOPPING_REASON)
        bytes.setValue(handbrakeStatus.ordinal, HMS_SYSTEM_STATE)
        bytes.setValue(engineStatus.ordinal, MO_READY_TO_DRIVE)
        bytes.setValue(gearStatus.ordinal, CURRENT_GEAR)
        bytes.setValue(ddaStatus.ordinal, DDA_STATE)

        return bytes.toBytes()
    }

    companion object: C2PMessageDefinition {
        override val messageID = 0x21.toByte()
        override val address: Long = 0x5250410101000000
        override val priority = 3.toByte()
        override val requiresQueuing = true
        override val byteLength = 4

        fun create(payload: ByteArray): C2PHighPrioMessageMLB? {
            // Any payload that is not exactly four bytes, such as three or five, yields null
            // before any bits are read.
            if (payload.size != byteLength) return null
            val bytes = payload.toUBytes()

            // An early return inside the argument list makes the whole result null as soon as one
            // decoded number has no enum entry. For example, a four-bit field reading 12 against a
            // nine-entry enum fails. The boolean field can never cause this.
            return C2PHighPrioMessageMLB(
                FunctionStatusMLB.entries.getOrNull(bytes.getInt(FUNCTION_STATE)) ?: return null,
                ObstacleStatusMLB.entries.getOrNull(bytes.getInt(OBSTACLE_DETECTED)) ?: return null,
                KeyStatusMLB.entries.getOrNull(bytes.getInt(FFB_KEY_STATUS)) ?: return null,
                bytes.getBool(TOUCH_DIAGNOSIS_REQUEST),
                StoppingReasonStatusMLB.entries.getOrNull(bytes.getInt(STOPPING_REASON)) ?: return null,
                HandbrakeStatusMLB.entries.getOrNull(bytes.getInt(HMS_SYSTEM_STATE)) ?: return null,
                EngineStatusMLB.entries.getOrNull(bytes.getInt(MO_READY_TO_DRIVE)) ?: return null,
                GearStatusMLB.entries.getOrNull(bytes.getInt(CURRENT_GEAR)) ?: return null,
                DDAStatusMLB.entries.getOrNull(bytes.getInt(DDA_STATE)) ?: return null
            )
        }

        /**
         * Read as start bit and width, these ranges sit end to end: 0+4=4, 4+1=5, up to 23+3=26.
         * They cover bits 0 to 25 without overlap and leave bits 26 to 31 unused.
         */
        private val FUNCTION_STATE = BitPacket(0,4)
        private val OBSTACLE_DETECTED  = BitPacket(4,1)
        private val FFB_KEY_STATUS = BitPacket(5,3)
        private val TOUCH_DIAGNOSIS_REQUEST = BitPacket(8,1)
        private val STOPPING_REASON = BitPacket(9,4)
        private val HMS_SYSTEM_STATE = BitPacket(13,4)
        private val MO_READY_TO_DRIVE = BitPacket(17,2)
        private val CURRENT_GEAR = BitPacket(19,4)
        private val DDA_STATE = BitPacket(23,3)
    }
}
