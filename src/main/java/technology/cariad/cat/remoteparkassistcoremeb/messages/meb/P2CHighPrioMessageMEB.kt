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
        override val messageID: UByte = 33u
        override val address: ULong = 5931312181797715968uL
        override val priority: UByte = 3u
        override val requiresQueuing: Boolean = true
        /**
         * Three bytes give 24 bits; going by position and length, the packets below cover bits 0
         * to 18 without overlap.
         */
        override val byteLength: Int = 3

        private val ALIVE_COUNTER: BitPacket = BitPacket(bitPosition = 0, bitLength = 4)
        private val USER_COMMAND: BitPacket = BitPacket(bitPosition = 15, bitLength = 2)
        private val USER_COMMAND_INVERTED: BitPacket = BitPacket(bitPosition = 8, bitLength = 2)
        private val ENGINE_START_REQUEST: BitPacket = BitPacket(bitPosition = 7, bitLength = 1)
        private val TOUCH_POS_X: BitPacket = BitPacket(bitPosition = 4, bitLength = 3)
        private val TOUCH_POS_Y: BitPacket = BitPacket(bitPosition = 10, bitLength = 5)
        private val APP_LOCK_STATE: BitPacket = BitPacket(bitPosition = 17, bitLength = 2)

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
