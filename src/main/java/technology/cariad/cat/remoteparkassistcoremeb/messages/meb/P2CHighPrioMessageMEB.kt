/*
 * Encodes and decodes a three-byte phone-to-car high-priority message whose fields sit in fixed
 * bit ranges. toBytes writes each property into its BitPacket in a zeroed buffer, and the
 * companion's create reads the same packets back. The user command travels twice, once plain and
 * once inverted, and create refuses a payload whose two copies disagree. The companion also acts
 * as the message definition, holding the ID, address, priority, queuing flag and length.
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
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toHexString
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toUBytes

/**
 * Packet widths bound the values: aliveCounter fits 0..15 in four bits, touchPositionX 0..7 in
 * three, and touchPositionY 0..31 in five, so the default of 31 is the largest Y value.
 */
data class P2CHighPrioMessageMEB(
    val aliveCounter: Int = 0,
    val userCommandStatus: UserCommandStatusMEB = UserCommandStatusMEB.STOP,
    val isEngineStartRequested : Boolean = false,
    val touchPositionX: Int = 0,
    val touchPositionY: Int = 31,
    val touchDiagnosisResponseStatus: TouchDiagnosisResponseStatusMEB = TouchDiagnosisResponseStatusMEB.INIT
) : P2CMessage {
    /**
     * Returns the companion, so every instance shares one set of message constants.
     */
    override val definition: MessageDefinition
        get() = Companion

    override fun toBytes(): ByteArray {
        // Starts from all-zero bytes, so any bit outside the packets is sent as zero.
        val payload = UByteArray(byteLength)

        payload.setValue(aliveCounter, ALIVE_COUNTER)

        // Enum ordinals go on the wire, so reordering UserCommandStatusMEB entries changes the
        // encoding.
        payload.setValue(userCommandStatus.ordinal, USER_COMMAND)
        /// Invert the Message, to ensure signal integrity.
        payload.setValue(userCommandStatus.invert(), USER_COMMAND_INVERTED)
        payload.setValue(isEngineStartRequested, ENGINE_START_REQUEST)

        payload.setValue(touchPositionX, TOUCH_POS_X)
        payload.setValue(touchPositionY, TOUCH_POS_Y)
        // The diagnosis status is stored by ordinal in the APP_LOCK_STATE packet, so the order of
        // its enum entries is part of the format.
        payload.setValue(touchDiagnosisResponseStatus.ordinal, APP_LOCK_STATE)

        return payload.toBytes()
    }

    companion object: P2CMessageDefinition {
        override val messageID: Byte = 33
        override val address: Long = 5931312181797715968L
        override val priority: Byte = 3
        override val requiresQueuing: Boolean = true
        /**
         * Three bytes give 24 bits; going by position and length, the packets below cover bits 0
         * to 18 without overlap.
         */
        override val byteLength: Int = 3

        private val ALIVE_COUNTER: BitPacket = BitPacket(startBit = 0, length = 4)
        private val USER_COMMAND: BitPacket = BitPacket(startBit = 15, length = 2)
        private val USER_COMMAND_INVERTED: BitPacket = BitPacket(startBit = 8, length = 2)
        private val ENGINE_START_REQUEST: BitPacket = BitPacket(startBit = 7, length = 1)
        private val TOUCH_POS_X: BitPacket = BitPacket(startBit = 4, length = 3)
        private val TOUCH_POS_Y: BitPacket = BitPacket(startBit = 10, length = 5)
        private val APP_LOCK_STATE: BitPacket = BitPacket(startBit = 17, length = 2)

        /**
         * Returns null only for a payload of the wrong length. A mismatched command pair throws,
         * and a decoded index past an enum's entries throws on lookup.
         */
        fun create(payload: ByteArray): P2CHighPrioMessageMEB? {
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            val userCommand = UserCommandStatusMEB.entries[bytes.getInt(USER_COMMAND)]
            val userCommandInverted = UserCommandStatusMEB.entries[bytes.getInt(USER_COMMAND_INVERTED)]
            // Compares the plain command's ordinal with the inverted copy passed through invert()
            // again.
            if (userCommand.ordinal != userCommandInverted.invert()) {
                throw Exception("Could not create a ${P2CHighPrioMessageMEB::class.simpleName} with payload: ${payload.toHexString()}! Reason: userCommand: ${userCommand.name} do not match to userCommandInverted: ${userCommandInverted.name}.")
            }

            return P2CHighPrioMessageMEB(
                aliveCounter = bytes.getInt(ALIVE_COUNTER),
                userCommandStatus = UserCommandStatusMEB.entries[bytes.getInt(USER_COMMAND)],
                isEngineStartRequested = bytes.getBool(ENGINE_START_REQUEST),
                touchPositionX = bytes.getInt(TOUCH_POS_X),
                touchPositionY = bytes.getInt(TOUCH_POS_Y),
                touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.entries[bytes.getInt(APP_LOCK_STATE)]
            )
        }
    }
}
