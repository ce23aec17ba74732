/*
 * Encodes and decodes a 4-byte high-priority status message that packs nine vehicle state fields
 * into bit ranges of one payload. toBytes writes each field into a zeroed UByteArray through
 * setValue, and the companion's create reads the same ranges back with getInt or getBool, so both
 * directions depend on the ranges in Constants. Enum fields are written as their ordinal, so the
 * order of each enum's entries is part of the wire format. The companion also converts a
 * non-extended message into this form.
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

data class C2PHighPrioMessageExtendedMLB(
    val functionStatus: FunctionStatusMLB = FunctionStatusMLB.INIT,
    val obstacleStatus: ObstacleStatusMLB = ObstacleStatusMLB.NOT_DETECTED,
    val keyStatus: KeyStatusMLB = KeyStatusMLB.INIT,
    val isTouchDiagnosisRequest: Boolean = false,
    val stoppingReasonStatusExtended: StoppingReasonStatusExtendedMLB = StoppingReasonStatusExtendedMLB.NO_REASON,
    val handbrakeStatus: HandbrakeStatusMLB = HandbrakeStatusMLB.INIT,
    val engineStatus: EngineStatusMLB = EngineStatusMLB.NOT_RUNNING,
    val gearStatus: GearStatusMLB = GearStatusMLB.INIT,
    val ddaStatus: DDAStatusMLB = DDAStatusMLB.INIT
): C2PMessage {

    /**
     * These bit ranges are shared by toBytes and create. This byteLength must match the
     * companion's byteLength, because create checks input against the companion's value while
     * toBytes sizes its buffer from this one.
     */
    private object Constants {
        val byteLength = 4

        /**
         * Read as start bit and width, the ranges follow each other without gaps: 0+4=4, 4+1=5,
         * 5+3=8, and so on, until DDA_STATE ends at bit 28 and leaves the top four bits unused.
         */
        val FUNCTION_STATE = BitPacket(0, 4)
        val OBSTACLE_DETECTED = BitPacket(4, 1)

        val FFB_KEY_STATUS = BitPacket(5, 3)
        val TOUCH_DIAGNOSIS_REQUEST = BitPacket(8, 1)
        /**
         * Six bits allow raw values 0 to 63.
         */
        val STOPPING_REASON = BitPacket(9, 6)
        val HMS_SYSTEM_STATE = BitPacket(15, 4)

        val MO_READY_TO_DRIVE = BitPacket(19, 2)
        val CURRENT_GEAR = BitPacket(21, 4)
        val DDA_STATE = BitPacket(25, 3)
    }

    // Shares the definition of the non-extended high priority message
    override val definition: MessageDefinition
        get() = C2PHighPrioMessageMLB

    /**
     * The buffer starts all zero, so bits outside the listed ranges are always sent as zero.
     */
    override fun toBytes(): ByteArray {
        val payload = UByteArray(Constants.byteLength)

        // A four-bit range such as this one holds ordinals 0 to 15 only.
        payload.setValue(functionStatus.ordinal, Constants.FUNCTION_STATE)
        payload.setValue(obstacleStatus.ordinal, Constants.OBSTACLE_DETECTED)
        payload.setValue(keyStatus.ordinal, Constants.FFB_KEY_STATUS)
        payload.setValue(isTouchDiagnosisRequest, Constants.TOUCH_DIAGNOSIS_REQUEST)
        payload.setValue(stoppingReasonStatusExtended.ordinal, Constants.STOPPING_REASON)
        payload.setValue(handbrakeStatus.ordinal, Constants.HMS_SYSTEM_STATE)

        payload.setValue(engineStatus.ordinal, Constants.MO_READY_TO_DRIVE)
        payload.setValue(gearStatus.ordinal, Constants.CURRENT_GEAR)
        payload.setValue(ddaStatus.ordinal, Constants.DDA_STATE)

        return payload.toBytes()
    }

    companion object: C2PMessageDefinition {
        override val messageID: Byte = 0x21
        override val address: Long = 0x52504101_01000000
        override val priority: Byte = 0x03
        override val requiresQueuing = true
        override val byteLength = 4

        /**
         * Returns null if the length is wrong or if any field's raw value has no matching enum
         * entry. The touch flag cannot cause a failure, since any bit value decodes to a Boolean.
         */
        fun create(payload: ByteArray): C2PHighPrioMessageExtendedMLB? {
            if (payload.size != byteLength) {
                return null
            }
            val rawPayload = payload.toUBytes()

            // Each ?: return null leaves create at once. A single unknown value, such as a raw 40
            // in the stopping reason when that enum has fewer entries, rejects the whole message.
            return with(Constants) {
                C2PHighPrioMessageExtendedMLB(
                    FunctionStatusMLB.entries.getOrNull(rawPayload.getInt(FUNCTION_STATE)) ?: return null,
                    ObstacleStatusMLB.entries.getOrNull(rawPayload.getInt(OBSTACLE_DETECTED)) ?: return null,
                    KeyStatusMLB.entries.getOrNull(rawPayload.getInt(FFB_KEY_STATUS)) ?: return null,
                    rawPayload.getBool(TOUCH_DIAGNOSIS_REQUEST),
                    StoppingReasonStatusExtendedMLB.entries.getOrNull(rawPayload.getInt(STOPPING_REASON)) ?: return null,
                    HandbrakeStatusMLB.entries.getOrNull(rawPayload.getInt(HMS_SYSTEM_STATE)) ?: return null,
                    EngineStatusMLB.entries.getOrNull(rawPayload.getInt(MO_READY_TO_DRIVE)) ?: return null,
                    GearStatusMLB.entries.getOrNull(rawPayload.getInt(CURRENT_GEAR)) ?: return null,
                    DDAStatusMLB.entries.getOrNull(rawPayload.getInt(DDA_STATE)) ?: return null
                )
            }

        }

        /**
         * Copies every field unchanged except the stopping reason, which goes through its own
         * toExtended conversion.
         */
        internal fun C2PHighPrioMessageMLB.toExtended(): C2PHighPrioMessageExtendedMLB {

            return C2PHighPrioMessageExtendedMLB(
                functionStatus,
                obstacleStatus,
                keyStatus,
                isTouchDiagnosisRequest,
                stoppingReasonStatus.toExtended(),
                handbrakeStatus,
                engineStatus,
                gearStatus,
                ddaStatus
            )
        }
    }
}
