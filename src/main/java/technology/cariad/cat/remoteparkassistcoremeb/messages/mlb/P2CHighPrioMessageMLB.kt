/*
 * Encodes and decodes a three-byte high-priority phone-to-car message whose fields sit in fixed
 * bit ranges. The companion holds the message's routing constants and the bit layout, which create
 * and toBytes both use. The user command is carried twice, once in a slot holding its invert()
 * result, and decoding rejects payloads where the two copies disagree.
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
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toHexString

/**
 * touchPositionY defaults to 31, the largest value its five-bit slot can hold.
 */
data class P2CHighPrioMessageMLB(
    val aliveCounter: Int = 0,
    val touchPositionX: Int = 0,
    val isEngineStartRequested: Boolean = false,
    val touchPositionY: Int =31,
    val userCommandStatus: UserCommandStatusMLB = UserCommandStatusMLB.STOP,
    val touchDiagnosisResponseStatus: TouchDiagnosisResponseStatusMLB = TouchDiagnosisResponseStatusMLB.INIT): P2CMessage{

    companion object : P2CMessageDefinition{

        override val address: Long = 5931312181797715968
        override val messageID: Byte = 0x21
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = true
        override val byteLength = 3

        /**
         * Each slot starts where the previous one ends (0+4=4, 4+3=7 and so on), so the seven
         * slots fill bits 0 to 18 of the 24 available.
         */
        private val ALIVE_COUNTER = BitPacket(0,4)
        private val TOUCH_POS_X = BitPacket(4, 3)
        private val ENGINE_START_REQUEST = BitPacket(7, 1)
        private val USER_COMMAND_INVERTED = BitPacket(8, 2)
        private val TOUCH_POS_Y = BitPacket(10, 5)
        private val USER_COMMAND = BitPacket(15, 2)
        private val APP_LOCK_STATE = BitPacket(17, 2)


        /**
         * Returns null when the payload is not exactly three bytes but throws when the command
         * copies disagree, so callers must handle both outcomes.
         */
        fun create(payload: ByteArray) : P2CHighPrioMessageMLB? {

            if (payload.size != byteLength){ return null }

            val uPayload = payload.toUBytes()

            // The two-bit value indexes the enum entries directly, so a value past the last entry
            // makes the lookup throw.
            val userCommand = UserCommandStatusMLB.entries[uPayload.getInt(USER_COMMAND)]
            val userCommandInverted = UserCommandStatusMLB.entries[uPayload.getInt(USER_COMMAND_INVERTED)]

            // The command is sent twice, once plain and once inverted; both copies have to agree
            if (userCommand.ordinal != userCommandInverted.invert()) {
                throw Exception("Could not create a P2CHighPrioMessageMLB with payload: ${payload.toHexString()}! Reason: userCommand: ${userCommand.name} do not match to userCommandInverted: ${userCommandInverted.name}.")
            }

            return P2CHighPrioMessageMLB(
                uPayload.getInt(ALIVE_COUNTER),
                uPayload.getInt(TOUCH_POS_X),
                uPayload.getBool(ENGINE_START_REQUEST),
                uPayload.getInt(TOUCH_POS_Y),
                userCommand,
                TouchDiagnosisResponseStatusMLB.entries[uPayload.getInt(APP_LOCK_STATE)]
            )
        }
    }



    /**
     * Lets code holding only an instance read the companion's address, ID, priority and length.
     */
    override val definition: MessageDefinition = Companion

    override fun toBytes(): ByteArray {
        // The array starts zeroed, so bits after the last slot are sent as 0.
        val bytes = UByteArray(byteLength)

        bytes.setValue(aliveCounter, ALIVE_COUNTER)
        bytes.setValue(touchPositionX, TOUCH_POS_X)
        bytes.setValue(isEngineStartRequested, ENGINE_START_REQUEST)
        // Writing invert() here lets create's cross-check pass when the message is read back.
        bytes.setValue(userCommandStatus.invert(), USER_COMMAND_INVERTED)
        bytes.setValue(touchPositionY, TOUCH_POS_Y)
        bytes.setValue(userCommandStatus.ordinal, USER_COMMAND)
        bytes.setValue(touchDiagnosisResponseStatus.ordinal, APP_LOCK_STATE)

        return bytes.toBytes()
    }


}
