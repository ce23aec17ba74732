/*
 * The fixed identity of a message type (ID, transport address, priority, queuing, payload length),
 * and reading one bit field of a message by first encoding the whole message with toBytes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.getUByte

fun MessageImplementation.getUByte(bitPacket: BitPacket): UByte = toBytes().getUByte(bitPacket)

interface MessageDefinition {
    val messageID: Byte
    val address: Long
    val priority: Byte
    val requiresQueuing: Boolean
    val byteLength: Int
}
