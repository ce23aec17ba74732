/*
 * Encodes and decodes a fixed four-byte message. toBytes packs each property into its bit field of
 * a zeroed unsigned buffer through chained setValue calls. The companion's create reads the same
 * fields back from a received payload. Both directions share the private BitPacket layout, so a
 * field must be changed for both together. The user command is written twice, as its ordinal and
 * through invert(), and create rejects a payload whose two copies disagree.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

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

/** DTO for a ppe high prio message.
 */
data class P2CHighPrioMessagePPE(
    val aliveCounter: Int = 0,
    val aliveAcknowledge: Int = 0,
    val touchPositionX: Int = 0,
    val isEngineStartRequested: Boolean = false,
    val touchPositionY: Int = 31,
    val userCommandStatus: UserCommandStatusPPE = UserCommandStatusPPE.STOP,
    val touchDiagnosisResponseStatus: TouchDiagnosisResponseStatusPPE = TouchDiagnosisResponseStatusPPE.INIT
) : P2CMessage {

    /**
     * Points at the companion, so every instance shares its constants and byteLength.
     */
    override val definition: MessageDefinition = Companion

    /**
     * Starts from byteLength zeroed bytes, so bits covered by no field stay zero. Each setValue
     * returns the buffer for the next call, and enums are written as ordinals. With the defaults,
     * TOUCH_POS_Y gets 31, the largest five-bit value.
     */
    override fun toBytes() = UByteArray(byteLength)
        .setValue(
            bitPacket = ALIVE_COUNTER,
            value = aliveCounter
        ).setValue(
            bitPacket = ALIVE_ACKNOWLEDGE,
            value = aliveAcknowledge
        ).setValue(
            bitPacket = TOUCH_POS_X,
            value = touchPositionX
        ).setValue(
            bitPacket = ENGINE_START_REQUEST,
            value = isEngineStartRequested
        ).setValue(
            bitPacket = USER_COMMAND_INVERTED,
            value = userCommandStatus.invert()
        ).setValue(
            bitPacket = TOUCH_POS_Y,
            value = touchPositionY
        ).setValue(
            bitPacket = USER_COMMAND,
            value = userCommandStatus.ordinal
        ).setValue(
            bitPacket = APP_LOCK_STATE,
            value = touchDiagnosisResponseStatus.ordinal
        ).toBytes()

    companion object : P2CMessageDefinition {
        override val messageID = 0x21.toByte()
        override val address = 0x5250410100000000
        override val priority = 0x03.toByte()
        override val requiresQueuing = true
        override val byteLength = 0x04

        // Each field starts where the previous one ends (0x10 + 3 = 0x13, 0x13 + 1 = 0x14, and so
        // on up to 0x1D + 2 = 0x1F), so the eight fields fill 31 of the 32 bits of byteLength 4.
        private val ALIVE_COUNTER = BitPacket(0x00, 8)
        private val ALIVE_ACKNOWLEDGE = BitPacket(0x08, 8)
        private val TOUCH_POS_X = BitPacket(0x10, 3)
        private val ENGINE_START_REQUEST = BitPacket(0x13, 1)
        private val USER_COMMAND_INVERTED = BitPacket(0x14, 2)
        private val TOUCH_POS_Y = BitPacket(0x16, 5)
        private val USER_COMMAND = BitPacket(0x1B, 2)
        private val APP_LOCK_STATE = BitPacket(0x1D, 2)

        /**
         * Creates a P2CHighPrioMessagePPE based on a byte array, which contains all its properties.
         * @param payload The byte array of the P2CHighPrioMessagePPE.
         * @return A P2CHighPrioMessagePPE, or null if the payload has the wrong length.
         * @throws Exception If the user command does not match the inverted user command.
         */
        @Throws(Exception::class)
        fun create(payload: ByteArray): P2CHighPrioMessagePPE? {
            // Any other size yields null rather than an exception, so callers must handle both
            // outcomes.
            if (payload.size != byteLength) {
                return null
            }

            val bytes = payload.toUBytes()

            // Decoded values index the enum entries directly, so a value with no matching entry
            // makes the indexing throw IndexOutOfBoundsException instead of the message built
            // below.
            val userCommandINT: Int = bytes.getInt(USER_COMMAND)
            val userCommand: UserCommandStatusPPE = UserCommandStatusPPE.entries[userCommandINT]

            val userCommandInvertedINT: Int = bytes.getInt(USER_COMMAND_INVERTED)
            val userCommandInverted: UserCommandStatusPPE =
                UserCommandStatusPPE.entries[userCommandInvertedINT]

            // The inverted copy is mapped back through invert() and must equal the plain ordinal.
            // A mismatch throws, so no message is built from an inconsistent payload.
            if (userCommand.ordinal != userCommandInverted.invert()) {
                throw Exception("Could not create a P2CHighPrioMessagePPE with payload: ${payload.toHexString()}! Reason: userCommand: ${userCommand.name} do not match to userCommandInverted: ${userCommandInverted.name}.")
            }

            // Reads the remaining fields with the same BitPacket constants that toBytes writes.
            return P2CHighPrioMessagePPE(
                aliveCounter = bytes.getInt(ALIVE_COUNTER),
                aliveAcknowledge = bytes.getInt(ALIVE_ACKNOWLEDGE),
                touchPositionX = bytes.getInt(TOUCH_POS_X),
                isEngineStartRequested = bytes.getBool(ENGINE_START_REQUEST),
                touchPositionY = bytes.getInt(TOUCH_POS_Y),
                userCommandStatus = userCommand,
                touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.entries[bytes.getInt(
                    APP_LOCK_STATE
                )]
            )
        }
    }
}
